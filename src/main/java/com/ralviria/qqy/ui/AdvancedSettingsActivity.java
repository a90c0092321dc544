/*
 * Settings screen for one device passed in the "terminal" extra: the user can rename, reboot, flip
 * its image, toggle cloud storage and pinning, open the detail, storage, Wi-Fi and upgrade
 * screens, and delete it. Each server call is a nested JSON request of value/type pairs that
 * carries the account and login session from Windows. Every call goes through the one SoapTask
 * kept in the task field, and starting a call cancels any call still pending there. Replies reach
 * onSuccess or onFailed, which branch on the method name; the request code separates two flows
 * that share delYunSpace. When the device is online, loading runs a fixed chain (storage, then
 * image inversion, then cloud space types), each link started from the previous reply. Switch
 * flags change only after the server reports success.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.ClientApplication;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.model.YunSpace;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row and button and as the SoapTaskListener for every
 * request it starts, so onClick, onSuccess and onFailed are the three places where behaviour is
 * dispatched.
 */
public class AdvancedSettingsActivity extends BasicActivity implements
		SoapTaskListener,android.view.View.OnClickListener {

	// 控件
	private ImageButton btnBack,btnAdImage,btnStoreFlag,btnCloud,btnOpenTop,btnUpdateFlag;
	private TextView txtCaption,txtStoreMes,txtStoreMesStrong,txtUpdateVersionStrong,txtRemark;
	private EditText editDevName;
	private RelativeLayout rlCameraDetail,rlReboot,rlStoreQuery,rlCameraWifi,rlOpenTop,rlUpdateVersion;
	private RelativeLayout rlCloud;
	private Button btnDelDev;

	/**
	 * Always equals this; the anonymous listeners and callbacks use it as the Context, because
	 * inside them this would mean the inner object.
	 */
	private AdvancedSettingsActivity mActivity;
	/**
	 * Holds at most one request at a time. Every sender cancels the previous task before replacing
	 * it, so the load chain works only because each link starts after the previous reply has
	 * arrived.
	 */
	private SoapTask task;
	
	/**
	 * Set when Enter is pressed in the name box. onSuccess copies this field, not the box's
	 * current text, into the terminal once the rename is confirmed.
	 */
	private String devName;
	
	//请求方法
	private final int REQUEST_LOCALSTORAGE = 0;		//本地存储
	private final int REQUEST_ADIMAGEUNVERSION = 1;		//图像翻转
	private final int REQUEST_QUERYYUNSPACE = 2;		//查询是否开通云空间
	private final int REQUEST_SETDEVNAME = 3;			//设置摄像头名称
	private final int REQUEST_REBOOT = 4;			//重启
	private final int REQUEST_IMAGEINVERSION = 5;			//图像翻转
	private final int REQUEST_SETYUNSPACE = 6;			//开通云存储
	private final int REQUEST_DELYUNSPACE = 7;			//关闭云存储
	private final int REQUEST_SETCAMERATOP = 8;			//开通摄像机置顶
	private final int REQUEST_DELYUNBEFOREDELDEV = 9;			//删除设备之前清空设备关联的云空间信息
	private final int REQUEST_DELDEVICE = 10;			//删除设备
	
	/**
	 * Mirrors the inversion switch. onClick sends the opposite value, and the flag flips only when
	 * the set reply has Result 0.
	 */
	private boolean adImageFlag = false;			//图像翻转标志
	/**
	 * Comes from the terminal's Eopenestoreflag in initShow and changes only on a successful
	 * setYunSpace or delYunSpace reply. It decides whether a click closes or opens cloud storage.
	 */
	private boolean cloudFlag = false;				//云存储按钮标志
	/**
	 * Comes from the terminal's TopFlag ("1" means on) and flips only after a successful
	 * setTopFlag reply.
	 */
	private boolean openTopFlag = false;			//设置摄像机置顶开关(默认为false)
	private Terminal terminal;			//摄像机对象
	/**
	 * When true, leaving by the back key or back button returns the terminal to the caller with
	 * RESULT_OK, so the caller sees the name, pin and cloud flags changed here.
	 */
	private boolean hisOpenCloud;
	
	/**
	 * Formats with exactly two decimals, so calcSpace turns 1536/1024 into "1.50".
	 */
	DecimalFormat df = new DecimalFormat("#.00");
	/**
	 * Filled by parseYunSpaceMode from the queryYunSpaceType reply. Entries are appended, and
	 * nothing in this class clears the list.
	 */
	private List<YunSpace> yunList = new ArrayList<YunSpace>();
	/**
	 * SpaceTypeID of the cloud plan chosen from yunList; 0 means none has free licences. It is
	 * sent as StorageSpace by setYunSpace, and the cloud switch refuses to open while it is 0.
	 */
	private int userYunSpace = 0;				//开通云空间类型
	
	// 处理重新登录结果的handler
	private Handler handler;

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there even though reLogin
	 * posts the result from a worker thread.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MessageInfo.ADVANCESTEETING_LOGIN:
					CustomProgress.hideProgressDialog();
					// msg.obj is the boxed int from WsUtil.reLogin. Here 0 means success and only
					// shows a toast; any other value sends the user to LoginActivity and closes
					// this screen.
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else
					{
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(
								AdvancedSettingsActivity.this,
								LoginActivity.class);
						startActivity(intent);
						AdvancedSettingsActivity.this.finish();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initValue must load terminal before initView reads it, and the handler
		// must exist before initShow starts the load chain, because any reply in that chain may
		// call reLogin.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_settings);
		initValue();
		initHandler();
		initView();
	}
	
	private void initValue()
	{
		mActivity = this;
		// Precondition: the starting intent must carry extras with a "terminal" entry; without
		// extras getExtras() returns null and this line throws.
		terminal = (Terminal)getIntent().getExtras().get("terminal");
		hisOpenCloud = getIntent().getBooleanExtra("hisOpenCloud",false);
		// Cleared here so that onResume acts only on a Windows.terminal value set after this
		// screen opened.
		Windows.terminal = null;
	}
	
	private void initView()
	{
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		txtCaption = (TextView)findViewById(R.id.txt_caption);
		editDevName = (EditText)findViewById(R.id.edit_devName);
		rlCameraDetail = (RelativeLayout)findViewById(R.id.rl_cameraDetail);
		rlReboot = (RelativeLayout)findViewById(R.id.rl_reboot);
		btnAdImage = (ImageButton)findViewById(R.id.btn_adImage);
		rlStoreQuery = (RelativeLayout)findViewById(R.id.rl_storeQuery);
		txtStoreMes = (TextView)findViewById(R.id.txt_storeMes);
		txtStoreMesStrong = (TextView)findViewById(R.id.txt_storeMes_strong);
		btnStoreFlag = (ImageButton)findViewById(R.id.btn_storeFlag);
		btnCloud = (ImageButton)findViewById(R.id.btn_cloud);
		txtRemark = (TextView)findViewById(R.id.txt_remark);
		rlCloud = (RelativeLayout)findViewById(R.id.rl_cloud);
		btnOpenTop = (ImageButton)findViewById(R.id.btn_openTop);
		rlOpenTop = (RelativeLayout)findViewById(R.id.rl_openTop);
		rlCameraWifi = (RelativeLayout)findViewById(R.id.rl_cameraWifi);
		rlUpdateVersion = (RelativeLayout)findViewById(R.id.rl_updateVersion);
		txtUpdateVersionStrong = (TextView)findViewById(R.id.txt_updateVersion_strong);
		btnUpdateFlag = (ImageButton)findViewById(R.id.btn_updateFlag);
		btnDelDev = (Button)findViewById(R.id.btn_delDev);
		
		//摄像机名称编辑框监听(接网络请求)
		editDevName.setOnKeyListener(new View.OnKeyListener() 
		{
			@Override
			public boolean onKey(View v,int keyCode,KeyEvent event) {
				//修改摄像机名称
				if(keyCode == 66 && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					devName = editDevName.getText().toString();
					if(devName.equals(""))
					{
						showToast("摄像机名称不能为空",0);
						// On rejection the box goes back to the saved name, and returning true
						// consumes the key.
						editDevName.setText(terminal.getDevName());
						return true;
					}else
					{
						if(len(devName)>24)
						{
							showToast("摄像机名称不能超过12个中文字符或24个英文字符",0);
							editDevName.setText(terminal.getDevName());
							return true;
						}
					}
					// An unchanged name sends nothing. In either case false is returned so the key
					// still gets its default handling.
					if(!terminal.getDevName().equals(devName))
					{
						setDevName(REQUEST_SETDEVNAME, devName);
					}
				}
				return false;
			}
		});
		
		btnBack.setOnClickListener(this);
		rlReboot.setOnClickListener(this);
		btnAdImage.setOnClickListener(this);
		btnCloud.setOnClickListener(this);
		btnOpenTop.setOnClickListener(this);
		btnDelDev.setOnClickListener(this);
		rlUpdateVersion.setOnClickListener(this);
		rlCameraDetail.setOnClickListener(this);
		rlStoreQuery.setOnClickListener(this);
		rlCameraWifi.setOnClickListener(this);
		
		//界面初始化设置
		initShow();
	}
	
	/**
	 * 初始化展示信息
	 * **/
	private void initShow()
	{
		//1.动态设置标题
		if(terminal.getDevType() == 2 && Windows.dvrSettings)
		{
			// Device type 2 shows the DVR caption and type 9 the NVR caption, but only while
			// Windows.dvrSettings is set; every other case gets the camera caption.
			txtCaption.setText("DVR设置");
		}else if(terminal.getDevType() == 9 && Windows.dvrSettings)
		{
			txtCaption.setText("NVR设置");
		}else
		{
			txtCaption.setText("摄像机设置");
		}
		
		//2.设置摄像机置顶开关按钮状态(默认关闭)
		if(terminal.getTopFlag().equals("1"))
		{
			// Only a TopFlag of exactly "1" turns the pin switch on; any other value leaves it
			// off.
			btnOpenTop.setBackgroundResource(R.drawable.switch_on);
			openTopFlag = true;
		}else
		{
			btnOpenTop.setBackgroundResource(R.drawable.switch_off);
			openTopFlag = false;
		}
		
		//3.设置设备名称
		editDevName.setText(terminal.getDevName());
		
		//4.设置云存储是否开通状态
		if(!terminal.getEstoreFlag().equals("1"))
		{
			// The cloud row and remark appear only when EstoreFlag is "1", and the switch then
			// follows Eopenestoreflag. Step 7 below can still hide them in DVR mode.
			rlCloud.setVisibility(View.GONE);
			txtRemark.setVisibility(View.GONE);
		}else
		{
			rlCloud.setVisibility(View.VISIBLE);
			txtRemark.setVisibility(View.VISIBLE);
			if(terminal.getEopenestoreflag().equals("1"))
			{
				btnCloud.setBackgroundResource(R.drawable.switch_on);
				cloudFlag = true;
			}else
			{
				btnCloud.setBackgroundResource(R.drawable.switch_off);
				cloudFlag = false;
			}
		}
		
		//5.获取摄像机本地存储
		txtStoreMesStrong.setText("未检测到存储卡");
		// Placeholder texts stay until a queryStoreCapcaity reply with Result 100–104 overwrites
		// them.
		txtStoreMes.setText("存储卡");
		if(!terminal.getOnlineFlag().equals("Y"))
		{
			// Offline devices cannot be renamed and skip the whole load chain, so adImageFlag
			// stays false and userYunSpace stays 0 for this visit.
			editDevName.setEnabled(false);
		}else
		{
			editDevName.setEnabled(true);
			//重新获取一次本地存储状态(是否在线  其他属性可以不刷新)
			adqueryStoreCapcaity(REQUEST_LOCALSTORAGE);
		}
		
		//6.判断此设备是否是自己的  如果不是  不显示删除按钮
		if(!Windows.userType.equals("1"))
		{
			// The delete button is shown only when Windows.userType is "1".
			btnDelDev.setVisibility(View.GONE);
		}else
		{
			btnDelDev.setVisibility(View.VISIBLE);
		}
		
		//7.判断是录像机  隐藏不需要显示的ID
		if(Windows.dvrSettings)
		{
			// DVR mode hides pinning, cloud, Wi-Fi and the remark. The else branch does not
			// re-show rlCloud, so step 4's choice for it stands.
			rlOpenTop.setVisibility(View.GONE);
			rlCloud.setVisibility(View.GONE);
			rlCameraWifi.setVisibility(View.GONE);
			txtRemark.setVisibility(View.GONE);
		}else
		{
			rlOpenTop.setVisibility(View.VISIBLE);
			rlCameraWifi.setVisibility(View.VISIBLE);
		}
		
		//8.判断版本是不是最新版本  不是最新版本时显示"可升级"标志
		if(terminal.getLatestVersion().equals("") || terminal.getLatestVersion().equals(terminal.getVersion()))
		{
			// An empty latest version or one equal to the current version counts as up to date and
			// hides the upgrade mark.
			btnUpdateFlag.setVisibility(View.GONE);
			txtUpdateVersionStrong.setText("已是最新版本");
		}else
		{
			btnUpdateFlag.setVisibility(View.VISIBLE);
			txtUpdateVersionStrong.setText("");
		}
		
        //9.存储卡状态异常时显示标志
		if(terminal.getOnlineFlag().equals("Y") && !terminal.getLocalStoreStatus().equals("1") && !terminal.getLocalStoreStatus().equals("")
				&& !terminal.getLocalStoreStatus().contains("1"))
		{
			// The warning icon needs the device online and a status that is neither empty nor
			// contains "1": "0" shows it, while "01" and "" hide it.
			btnStoreFlag.setVisibility(View.VISIBLE);
		}else
		{
			btnStoreFlag.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		// This also runs right after onCreate, but Windows.terminal is null then. If a later
		// screen leaves a Windows.terminal with a non-empty version, the local version is set to
		// the latest one so the update checks in onClick treat the device as current.
		super.onResume();
		//刷新版本  隐藏"可升级"标志
		if(Windows.terminal != null && Windows.terminal.getVersion() != null && !Windows.terminal.getVersion().equals(""))
		{
			terminal.setVersion(terminal.getLatestVersion());
			btnUpdateFlag.setVisibility(View.GONE);
			txtUpdateVersionStrong.setText("已是最新版本");
		}
	}
	
	@Override
	public void onBackPressed() {
		// The terminal is returned only when hisOpenCloud is set; otherwise the caller gets the
		// default result.
		if(hisOpenCloud)
		{
			Intent intent = new Intent();
			intent.putExtra("terminal", terminal);
			setResult(-1,intent);
		}
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	
	
	/**
	 * 获取本地存储信息
	 * **/
	private void adqueryStoreCapcaity(int request) {
		// First link of the load chain and the only one that shows the progress dialog. The dialog
		// stays up until the DVR branch, the queryYunSpaceType reply, onFailed or the outer catch
		// in onSuccess hides it.
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			
			JSONObject queryStoreCapcaityReq = new JSONObject();
			queryStoreCapcaityReq.put("Account", Account);
			queryStoreCapcaityReq.put("LoginSession", LoginSession);
			queryStoreCapcaityReq.put("DevID", DevID);
			params.put("queryStoreCapcaityReq", queryStoreCapcaityReq);
		} catch (Exception e) {
			// A JSON build error shows the timeout message and returns before any request is sent
			// or any progress is shown.
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		// Cancelling the pending task before reassigning keeps at most one request in flight and
		// one listener reply per send.
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("queryStoreCapcaity", this, request);
		// 返回的json解析
		task.execute("queryStoreCapcaity",params.toString());
	}
	
	/****************************************************************
	 * 获取摄像机图像翻转
	 ****************************************************************/
	private void getAdImageInversionHX(int request) {
		// Second chain link, started from the storage reply or its failure; it shows no progress
		// because the dialog from adqueryStoreCapcaity is still up. ChannelNo goes out here as the
		// string "0".
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value", "0");
			ChannelNo.put("type", "string");
			
			JSONObject getImageInversionHXReq = new JSONObject();
			getImageInversionHXReq.put("Account", Account);
			getImageInversionHXReq.put("LoginSession", LoginSession);
			getImageInversionHXReq.put("DevID", DevID);
			getImageInversionHXReq.put("ChannelNo", ChannelNo);
			params.put("getImageInversionHXReq", getImageInversionHXReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("getImageInversionHX", this, request);
		task.execute("getImageInversionHX",params.toString());
	}
	
	/****************************************************************
	 * 查询开通云存储空间
	 ****************************************************************/
	private void queryYunSpaceType(int request) {
		// Last chain link; its reply or failure hides the progress dialog and sets userYunSpace.
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			
			JSONObject queryYunSpaceTypeReq = new JSONObject();
			queryYunSpaceTypeReq.put("Account", Account);
			queryYunSpaceTypeReq.put("LoginSession", LoginSession);
			queryYunSpaceTypeReq.put("DevID", DevID);
			params.put("queryYunSpaceTypeReq", queryYunSpaceTypeReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("queryYunSpaceType", this, request);
		task.execute("queryYunSpaceType",params.toString());
	}
	
	/****************************************************************
	 * 设置摄像机头名称
	 ****************************************************************/
	private void setDevName(int request,String devName) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject channelNo = new JSONObject();
			// The channel is -1 only for a type-2 device in DVR mode; every other device, type 9
			// included, sends channel 0.
			channelNo.put("value", (terminal.getDevType() == 2 && Windows.dvrSettings)?-1:0);
			channelNo.put("type", "int");
			JSONObject newName = new JSONObject();
			newName.put("value", devName);
			newName.put("type", "string");
			
			JSONObject setDevNameReq = new JSONObject();
			setDevNameReq.put("Account", Account);
			setDevNameReq.put("LoginSession", LoginSession);
			setDevNameReq.put("DevID", DevID);
			setDevNameReq.put("ChannelNo", channelNo);
			setDevNameReq.put("NewName", newName);
			params.put("setDevNameReq", setDevNameReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		// The progress shown here is hidden in the setDevName branch of onSuccess, or in onFailed.
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("setDevName", this, request);
		task.execute("setDevName",params.toString());
	}
	
	/****************************************************************
	 * 摄像机重启
	 ****************************************************************/
	private void setReboot(int request) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject rebootReq = new JSONObject();
			rebootReq.put("Account", Account);
			rebootReq.put("LoginSession", LoginSession);
			rebootReq.put("DevID", DevID);
			params.put("rebootReq", rebootReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("reboot", this, request);
		task.execute("reboot",params.toString());
	}
	
	/****************************************************************
	 * 设置摄像机图像翻转
	 ****************************************************************/
	private void setImageInversionHX(int request,int type) {
		// type is 0 or 1, the inverse of adImageFlag as chosen in onClick; ChannelNo is sent as
		// the int 0.
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value", 0);
			ChannelNo.put("type", "int");
			JSONObject INVERSION = new JSONObject();
			INVERSION.put("value", type);
			INVERSION.put("type", "int");
			JSONObject setImageInversionHXReq = new JSONObject();
			setImageInversionHXReq.put("Account", Account);
			setImageInversionHXReq.put("LoginSession", LoginSession);
			setImageInversionHXReq.put("DevID", DevID);
			setImageInversionHXReq.put("ChannelNo", ChannelNo);
			setImageInversionHXReq.put("INVERSION", INVERSION);
			params.put("setImageInversionHXReq", setImageInversionHXReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("setImageInversionHX", this, request);
		task.execute("setImageInversionHX",params.toString());
	}
	
	/****************************************************************
	 * 开启云空间
	 ****************************************************************/
	private void setYunSpace(int request) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject StorageSpace = new JSONObject();
			// userYunSpace holds the SpaceTypeID picked from the last queryYunSpaceType reply;
			// onClick calls this only when it is nonzero.
			StorageSpace.put("value", userYunSpace);
			StorageSpace.put("type", "int");
			JSONObject setYunSpaceReq = new JSONObject();
			setYunSpaceReq.put("Account", Account);
			setYunSpaceReq.put("LoginSession", LoginSession);
			setYunSpaceReq.put("DevID", DevID);
			setYunSpaceReq.put("StorageSpace", StorageSpace);
			params.put("setYunSpaceReq", setYunSpaceReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("setYunSpace", this, request);
		task.execute("setYunSpace",params.toString());
	}
	
	/****************************************************************
	 * 关闭云空间
	 ****************************************************************/
	private void delYunSpace(int request) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject delYunSpaceReq = new JSONObject();
			delYunSpaceReq.put("Account", Account);
			delYunSpaceReq.put("LoginSession", LoginSession);
			delYunSpaceReq.put("DevID", DevID);
			params.put("delYunSpaceReq", delYunSpaceReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("delYunSpace", this, request);
		task.execute("delYunSpace",params.toString());
	}
	
	/****************************************************************
	 * 修改置顶标志(0:正常；1:置顶 )
	 ****************************************************************/
	private void setCameraTop(int request,int topFlag) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");
			JSONObject topFlagTag = new JSONObject();
			topFlagTag.put("value", topFlag);
			topFlagTag.put("type", "int");
			JSONObject setTopFlagReq = new JSONObject();
			setTopFlagReq.put("Account", Account);
			setTopFlagReq.put("LoginSession", LoginSession);
			setTopFlagReq.put("DevID", DevID);
			setTopFlagReq.put("topFlag", topFlagTag);
			params.put("setTopFlagReq", setTopFlagReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("setTopFlag", this, request);
		task.execute("setTopFlag",params.toString());
	}
	
	/****************************************************************
	 * 删除设备之前关闭云存储
	 ****************************************************************/
	private void delYunSpaceBeforedelDev(int request) {
		// Sends the same request as delYunSpace, but with a different request code, so the reply
		// continues to delDevice instead of updating the switch. The progress shown by delYunSpace
		// stays up until the nullifyDev reply.
		delYunSpace(request);
	}
	
	/****************************************************************
	 * nullifyDev 接口实现  删除设备
	 ****************************************************************/
	
	private void delDevice(int request) {
		// Shows no progress itself; both callers show it beforehand, either directly or through
		// delYunSpace, and the nullifyDev reply hides it.
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");

			JSONObject DevKey = new JSONObject();
			DevKey.put("value", "");
			DevKey.put("type", "string");

			JSONObject nullifyDevReq = new JSONObject();
			nullifyDevReq.put("Account", Account);
			nullifyDevReq.put("LoginSession", LoginSession);
			nullifyDevReq.put("DevID", DevID);
			nullifyDevReq.put("DevKey", DevKey);

			params.put("nullifyDevReq", nullifyDevReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					0).show();
			return;
		}

		if (task != null) {
			task.cancel(true);
		}

		task = new SoapTask("nullifyDev", this, request);
		task.execute("nullifyDev", params.toString());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		//返回
		case R.id.btn_back:
            // Same result handling as onBackPressed, so leaving by this button also returns the
            // edited terminal.
            if(hisOpenCloud)
            {
            	Intent intent = new Intent();
        		intent.putExtra("terminal", terminal);
        		setResult(-1,intent);
            }
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		//详细信息
		case R.id.rl_cameraDetail:
			Intent intentCameraDetail = new Intent(mActivity,CameraDetailActivity.class);
			intentCameraDetail.putExtra("terminal", terminal);
			startActivity(intentCameraDetail);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		//设备重启
		case R.id.rl_reboot:
			if(!terminal.getOnlineFlag().equals("Y"))
			{
				showToast("摄像机不在线，无法操作!", Toast.LENGTH_SHORT);
			}else
			{
				// Reboot is sent only after the user confirms the warning that the camera takes
				// minutes to come back online.
				ConfirmUtil.shortAlert(mActivity, false, null,"重启后需要等待几分钟，摄像机才能正常上线", new AlertCallback() {
					
					@Override
					public void confirmCallback() {
						setReboot(REQUEST_REBOOT);
					}
					
					@Override
					public void cancelCallback() {
					}
				});
			}
			break;
		//图像翻转
		case R.id.btn_adImage:
			if(!terminal.getOnlineFlag().equals("Y"))
			{
				showToast("摄像机不在线，无法操作!", Toast.LENGTH_SHORT);
			}else
			{
				// Sends the opposite of the current switch state; the switch itself changes in
				// onSuccess.
				if(adImageFlag)
				{
					setImageInversionHX(REQUEST_IMAGEINVERSION,0);
				}else
				{
					setImageInversionHX(REQUEST_IMAGEINVERSION,1);
				}
			}
			break;
		//存储卡查询
		case R.id.rl_storeQuery:
			if(!terminal.getOnlineFlag().equals("Y"))
			{
				showToast("摄像机不在线，无法操作!", Toast.LENGTH_SHORT);
			}else
			{
				Intent intentStoreQuery = new Intent(mActivity,StoreQueryActivity.class);
				intentStoreQuery.putExtra("terminal", terminal);
				startActivity(intentStoreQuery);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		//云存储 开关
		case R.id.btn_cloud:
			if(!terminal.getOnlineFlag().equals("Y"))
			{
				showToast("摄像机不在线，无法操作!", Toast.LENGTH_SHORT);
			}else
			{
				if(cloudFlag)
				{
					ConfirmUtil.shortAlert(mActivity, false, null, "关闭云存储，将会删除所有云存储文件，确定关闭吗？", new AlertCallback() {
						
						@Override
						public void confirmCallback() {
							delYunSpace(REQUEST_DELYUNSPACE);
						}
						
						@Override
						public void cancelCallback() {
						 }
					});
				}else
				{
					// With no plan available (userYunSpace 0), a single-button notice is shown and
					// no request is sent; this is also the case when the load chain never ran
					// because the device was offline.
					if(userYunSpace == 0)
					{
						ConfirmUtil.shortAlertSingle(mActivity, false, null, "您的账号未订购云存储功能或策略已用完，如需订购请拨打客服电话400-555-0100", new AlertCallback() {
							
							@Override
							public void confirmCallback() {
							}
							
							@Override
							public void cancelCallback() {
							 }
						});
					}else
					{
						setYunSpace(REQUEST_SETYUNSPACE);
					}
				}
			}
			break;
		//设置摄像机置顶
		case R.id.btn_openTop:			
			// Pinning is the one toggle here with no online check; the switch flips only in the
			// setTopFlag reply.
			if(openTopFlag)
			{
				setCameraTop(REQUEST_SETCAMERATOP, 0);
			}else
			{
				setCameraTop(REQUEST_SETCAMERATOP, 1);
			}
			break;
		//摄像机WiFi设置
		case R.id.rl_cameraWifi:
			if(!terminal.getOnlineFlag().equals("Y"))
			{
				showToast("摄像机不在线，无法操作!", Toast.LENGTH_SHORT);
			}else
			{
				Intent intentCameraWifi = new Intent(mActivity,CameraWifiActivity.class);
				intentCameraWifi.putExtra("terminal", terminal);
				startActivity(intentCameraWifi);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		//版本升级
		case R.id.rl_updateVersion:
			if(!terminal.getOnlineFlag().equals("Y"))
			{
				showToast("摄像机不在线，无法操作!", Toast.LENGTH_SHORT);
			}else
			{
				// Same up-to-date test as initShow step 8; after onResume has copied the latest
				// version, this shows the already-latest toast.
				if(terminal.getLatestVersion().equals("") || terminal.getLatestVersion().equals(terminal.getVersion()))
				{
					showToast("当前版本已经是最新版本!", Toast.LENGTH_SHORT);
				}else
				{
					Intent intent1 = new Intent(mActivity,CameraVersionActivity.class);
					intent1.putExtra("terminal", terminal);
					startActivity(intent1);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			break;
		//删除摄像机
		case R.id.btn_delDev:
				ConfirmUtil.shortAlert(mActivity, false, null, "删除摄像机将会清空设备的报警日志和使用日志，请确认是否删除?", new AlertCallback() {
					@Override
					public void confirmCallback() {
						// Cloud data is cleared first only when cloud is open and the device is
						// online; otherwise the device is deleted directly, with the progress
						// shown here.
						if(terminal.getEopenestoreflag().equals("1") && terminal.getOnlineFlag().equals("Y"))
						{
							//先清空云空间信息
							delYunSpaceBeforedelDev(REQUEST_DELYUNBEFOREDELDEV);
						}else
						{
							CustomProgress.show(mActivity, "正在加载", false, null);
							delDevice(REQUEST_DELDEVICE);
						}
					}
					
					@Override
					public void cancelCallback() {
					}
				});
			break;
		}
	}
	

	@Override
	public void onFailed(String msg, String methodName, int request) {
		// A failed storage or inversion query still starts the next link, so later settings load
		// even when earlier ones fail. Unlike onSuccess, the storage branch here does not check
		// Windows.dvrSettings. Every other failure only hides the progress.
		if (methodName.equals("queryStoreCapcaity")) 
		{
			getAdImageInversionHX(REQUEST_ADIMAGEUNVERSION);
		}
		else if (methodName.equals("getImageInversionHX"))
		{
			queryYunSpaceType(REQUEST_QUERYYUNSPACE);
		}
		else if(methodName.equals("queryYunSpaceType"))
		{
			CustomProgress.hideProgressDialog();
		}
		else
		{
			CustomProgress.hideProgressDialog();
		}
	}

	/**************************************************************
	 *                        网络请求解析
	 ************************************************************/
	@Override
	public void onSuccess(JSONObject json, String methodName, int request) {
		try {
			JSONObject data = null;
			// Every reply has the form Body -> <method>Res -> Result; a missing key throws into
			// the outer catch.
			JSONObject body = json.getJSONObject("Body");
			
			//本地存储查询
			if(methodName.equals("queryStoreCapcaity"))
			{
				data = body.getJSONObject("queryStoreCapcaityRes");
				int result = data.getInt("Result");
				// Results 100–104 are treated as a readable card. The label comes from the
				// terminal's LocalStoreFlag, not from the reply.
				if(result >= 100 && result <= 104)
				{
					// A non-numeric TotalSize or FreeSize throws NumberFormatException into the
					// outer catch, which hides the progress and ends the load chain.
					int totalSize = Integer.valueOf(data.getString("TotalSize"));
					int freeSize = Integer.valueOf(data.getString("FreeSize"));
					
					int i = totalSize - freeSize;
					
					String localStoreFlag = "";
					// Flag mapping: "0" no card, "1" normal, "2" unformatted, "3" abnormal; any
					// other value also shows no card.
					if(terminal.getLocalStoreFlag().equals("0"))
					{
						localStoreFlag = "未检测到存储卡";
					}else if(terminal.getLocalStoreFlag().equals("1"))
					{
						localStoreFlag = "存储卡正常";
					}else if(terminal.getLocalStoreFlag().equals("2"))
					{
						localStoreFlag = "未格式化";
					}else if(terminal.getLocalStoreFlag().equals("3"))
					{
						localStoreFlag = "存储卡异常";
					}else
					{
						localStoreFlag = "未检测到存储卡";
					}
					
					txtStoreMes.setText("存储卡");
					txtStoreMesStrong.setText(localStoreFlag);
				}
				// In DVR mode the chain ends here, since the inversion and cloud rows are hidden.
				if(Windows.dvrSettings)
				{
					//隐藏进度条
					CustomProgress.hideProgressDialog();
				}else
				{
					//查询图像反转开关状态
					getAdImageInversionHX(REQUEST_ADIMAGEUNVERSION);
				}
				
			}
			//获取图像翻转属性
			else if(methodName.equals("getImageInversionHX"))
			{
				int result;
				data = body.getJSONObject("getImageInversionHXRes");
				result = data.getInt("Result");
				
				// Inversion defaults to 0 when Result is nonzero, so a failed query shows the
				// switch as off.
				int inversion = 0;		
				if(result == 0)
				{
					inversion = data.getInt("INVERSION");
				}
				
				//更新UI
				if(inversion == 0)
				{
					btnAdImage.setBackgroundResource(R.drawable.switch_off);
					adImageFlag = false;
				}else
				{
					btnAdImage.setBackgroundResource(R.drawable.switch_on);
					adImageFlag = true;
				}
				//接着查询云空间类型
				queryYunSpaceType(REQUEST_QUERYYUNSPACE);
			}
			//查询云空间类型
			else if(methodName.equals("queryYunSpaceType"))
			{
				// The chain ends here, so the progress is hidden before parsing; a later parse
				// exception still reaches the outer catch.
				CustomProgress.hideProgressDialog();
				data = body.getJSONObject("queryYunSpaceTypeRes");
				
				int result = data.getInt("Result");
				if(result ==0)
				{
					//记录是否可以开通云空间标志
					boolean flag = false;
					parsYunSpaceListJson(data);
					// The loop keeps the last entry with free licences: for [{id "3", free "0"},
					// {id "5", free "2"}] userYunSpace becomes 5. An empty FreeLicence string
					// throws in Integer.valueOf and ends the branch through the outer catch.
					for(int i=0;i<yunList.size();i++)
					{
						if(Integer.valueOf(yunList.get(i).getFreeLicence()) > 0)
						{
							flag = true;
							userYunSpace = Integer.valueOf(yunList.get(i).getSpaceTypeID());
						}
					}
					//没有可以开通的云空间
					if(!flag)
					{
						userYunSpace = 0;
					}
				}else if(result == 1)
				{
					showToast("用户名不存在!", Toast.LENGTH_SHORT);
				}else if(result == 3)
				{
					showToast("摄像机不存在!", Toast.LENGTH_SHORT);
				}else if(result == 2 || result == 11)
				{
					// Results 2 and 11 both lead to the re-login dialog here and in every later
					// branch.
					reLogin();
				}
			}
			//设置摄像机头名称
			else if(methodName.equals("setDevName"))
			{
				CustomProgress.hideProgressDialog();
				int result;
				data = body.getJSONObject("setDevNameRes");
				result = data.getInt("Result");
				
				if(result == 0)
				{
					// The reply confirms the name held in the devName field, and the saved
					// terminal takes it so later empty or too-long input restores to it.
					terminal.setDevName(devName);
					showToast("摄像机名称修改成功！", Toast.LENGTH_SHORT);
					editDevName.clearFocus();
				}else if(result == 2 || result == 11)
				{
					reLogin();
				}else
				{
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}
			//摄像机重启
			else if(methodName.equals("reboot"))
			{
				CustomProgress.hideProgressDialog();
				int result;
				data = body.getJSONObject("rebootRes");
				result = data.getInt("Result");
					
				if(result == 0)
				{
					showToast("重启摄像机成功!", Toast.LENGTH_SHORT);
				}else if(result == 2 || result == 11)
				{
					reLogin();
				}else
				{
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}
			//设置摄像机图像翻转
			else if(methodName.equals("setImageInversionHX"))
			{
				CustomProgress.hideProgressDialog();
				int result;
				data = body.getJSONObject("setImageInversionHXRes");
				result = data.getInt("Result");
				
				if(result == 0)
				{
					showToast("设置成功！", Toast.LENGTH_SHORT);
					// The flag flips only on Result 0, so a failed set leaves the switch as it
					// was.
					if(adImageFlag)
					{
						btnAdImage.setBackgroundResource(R.drawable.switch_off);
						adImageFlag = false;
					}else
					{
						btnAdImage.setBackgroundResource(R.drawable.switch_on);
						adImageFlag = true;
					}
				}else if(result == 2 || result == 11)
				{
					reLogin();
				}else
				{
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}
			//开通云空间
			else if(methodName.equals("setYunSpace"))
			{
				CustomProgress.hideProgressDialog();
				int result;
				data = body.getJSONObject("setYunSpaceRes");
				result = data.getInt("Result");
				
				if(result == 0)
				{
					showToast("云录像开通成功！", Toast.LENGTH_SHORT);
					terminal.setEopenestoreflag("1");
					// The chosen plan ID is stored on the terminal as a string, so the caller
					// receives it when hisOpenCloud is set.
					terminal.setEstorgeSpace(""+userYunSpace);
					btnCloud.setBackgroundResource(R.drawable.switch_on);
					cloudFlag = true;
				}else if(result == 2 || result == 11)
				{
					reLogin();
				}else
				{
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}
			//关闭云空间
			else if(methodName.equals("delYunSpace"))
			{
				int result;
				data = body.getJSONObject("delYunSpaceRes");
				result = data.getInt("Result");
				if(result == 0)
				{
					// REQUEST_DELYUNSPACE updates the switch. REQUEST_DELYUNBEFOREDELDEV leaves
					// the progress up and goes on to delete the device.
					if(request == REQUEST_DELYUNSPACE)
					{
						CustomProgress.hideProgressDialog();
						showToast("云录像关闭成功！", Toast.LENGTH_SHORT);
						terminal.setEopenestoreflag("0");
						btnCloud.setBackgroundResource(R.drawable.switch_off);
						cloudFlag = false;
					}else if(request == REQUEST_DELYUNBEFOREDELDEV)
					{
						delDevice(REQUEST_DELDEVICE);
					}
				}else if(result == 2 || result == 11)
				{
					// Both failure paths hide the progress, which for the pre-delete flow also
					// means the device is not deleted.
					CustomProgress.hideProgressDialog();
					reLogin();
				}else
				{
					CustomProgress.hideProgressDialog();
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}
			//设置置顶
			else if(methodName.equals("setTopFlag"))
			{
				CustomProgress.hideProgressDialog();
				int result;
				data = body.getJSONObject("setTopFlagRes");
				result = data.getInt("Result");
				if(result == 0)
				{
					//此时是已经置顶  设置为取消置顶
					if(openTopFlag)
					{
						showToast("取消摄像机置顶成功!", Toast.LENGTH_SHORT);
						btnOpenTop.setBackgroundResource(R.drawable.switch_off);
						terminal.setTopFlag("0");
						openTopFlag = false;
					}
					else		//此时没有置顶  设置为置顶
					{
						showToast("设置摄像机置顶成功!", Toast.LENGTH_SHORT);
						btnOpenTop.setBackgroundResource(R.drawable.switch_on);
						terminal.setTopFlag("1");
						openTopFlag = true;
					}
				}else if(result == 2 || result == 11)
				{
					reLogin();
				}else
				{
					showToast("与设备通讯失败，请稍后再试!", Toast.LENGTH_SHORT);
				}
			}
			//删除设备
			else if(methodName.equals("nullifyDev"))
			{
				CustomProgress.hideProgressDialog();
				int result;
				data = body.getJSONObject("nullifyDevRes");
				result = data.getInt("Result");
				if (result == 0)
				{
					showToast("已成功删除设备!", Toast.LENGTH_SHORT);
					// After deletion the HisVideoActivity instance is removed through the
					// application object before this screen closes.
					ClientApplication.getInstance().removeOtherSingleActivity(HisVideoActivity.class);
					finish();
					overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
				}else if(result == 2 || result == 11)
				{
					reLogin();
				}else
				{
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}

		} catch (Exception e) {
			// Any JSON or parse error ends the current flow with the progress hidden and no
			// message.
			CustomProgress.hideProgressDialog();
		}
	}
	
	/**************************************************************
	 *   云空间查询解析
	 * **********************************************************/
	private void parsYunSpaceListJson(JSONObject jsonObject){
		// YunSpaceType is read as an array first; if that throws, for example when the reply holds
		// a single object instead of an array, the catch parses it as one object. Errors in that
		// fallback are only printed.
		JSONArray jarray;
		try {
			
				JSONObject jsonsonobj1 = jsonObject.getJSONObject("YunSpaceTypeList");
				jarray = jsonsonobj1.getJSONArray("YunSpaceType");
				for (int n = 0; n < jarray.length(); n++) {
					JSONObject json_data = jarray.getJSONObject(n);
					parseYunSpaceMode(json_data);
				}
	
	    } catch (Exception e) {
			try {
				JSONObject jsonsonobj = jsonObject.getJSONObject("YunSpaceTypeList");
				jsonObject = jsonsonobj.getJSONObject("YunSpaceType");
				parseYunSpaceMode(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	private void parseYunSpaceMode(JSONObject json_data) {
		try {
			// optString returns an empty string for missing keys, so a YunSpace may carry empty
			// IDs or licence counts.
			YunSpace mode = new YunSpace();
			mode.setSpaceTypeID(json_data.optString("SpaceTypeID"));
			mode.setFreeLicence(json_data.optString("FreeLicence"));
			mode.setSpaceStoreDay(json_data.optString("SpaceStoreDay"));
			yunList.add(mode);
		} catch (Exception e) {
		}
		
	}
	
	/**************************************************************
	   *    将status转换为 中文描述
	 **************************************************************/
	private String convertLocalStoreStatus(String status) {
		String value;
		// Maps "0" to not recording and "1" to recording; anything else reads as unknown.
		if(status.equals("0"))
		{
			value = "未录像";
		}else if(status.equals("1"))
		{
			value = "录像中";
		}else
		{
			value = "未知";
		}
		return value;
	}
	
	
	/**
	 * 计算字符串长度(中文字符按2个计算)
	 * **/
	private int len(String c){
        // Counts characters one at a time with the regex range: "ab中" gives 1 + 1 + 2 = 4.
        int len=0;
        String temp;
        String reg = "[\u0391-\uffe5]";
        for( int i=0; i<c.length(); i++){
            temp = c.substring(i, i+1);
            if(temp.matches(reg))
                len+=2;
            else
                len+=1;
        }
        return len;
    }
	
	/**************************************************************
	   *             重新登录
	 **************************************************************/
	private void reLogin() {
		// The user must confirm before re-login starts; cancelling leaves the screen as it is.
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示",
				"您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
					
					@Override
					public void confirmCallback() {
						CustomProgress.show(mActivity, "正在登录", false, null);
						// WsUtil.reLogin runs off the main thread, and its int result reaches the
						// UI only through the handler message.
						new Thread() {
							@Override
							public void run() {
								super.run();
								int result = WsUtil.reLogin();
								Message message = handler.obtainMessage();
								message.what = MessageInfo.ADVANCESTEETING_LOGIN;
								message.obj = result;
								handler.sendMessage(message);
							};
						}.start();						
					}
					
					@Override
					public void cancelCallback() {
					}
				});
	}
	
	//空间大小格式化
	private String calcSpace(int space) {
		// Sizes above 1024 are shown as G with two decimals and others as M: 2048 gives "2.00G",
		// 1024 gives "1024M".
		String str = "";
		if(space > 1024)
		{
			str = df.format((float)space/1024.0) + "G"; 
		}else
		{
			str = space + "M";
		}
		return str;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_advanced_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is reported as handled without any action; other items fall
			// through to the base class.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
