/*
 * Collects an end time, title, summary and address for a camera share, then either creates a new
 * share link or saves edits to an existing one through WsUtil on a worker thread. Each worker
 * posts a numeric code to a Handler made on the main thread, which hides the progress dialog and
 * then shows the share popup, broadcasts the updated ShareEntity, or sends the user to login. The
 * end time comes from a wheel picker built in getDataPick and is checked by checkEndTime. It is
 * turned into the server form by parseEndTime. Once the link exists, the popup buttons share it by
 * WeChat, clipboard or SMS, or open CreateDecodeActivity, and each of them finishes this screen.
 */
package com.ralviria.qqy.ui.camerashare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.util.progress.CustomProgress;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview.OnWheelScrollListener;
import com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview.WheelView;
import com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview.adapter.DayNumericWheelAdapter;
import com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.ralviria.qqy.model.ShareEntity;
import com.ralviria.qqy.ui.LoginActivity;
import com.ralviria.qqy.util.TimeUtil;
import com.ralviria.qqy.util.WXUtil;
import com.ralviria.qqy.util.WsUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 分享链接 修改链接
 */
public class ShareLinkActivity extends BaseActivity implements OnClickListener {

	private ImageButton btn_bck, btn_wx_friend, btn_wx_circle, btn_copy_link,
			btn_create_decode, btn_short_message;
	private Button btn_send_link;
	private LinearLayout txt_cancel_rl;
	/**
	 * Read from the launching intent in initValue and passed unchanged to every WsUtil request.
	 */
	private String account, deviceId, loginSession;
	private EditText edit_title, edit_summery, edit_addrress;
	/**
	 * Seeded from the incoming ShareEntity, then overwritten by the worker threads with
	 * server-format values just before each request.
	 */
	private String startTime, endTime, title, summary, address;
	private CustomProgress mCustomProgress;
	private String myUrl = "eeee";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String shareUrl;
	private PopupWindow popupWindow;
	private LinearLayout send_link_rl;
	/**
	 * Comes from the intent first; saveShare replaces it with the server's response, which may be
	 * null.
	 */
	private ShareEntity shareEntity;
	private TextView big_title_tv, txt_starttime, txt_require;
	private LayoutInflater inflater = null;
	private RelativeLayout endTime_rl;
	private TextView txt_endtime;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView min;
	private int mYear = 1996;
	private int mMonth = 0;
	private int mDay = 1;
	LinearLayout ll;
	/**
	 * Last wheel pick as MM/dd HH:mm; null until a wheel has finished scrolling, and kept across
	 * openings of the picker.
	 */
	String selectTime = null;
	private TextView txt_time_set, txt_time_cancel;
	View view = null;
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * True when the incoming entity already has records, which switches the screen from create
	 * mode to edit mode.
	 */
	private boolean isRestShare = false;
	private IWXAPI api;// 第三方应用和微信通信的openapi接口
	/**
	 * Created in initHandler on the main thread, so handleMessage runs there even though the codes
	 * are sent from worker threads.
	 */
	private Handler handler;
	MyBroadcastReceiver myBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initValue must run before initView, which reads isRestShare and the seeded fields;
		// initHandler must also exist before any click can start a worker.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_link);
		initValue();
		initHandler();
		initView();
		registerBroadcast();
	}

	/**
	 * 注册通信
	 */
	private void registerBroadcast() {
		// Registered for the whole life of the activity and unregistered in onDestroy.
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralviria.closeShare");
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// 获取从前一个页面传递过来的内容
		Intent getIntent = getIntent();
		account = getIntent.getStringExtra("account");
		deviceId = getIntent.getStringExtra("deviceId");
		loginSession = getIntent.getStringExtra("loginSession");
		// Extras must hold a ShareEntity under "shareEntity"; a zero total record count means a
		// new share.
		shareEntity = (ShareEntity) getIntent().getExtras().get("shareEntity");
		if (shareEntity.getTotalRecordNum() != 0) {
			isRestShare = true;
		}
		startTime = shareEntity.getStartTime();
		endTime = shareEntity.getEndTime();
		title = shareEntity.getTitle();
		summary = shareEntity.getSummary();
		address = shareEntity.getAddress();
	}

	/**
	 * 初始化页面内容
	 */
	private void initView() {

		// 三个输入框
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_summery = (EditText) findViewById(R.id.edit_summery);
		edit_addrress = (EditText) findViewById(R.id.edit_addrress);

		// 立即创建链接
		btn_send_link = (Button) findViewById(R.id.btn_send_link);

		// 立即创建链接父布局
		send_link_rl = (LinearLayout) findViewById(R.id.send_link_rl);

		// 标题
		big_title_tv = (TextView) findViewById(R.id.big_title_tv);

		// 修改条件完成按钮
		txt_require = (TextView) findViewById(R.id.txt_require);
		txt_require.setOnClickListener(this);

		// 立即创建链接按钮的监听
		btn_send_link.setOnClickListener(this);

		// 返回按钮
		btn_bck = (ImageButton) findViewById(R.id.btn_bck);
		btn_bck.setOnClickListener(this);

		// 点击截止时间布局
		endTime_rl = (RelativeLayout) findViewById(R.id.endTime_rl);
		endTime_rl.setOnClickListener(this);

		// 开始时间
		txt_starttime = (TextView) findViewById(R.id.txt_starttime);

		// 截止时间
		txt_endtime = (TextView) findViewById(R.id.txt_endtime);
		// Default end time for create mode; edit mode overwrites it below with the stored times.
		txt_endtime.setText(TimeUtil.getNextTime());
		// Edit mode hides the create button and shows the save action, with the fields filled from
		// the stored share.
		if (isRestShare) {
			send_link_rl.setVisibility(View.GONE);
			big_title_tv.setText("发送分享链接");
			txt_require.setVisibility(View.VISIBLE);
			txt_starttime.setText(TimeUtil.parseTime1(startTime));
			txt_endtime.setText(TimeUtil.parseTime1(endTime));
			edit_title.setText(title);
			edit_summery.setText(summary);
			edit_addrress.setText(address);
		}

		// 显示时间控件
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ll hosts the picker; it stays hidden until endTime_rl is tapped.
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.addView(getDataPick());
		// getDataPick has already assigned txt_time_set and txt_time_cancel, so the listeners
		// below can be attached to them.
		hideTimeWheel();
		// 时间控件-设置按钮
		txt_time_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no wheel was scrolled, the current end text is checked instead. A past time
				// clears the end text and leaves the picker open; otherwise the pick is shown and
				// the picker closes.
				if (selectTime == null) {
					selectTime = txt_endtime.getText().toString();
				}
				// 比较结束时间与当前时间
				if (checkEndTime(selectTime)) {
					Toast.makeText(ShareLinkActivity.this, "结束时间需大于当前时间",
							Toast.LENGTH_LONG).show();
					txt_endtime.setText("");
				} else {
					txt_endtime.setText(selectTime);
					hideTimeWheel();
				}
			}
		});
		// 时间控件-取消按钮
		txt_time_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideTimeWheel();
			}
		});
	}

	/**
	 * 初始化
	 */
	private void initHandler() {
		// Codes: 1362 link created, 1363 create failed, 1364 edit saved, 1365 edit failed, 1377
		// and 1378 login taken over.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 创建链接
				case 1363:
					// Posted by saveShare for a null response or any result other than 0, 2 or 11.
					hideProgressDialog();
					Toast.makeText(ShareLinkActivity.this, "请求失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 1362:
					hideProgressDialog();
					// The popup is shown only here, after saveShare has stored shareUrl and the
					// new entity.
					showPopupWindow();
					Toast.makeText(ShareLinkActivity.this, "创建链接成功",
							Toast.LENGTH_SHORT).show();
					break;
				// Server results 2 and 11 both lead here. This case hides the progress dialog
				// first. The closeShare broadcast also reaches this activity's own receiver, so
				// this screen finishes after starting the login screen.
				case 1377:
				case 1378:
					hideProgressDialog();
					// 跳转到登陆界面
					Intent intent = new Intent(ShareLinkActivity.this,
							LoginActivity.class);
					startActivity(intent);
					Toast.makeText(MainActivity.mainActivity,
							"您的账户已在其他手机或平板上登录，请重新登录！",
							Toast.LENGTH_LONG).show();
					// 关闭分享页面
					Intent broadCastIntent11 = new Intent();
					broadCastIntent11
							.setAction("com.ralviria.closeShare");
					sendBroadcast(broadCastIntent11);
					break;
				// 保存
				case 1365:
					// Posted by resetShare for -1 and for every other code not handled.
					hideProgressDialog();
					Toast.makeText(ShareLinkActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
					break;

				// 重新编辑
				case 1364:
					hideProgressDialog();
					// Copies the edited values into shareEntity only after the server has accepted
					// them. The end time is converted back with parseEndTime so it matches the
					// stored format.
					shareEntity.setEndTime(parseEndTime(txt_endtime.getText()
							.toString().trim()));
					shareEntity.setTitle(edit_title.getText().toString().trim());
					shareEntity.setSummary(edit_summery.getText().toString()
							.trim());
					shareEntity.setAddress(edit_addrress.getText().toString()
							.trim());
					// 广播更新后的shareEntity
					Intent broadCastIntent1 = new Intent();
					// Other screens listening for resetShare get the updated entity; this screen
					// stays open.
					broadCastIntent1.putExtra("shareEntity", shareEntity);
					broadCastIntent1
							.setAction("com.ralviria.resetShare");
					sendBroadcast(broadCastIntent1);
					Toast.makeText(ShareLinkActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	// 显示进度条
	public void showProgressDialog(String reminderInfo) {
		try {
			// A single dialog is reused while it exists; a null message falls back to the
			// loadvideo string. Exceptions while showing are swallowed.
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(this, null, true, null);
			}
			if (reminderInfo == null)
				mCustomProgress.setMessage(getResources().getString(
						R.string.loadvideo));
			else
				mCustomProgress.setMessage(reminderInfo);
			mCustomProgress.show();
		} catch (Exception e) {
		}
	}

	// 隐藏进度条
	private void hideProgressDialog() {
		// Clearing the field makes the next showProgressDialog create a new dialog.
		if (mCustomProgress != null) {
			mCustomProgress.dismiss();
			mCustomProgress = null;
		}
	}

	/**
	 * 日期选择控件
	 * 
	 */
	private View getDataPick() {
		// Builds the picker view once; the year and month wheels are set up but only the day, hour
		// and minute wheels feed selectTime.
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth + 1;
		int curDate = mDay;

		view = inflater.inflate(R.layout.wheel_date_picker, null);

		year = (WheelView) view.findViewById(R.id.year);
		// Years run from 1950 to the current year; months are 1 to 12 printed as two digits.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this,
				1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(false);// 是否可循环滑动
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this,
				1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(false);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		initDay(curYear, curMonth);
		day.setCyclic(false);
		day.addScrollingListener(scrollListener);

		// Hour (0–23) and minute (0–59) wheels wrap around; the year, month and day wheels do not.
		hour = (WheelView) view.findViewById(R.id.min);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this,
				0, 23, "%02d");
		numericWheelAdapter3.setLabel("时");
		hour.setViewAdapter(numericWheelAdapter3);
		hour.setCyclic(true);
		hour.addScrollingListener(scrollListener);

		min = (WheelView) view.findViewById(R.id.sec);
		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(this,
				0, 59, "%02d");
		numericWheelAdapter4.setLabel("分");
		min.setViewAdapter(numericWheelAdapter4);
		min.setCyclic(true);
		min.addScrollingListener(scrollListener);

		year.setVisibleItems(7);// 设置显示行数
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);
		min.setVisibleItems(7);

		// Index 0 on the day wheel is today in getMonDay, so the picker starts at today 00:00.
		day.setCurrentItem(0);
		hour.setCurrentItem(0);
		min.setCurrentItem(0);
		// The set and cancel buttons live in the inflated picker layout, which is why initView can
		// only bind them after this call.
		txt_time_set = (TextView) view.findViewById(R.id.txt_time_set);
		txt_time_cancel = (TextView) view.findViewById(R.id.txt_time_cancel);
		return view;
	}

	/**
	 * 结束时间与当前时间比较
	 * 
	 * @param endTime
	 * @return
	 */
	private boolean checkEndTime(String endTime) {
		// Returns true when the pick is before now, so the caller rejects it; a parse failure
		// leaves flag false and the pick is accepted.
		boolean flag = false;
		Date today = new Date();
		String today_str = sdf.format(today);
		// The picked text has the form MM/dd HH:mm. The current year goes in front and ":00" at
		// the end, so it fits the yyyy-MM-dd HH:mm:ss pattern of sdf. A January pick made in
		// December is moved into the next year.
		String selectTime = today_str.substring(0, 4) + "-"
				+ endTime.replace("/", "-") + ":00";
		try {
			// Seconds are fixed at 00, so a pick of the current minute counts as past once any
			// seconds have gone by: at 09:30:15, a pick of 09:30 today becomes 09:30:00 and
			// returns true.
			Date selectDate = sdf.parse(selectTime);
			if (today_str.substring(5, 7).equals("12") && endTime.startsWith("01")) {
				Calendar next = Calendar.getInstance();
				next.setTime(selectDate);
				next.add(Calendar.YEAR, 1);
				selectDate = next.getTime();
			}
			if (selectDate.before(today)) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * Turns the MM/dd HH:mm end time into the server's yyyyMMddHHmmss form. As in
	 * checkEndTime, a January end time picked in December is in the next year.
	 */
	private String parseEndTime(String text) {
		// If parseTime2 yields a string starting with year Y, the December case rewrites it as Y+1
		// and keeps the remaining ten digits.
		String time = TimeUtil.parseTime2(text);
		if (sdf.format(new Date()).substring(5, 7).equals("12") && text.startsWith("01")) {
			time = (Integer.parseInt(time.substring(0, 4)) + 1) + time.substring(4);
		}
		return time;
	}

	/**
	 * 获取某一年，某一月的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private int getDay(int year, int month) {
		// Any year divisible by 4 gives February 29 days; months 4, 6, 9 and 11 fall through to
		// 30.
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		int day;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			if (flag)
				day = 29;
			else
				day = 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int curYear, int curMonth) {
		// The day wheel offers seven entries starting from the current date; curYear and curMonth
		// are not passed to the adapter.
		DayNumericWheelAdapter numericWheelAdapter = new DayNumericWheelAdapter(
				this, 1, 7, new Date(), "%02d");
		numericWheelAdapter.setLabel("");
		day.setViewAdapter(numericWheelAdapter);

	}

	/**
	 * 获得当前时间的M月/D日
	 * 
	 * @return
	 */
	private String getMonthAndDay() {
		// Formats today as yyyy-MM-dd and trims it to MM/dd through parseMonDay.
		String time = sdf2.format(new Date());
		return parseMonDay(time);
	}

	/**
	 * 格式化时间
	 */
	private String formatTime(String oldTime) {
		// Pads a single digit: "7" becomes "07"; "12" and null are returned unchanged.
		if (oldTime != null && oldTime.length() == 1) {
			oldTime = "0" + oldTime;
		}
		return oldTime;
	}

	/**
	 * WheelView滚动监听事件
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {
			// Runs after any wheel stops and rebuilds the pick from the day, hour and minute
			// indexes, for example day index 2, hour 9, minute 5 gives "<date two days ahead>
			// 09:05".
			selectTime = getMonDay(day.getCurrentItem()) + " "
					+ formatTime("" + hour.getCurrentItem()) + ":"
					+ formatTime("" + min.getCurrentItem());
		}
	};

	/**
	 * 解析MM-DD时间
	 */
	private String getMonDay(int current) {
		long time = new Date().getTime();
		// The offset is int arithmetic: the largest index 6 gives 518,400,000 ms, well under the
		// int limit of 2,147,483,647.
		String timeString = sdf2.format(new Date(current * 24 * 3600 * 1000
				+ time));
		return parseMonDay(timeString);
	}

	/**
	 * 解析MM-DD时间
	 */
	private String parseMonDay(String timeString) {
		// 转变一下时间格式，变成MM/DD
		String time = timeString.replace("-", "/");
		// After dashes become slashes, dropping the first five characters removes the year and its
		// separator, leaving MM/dd.
		String result = time.substring(5, time.length());
		return result;
	}

	// 显示时间轮盘
	private void showTimeWheel() {
		// Makes the picker added to ll in initView visible again.
		ll.setVisibility(View.VISIBLE);
	}

	// 隐藏时间轮盘
	private void hideTimeWheel() {
		ll.setVisibility(View.GONE);
	}

	// 显示分享按钮
	private void showPopupWindow() {
		// The button layout is inflated and its listeners bound on every call; the window itself
		// is built only on the first call.
		View view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_pop, null);
		txt_cancel_rl = (LinearLayout) view.findViewById(R.id.txt_cancel_rl);
		txt_cancel_rl.setOnClickListener(this);
		btn_wx_friend = (ImageButton) view.findViewById(R.id.btn_wx_friend);
		btn_wx_friend.setOnClickListener(this);
		btn_wx_circle = (ImageButton) view.findViewById(R.id.btn_wx_circle);
		btn_wx_circle.setOnClickListener(this);
		btn_copy_link = (ImageButton) view.findViewById(R.id.btn_copy_link);
		btn_copy_link.setOnClickListener(this);
		btn_create_decode = (ImageButton) view
				.findViewById(R.id.btn_create_decode);
		btn_create_decode.setOnClickListener(this);
		btn_short_message = (ImageButton) view
				.findViewById(R.id.btn_short_message);
		btn_short_message.setOnClickListener(this);
		// A background drawable together with focusable set lets a touch outside or the back key
		// close the popup.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setContentView(view);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		// Anchored at the bottom of the window that holds btn_send_link, full width and as tall as
		// its content.
		popupWindow.showAtLocation(btn_send_link, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		// 关闭时恢复背景
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置颜色为不透明的
				backgroundAlpha(1f);
			}
		});
	}

	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window; the dismiss listener resets it to fully
		// opaque.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = bgAlpha;
		getWindow().setAttributes(params);
	}

	// 跳转界面
	private void startOtherActivity(Class cls) {
		// Starts the given activity with the same push-left animation used by the popup actions.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 分享到微信
	 * @param isSendToWXCircle
	 */
	private void shareWXFriend(boolean isSendToWXCircle) {
		// 检查手机或者模拟器是否安装了微信
		if (api.isWXAppInstalled()) {
			// shareUrl is set only on a successful saveShare; without it this method does nothing,
			// while the caller still finishes the screen.
			if (shareUrl != null) {
				WXWebpageObject webpage = new WXWebpageObject();
				// 分享到朋友圈的时候使用完整链接
				webpage.webpageUrl = isSendToWXCircle ? shareEntity
						.getFullShareUrl() : shareEntity.getShareUrl();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// Blank titles and summaries get fixed default text; otherwise the title is
				// prefixed with the live-video label.
				msg.title = shareEntity.getTitle().trim().equals("") ? "视频直播"
						: "视频直播:" + shareEntity.getTitle();
				msg.description = shareEntity.getSummary().trim().equals("") ? "这个视频很精彩，不想错过就快来看看吧~"
						: shareEntity.getSummary();
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.bflj);
				// The thumbnail sent to WeChat is the bflj drawable turned into a byte array by
				// WXUtil.
				msg.thumbData = WXUtil.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = WXUtil.buildTransaction("webpage");
				req.message = msg;
				req.scene = isSendToWXCircle ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				// The scene chosen above decides between the Moments timeline and a chat session.
				api.sendReq(req);
			}
		} else {
			Toast.makeText(this, "请先安装微信客户端再进行分享", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 修改条件
	 */
	private void resetShare() {
		// Sends the existing start time back as-is after conversion to the server format, together
		// with the new end time and text.
		showProgressDialog("正在请求");
		new Thread() {
			public void run() {
				super.run();
				int result;
				startTime = TimeUtil.parseTime2(txt_starttime.getText()
						.toString());
				// Uses the same December-to-January rule as checkEndTime so the saved year matches
				// the one that was checked.
				endTime = parseEndTime(txt_endtime.getText().toString());
				title = edit_title.getText().toString();
				summary = edit_summery.getText().toString();
				address = edit_addrress.getText().toString();
				result = WsUtil.resetShare(account, loginSession, deviceId,
						startTime, endTime, title, summary, address);
				// Maps WsUtil.resetShare results to handler messages: 0 saved, 2 and 11 session
				// taken over, any other failed. The view fields are read on this worker thread
				// before the request is made.
				if (result == 0) {
					handler.sendEmptyMessage(1364);
				} else if (result == -1) {
					handler.sendEmptyMessage(1365);
				} else if (result == 2) {
					handler.sendEmptyMessage(1377);
				} else if (result == 11) {
					handler.sendEmptyMessage(1378);
				} else {
					handler.sendEmptyMessage(1365);
				}

			}
		}.start();
	}

	/**
	 * 保存
	 */
	private void saveShare() {
		// Creates a share that starts now; the response replaces shareEntity.
		showProgressDialog("正在请求");
		new Thread() {
			public void run() {
				super.run();
				// Removing the separators from yyyy-MM-dd HH:mm:ss leaves 14 digits in the
				// yyyyMMddHHmmss order that parseEndTime also produces.
				startTime = sdf.format(new Date()).replace("-", "")
						.replace(" ", "").replace(":", "");
				endTime = parseEndTime(txt_endtime.getText().toString());
				title = edit_title.getText().toString();
				summary = edit_summery.getText().toString();
				address = edit_addrress.getText().toString();
				shareEntity = WsUtil.saveShare(account, loginSession, deviceId,
						startTime, endTime, title, summary, address);
				// A null response has no result code, so it is reported as a failed request before
				// any getResult call.
				if (shareEntity == null) {
					handler.sendEmptyMessage(1363);
					return;
				}
				if (shareEntity.getResult() == 2) {
					handler.sendEmptyMessage(1377);
				} else if (shareEntity.getResult() == 11) {
					handler.sendEmptyMessage(1378);
				} else if (shareEntity.getResult() == 0) {
					// Stored for shareWXFriend, which only sends when this field is set.
					shareUrl = shareEntity.getShareUrl();
					handler.sendEmptyMessage(1362);
				} else {
					handler.sendEmptyMessage(1363);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Handles the activity's own buttons and the popup's buttons through one switch keyed on
		// the view id.
		switch (v.getId()) {
		case R.id.btn_bck:// 返回
			ShareLinkActivity.this.finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;

		// 修改条件
		case R.id.txt_require:
			// Edit mode requires an end time; the picker clears the text when the chosen time is
			// past.
			if (txt_endtime.getText().toString().trim().equals("")) {
				Toast.makeText(ShareLinkActivity.this, "请设置结束时间",
						Toast.LENGTH_SHORT).show();
				return;
			}
			resetShare();
			break;
		// 设置截止时间
		case R.id.endTime_rl:
			showTimeWheel();
			break;
		// 立即创建链接
		case R.id.btn_send_link:
			// Create mode has the same requirement, but compares the text without trimming it.
			if (txt_endtime.getText().toString().equals("")) {
				Toast.makeText(ShareLinkActivity.this, "请设置结束时间",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 开始请求接口，创建分享链接
			saveShare();
			break;
		// 分享至微信好友
		case R.id.btn_wx_friend:
			// The WeChat request is sent before the screen finishes; the popup is dismissed first
			// so its window is not left attached.
			shareWXFriend(false);
			popupWindow.dismiss();
			ShareLinkActivity.this.finish();
			break;
		// 分享至微信朋友圈
		case R.id.btn_wx_circle:
			shareWXFriend(true);
			popupWindow.dismiss();
			ShareLinkActivity.this.finish();
			break;
		// 复制链接
		case R.id.btn_copy_link:
			// Uses the older android.text ClipboardManager; copies the short share URL, or an
			// empty string when there is no entity.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (shareEntity != null) {
				cmb.setText(shareEntity.getShareUrl());
			} else {
				cmb.setText("");
			}
			Toast.makeText(ShareLinkActivity.this, "复制成功", Toast.LENGTH_SHORT)
					.show();
			popupWindow.dismiss();
			ShareLinkActivity.this.finish();
			break;
		// 创建解码
		case R.id.btn_create_decode:
			Intent intentDecode = new Intent(ShareLinkActivity.this,
					CreateDecodeActivity.class);
			intentDecode.putExtra("shareEntity", shareEntity);
			startActivity(intentDecode);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			popupWindow.dismiss();
			ShareLinkActivity.this.finish();
			break;
		// 短信分享
		case R.id.btn_short_message:
			// An smsto: URI with no number opens the messaging app with only the prefilled body.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:"));
			if (shareEntity != null) {
				if (shareEntity.getTitle().trim().equals("")) {
					sendIntent.putExtra("sms_body", "快来看看我分享的视频直播吧！点击"
							+ shareEntity.getShareUrl() + " 立即观看。");
				} else {
					sendIntent.putExtra("sms_body", "快来看看我分享的视频直播吧！【视频名称】"
							+ shareEntity.getTitle() + "，点击"
							+ shareEntity.getShareUrl() + " 立即观看。");
				}
			} else {
				sendIntent.putExtra("sms_body", "");
			}
			startActivity(sendIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			popupWindow.dismiss();
			ShareLinkActivity.this.finish();
			break;
		// 取消
		case R.id.txt_cancel_rl:
			// Cancelling the popup also closes the screen, because the link already exists at this
			// point.
			popupWindow.dismiss();
			ShareLinkActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call made in onCreate.
		unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the on-screen back button.
		ShareLinkActivity.this.finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share_link, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 通信的广播
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The 1377 and 1378 handler cases send this action, so the screen closes after the
			// login screen has been started.
			if (intent.getAction().equals(
					"com.ralviria.closeShare")) {
				ShareLinkActivity.this.finish();
			}
		}
	}
}
