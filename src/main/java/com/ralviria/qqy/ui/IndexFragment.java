/*
 * Shows the account's camera list and a filter panel of groups and online state, and loads them
 * through SoapTask requests whose JSON replies come back to onSuccess or onFailed. onResume calls
 * initAllState, which reads the shared Windows state and window_flagShow and then sends one of
 * three calls: terminalList for all, online or offline cameras, queryMasterGroupTerminalList for
 * one group level, or terminal for a single device. Every request goes through the one task field,
 * and each new request cancels the previous one. Replies are parsed into terminalList for the
 * camera list or groupList for the panel list, and checkCount then sets the pull modes from
 * totalCount and the page index. The group breadcrumb is kept as comma-joined id and name strings
 * that onItemClick extends and the back row pops.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.adapter.GroupAdapter;
import com.ralviria.qqy.ui.adapter.TerminalAdapter;
import com.ralviria.qqy.ui.confdev.ZxingConfActivity;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, SoapTaskListener,
		AdapterView.OnItemClickListener {

	private View view;
	private FragmentActivity context;
	private ImageButton btnUser;
	private ImageButton btnAlarm;
	private ImageButton btnCaptionAdd;
	private ImageButton btnCaptionList;
	private ImageButton btnCaptionSearch;
	private TextView txtCamera;
	private TextView txtEmpty;
	private TextView txtNoCamera;
	private LinearLayout rlSort;
	private RelativeLayout rlCamera;
	private TextView txtCameraAll;
	private TextView txtCameraSort;
	private TextView txtCameraState;
	private LinearLayout rlTabAll;
	private TextView txtShowAllCameras;
	private TextView txt_showAllCameras_count;
	private LinearLayout rlTabSort;
	private TextView txtMyback;
	private LinearLayout rl_myback;
	private ImageView img_myback;
	private View view_myback;
	private ListView lvSoftDeviceList;
	private LinearLayout rlTabState;
	private TextView txtOnLineSort;
	private TextView txtOutOnLineSort;
	private TextView txt_outOnLine_sort_count;
	private TextView txt_onLine_sort_count;
	/**
	 * Holds the only outstanding request; every request builder cancels it before putting a new
	 * one here.
	 */
	private SoapTask task;
	private PullToRefreshListView cameralistListview;
	/**
	 * Replaced with a new TerminalAdapter whenever the card or list mode changes, always built on
	 * the same terminalList object.
	 */
	private TerminalAdapter adapter;
	/**
	 * Backs the panel's lvSoftDeviceList and holds both group rows and device rows parsed from
	 * queryMasterGroupTerminalList.
	 */
	private GroupAdapter groupAdapter;
	private Handler handler;
	private ImageView imgRedFlagAlbum;

	/**
	 * Request ids passed to SoapTask that onSuccess and onFailed branch on; LIST_TO_PO is used as
	 * a parse flag for parseTerminalMode instead.
	 */
	private static final int DO_SEARCH = 3;
	private static final int LIST_TO_PO = 4;
	private static final int SORT_REQUEST_FIRST = 5;
	private static final int SORT_REQUEST = 6;
	private static final int SINGLE_REQUEST = 7;
	private static final int REFRESH_SINGLE_REQUEST = 8;
	/**
	 * Calls that pass a literal 0 as requestId get this branch in onSuccess, which clears the list
	 * and may switch the adapter to list mode on first load.
	 */
	private static final int FIST_REQUEST = 0;
	private static final int REFRESH_REQUEST = 1;
	private static final int LOAD_MORE_REQUEST = 2;

	/**
	 * When set, pull-down and pull-up reuse the online or offline query instead of the group or
	 * all-camera query.
	 */
	private boolean flag_sort_onLine = false;// 在线摄像机
	private boolean flag_sort_outOnLine = false;// 离线摄像机

	/**
	 * Also passed to parseTerminlistJson as its flag, so 1 and 2 filter devices by OnlineFlag
	 * there, while 0 and 3 keep every device and add it to the shared name and id lists.
	 */
	private int window_flagShow = 0; // 1.在线摄像机，2.离线摄像机, 3.sort分组摄像机
	/**
	 * Id of the group level shown in the panel; "" means the top level and is sent as
	 * MasterGroupId.
	 */
	private String window_masterGroupId = "";
	private String window_masterGroupName = "";
	/**
	 * Breadcrumb of parent ids joined by commas. The top level adds "" here, so this string has
	 * one fewer entry than the name breadcrumb; for example, going top, then A, then B gives "a"
	 * here and "top label,A" for the names.
	 */
	private String window_oldMasterGroupId = "";
	private String window_oldMasterGroupName = "";
	/**
	 * Which filter tab showSortTab last selected (0 all, 1 groups, 2 state), restored when the
	 * panel reopens.
	 */
	private int tab = 0;
	/**
	 * True while a group or single device is shown, so the pull actions requery that instead of
	 * the full list.
	 */
	private boolean search_init = false;// 搜索初始化不能有筛选

	/**
	 * The _old counts keep totals from the last terminalList reply that had no search text; the
	 * panel shows them, and searched or single-device replies copy them back into the current
	 * counts.
	 */
	private int camera_total_old = 0;
	private int camera_onLine_old = 0;
	private int camera_outOnLine_old = 0;
	private int camera_total = 0;
	private int camera_onLine = 0;
	private int camera_outOnLine = 0;

	/**
	 * Sent as OrderFlag, with "0" sent as an empty string; every assignment in this class sets
	 * "1".
	 */
	private String window_orderFlag = "1";
	private int terminalDeviceList_totalPage = 0;
	/**
	 * 1-based CurrPage sent to terminalList; pull-up increments it, and a failed load-more
	 * decrements it back.
	 */
	private int terminalDeviceListPage_pageIndex = 1;
	private int totalCount = 0;// 摄像机总个数
	private int onlineCount = 0;// 在线摄像机个数
	/**
	 * Kept as the same list object for the whole fragment life, because each adapter is built on
	 * it and updates come from clear, add and notifyDataSetChanged.
	 */
	private List<Terminal> terminalList = new ArrayList<Terminal>();
	private List<Terminal> groupList = new ArrayList<Terminal>();
	/**
	 * Filled alongside groupList by parseGroupMode and cleared with it.
	 */
	private List<Terminal> groupListTemp = new ArrayList<Terminal>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context must be set before initView, because initRefreshListView builds both adapters
		// with it.
		initValue();
		// The handler must exist before initView, because the first TerminalAdapter is given it.
		initHandler();
		view = inflater.inflate(R.layout.fragment_index, null);
		initView();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes any dialog still open from an earlier screen before showing the loading dialog;
		// each branch of initAllState shows it again before its request.
		CustomProgress.hideProgressDialog();
		CustomProgress.show(context, "正在加载", false, null);
		// Reloads on every resume, so returning from the search, add or alarm screens picks up the
		// new Windows state.
		initAllState();

	}

	/**
	 * Opens the alarm screen once when local storage key "push" is "1", resetting it to "0" first
	 * so later list loads do not open it again; onSuccess calls this after each successful
	 * terminalList reply.
	 */
	private void enterSafe() {
		String tempStr = LocalStorageUtil.getItem(context, "push");
		if (tempStr != null) {
			if (tempStr.equals("1")) {
				LocalStorageUtil.setItem(context, "push", "0");
				Intent intent = new Intent(context, SafeActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

	/**
	 * Picks the list to show on resume. Windows.indexFlag 1 clears every filter, breadcrumb and
	 * count and then resets itself to 0; any search text forces mode 0. Mode 1 or 2 requests the
	 * online or offline list, mode 3 requests one device if Windows.softinfo is set or else the
	 * current group, and anything else requests all cameras, titled with the search text when
	 * there is one.
	 */
	private void initAllState() {
		terminalDeviceList_totalPage = 0;
		terminalDeviceListPage_pageIndex = 1;
		cameraSortToCameraList();

		// Cleared so that checkDvr can set it again from this load's devices.
		Windows.dvrshow = false;
		// User type "1" gets the add-device button; type "3" gets no alarm button.
		if (Windows.userType.equals("1")) {
			btnCaptionAdd.setVisibility(View.VISIBLE);
		} else {
			btnCaptionAdd.setVisibility(View.INVISIBLE);
		}
		if (Windows.userType.equals("3")) {
			btnAlarm.setVisibility(View.GONE);
		} else {
			btnAlarm.setVisibility(View.VISIBLE);
		}

		if (Windows.hasNewImageOrRecord == true) {
			imgRedFlagAlbum.setVisibility(View.VISIBLE);
		} else {
			imgRedFlagAlbum.setVisibility(View.GONE);
		}

		if (Windows.indexFlag == 1) {
			Windows.softinfo = "";
			flag_sort_onLine = false;
			flag_sort_outOnLine = false;
			window_flagShow = 0;
			window_masterGroupId = "";
			window_masterGroupName = "";
			window_oldMasterGroupId = "";
			window_oldMasterGroupName = "";
			Windows.indexFlag = 0;

			camera_total_old = 0;
			camera_onLine_old = 0;
			camera_outOnLine_old = 0;
			camera_total = 0;
			camera_onLine = 0;
			camera_outOnLine = 0;

			txtCamera.setText("全部摄像机");
		}
		if (!Windows.searchinfo.equals("")) {
			window_flagShow = 0;
		}

		if (window_flagShow == 1) {
			terminalDeviceList_totalPage = 0;
			terminalDeviceListPage_pageIndex = 1;
			window_orderFlag = "1";
			txtCamera.setText("在线摄像机");
			CustomProgress.show(context, "正在加载", false, null);
			// The "1" only sets the sort direction; the online filtering itself happens in
			// parseTerminalMode, because window_flagShow is 1.
			getTerminalDeviceList(null, "1", 0);
		} else if (window_flagShow == 2) {
			terminalDeviceList_totalPage = 0;
			terminalDeviceListPage_pageIndex = 1;
			window_orderFlag = "1";
			txtCamera.setText("离线摄像机");
			CustomProgress.show(context, "正在加载", false, null);
			getTerminalDeviceList(null, "0", 0);
		} else if (window_flagShow == 3) {
			if (Windows.softinfo != null && !Windows.softinfo.equals("")) {
				CustomProgress.show(context, "正在加载", false, null);
				getTerminalDeviceListSingle(Windows.softinfo, SINGLE_REQUEST);
			} else {
				CustomProgress.show(context, "正在加载", false, null);
				getTerminalDeviceListSort(SORT_REQUEST);
			}
		} else {
			flag_sort_onLine = false;
			flag_sort_outOnLine = false;
			window_orderFlag = "1";
			terminalDeviceList_totalPage = 0;
			terminalDeviceListPage_pageIndex = 1;
			if (!Windows.searchinfo.equals("")) {
				txtCamera.setText(Windows.searchinfo);
			} else {
				txtCamera.setText("全部摄像机");
			}
			CustomProgress.show(context, "正在加载", false, null);
			getTerminalDeviceList(null, "2", 0);
		}

		// Clears the stored "logout" marker now that the list screen is active.
		LocalStorageUtil.setItem(context, "logout", "0");
	}

	private void initHandler() {
		// Created on the main thread in onCreateView, so handleMessage runs on the main thread
		// even though reLogin posts from a worker thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MessageInfo.INDEX_LOGIN:
					CustomProgress.hideProgressDialog();
					// msg.obj carries the int from WsUtil.reLogin, boxed by reLogin; 0 means
					// success, and any other value goes back to LoginActivity and finishes the
					// host activity.
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						context.finish();
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void initValue() {
		context = getActivity();
	}

	private void initView() {
		imgRedFlagAlbum = (ImageView) view.findViewById(R.id.img_redflag_album);
		btnUser = (ImageButton) view.findViewById(R.id.btn_user);
		btnAlarm = (ImageButton) view.findViewById(R.id.btn_alarm);
		txtCamera = (TextView) view.findViewById(R.id.txt_camera);
		btnCaptionList = (ImageButton) view.findViewById(R.id.btn_caption_list);
		btnCaptionSearch = (ImageButton) view
				.findViewById(R.id.btn_caption_search);
		btnCaptionAdd = (ImageButton) view.findViewById(R.id.btn_caption_add);
		txtNoCamera = (TextView) view.findViewById(R.id.txt_no_camera);
		txtEmpty = (TextView) view.findViewById(R.id.txt_Empty);
		cameralistListview = (PullToRefreshListView) view
				.findViewById(R.id.cameralist_listview);
		rlSort = (LinearLayout) view.findViewById(R.id.rl_sort);
		rlCamera = (RelativeLayout) view.findViewById(R.id.rl_camera);

		// rlSort start
		txtCameraAll = (TextView) view.findViewById(R.id.txt_camera_all);
		txtCameraSort = (TextView) view.findViewById(R.id.txt_camera_sort);
		txtCameraState = (TextView) view.findViewById(R.id.txt_camera_state);
		rlTabAll = (LinearLayout) view.findViewById(R.id.rl_tab_all);
		txtShowAllCameras = (TextView) view
				.findViewById(R.id.txt_showAllCameras);
		txt_showAllCameras_count = (TextView) view
				.findViewById(R.id.txt_showAllCameras_count);

		rlTabSort = (LinearLayout) view.findViewById(R.id.rl_tab_sort);
		txtMyback = (TextView) view.findViewById(R.id.txt_myback);
		rl_myback = (LinearLayout) view.findViewById(R.id.rl_myback);
		img_myback = (ImageView) view.findViewById(R.id.img_myback);
		view_myback = view.findViewById(R.id.view_myback);
		lvSoftDeviceList = (ListView) view
				.findViewById(R.id.lv_softDeviceList);

		rlTabState = (LinearLayout) view.findViewById(R.id.rl_tab_state);
		txtOnLineSort = (TextView) view.findViewById(R.id.txt_onLine_sort);
		txtOutOnLineSort = (TextView) view.findViewById(R.id.txt_outOnLine_sort);
		txt_outOnLine_sort_count = (TextView) view
				.findViewById(R.id.txt_outOnLine_sort_count);
		txt_onLine_sort_count = (TextView) view
				.findViewById(R.id.txt_onLine_sort_count);
		// Must run after cameralistListview and lvSoftDeviceList are found, because it configures
		// both.
		initRefreshListView();// 摄像机列表
		// rlSort end
		btnAlarm.setOnClickListener(this);
		btnCaptionList.setOnClickListener(this);
		btnCaptionSearch.setOnClickListener(this);
		btnCaptionAdd.setOnClickListener(this);
		txtCamera.setOnClickListener(this);
		txtCameraAll.setOnClickListener(this);
		txtCameraSort.setOnClickListener(this);
		txtCameraState.setOnClickListener(this);
		txtShowAllCameras.setOnClickListener(this);
		rl_myback.setOnClickListener(this);
		txtOnLineSort.setOnClickListener(this);
		txtOutOnLineSort.setOnClickListener(this);
		lvSoftDeviceList.setOnItemClickListener(this);
	}

	private void initRefreshListView() {
		// Starts with pull-down only; checkCount widens this to BOTH once a reply shows more
		// pages.
		cameralistListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshMode();
		// Starts in card mode (false); onSuccess and the list button switch to list mode by
		// building a new adapter.
		adapter = new TerminalAdapter(context, terminalList, false, handler);
		cameralistListview.setAdapter(adapter);
		cameralistListview.setOnRefreshListener(this);
		groupAdapter = new GroupAdapter(context, groupList);
		lvSoftDeviceList.setAdapter(groupAdapter);
	}

	/**
	 * Sets the header labels (pull-down refresh) and footer labels (pull-up load more); checkCount
	 * calls this after each mode change.
	 */
	private void setRefreshMode() {
		ILoadingLayout startLabels = cameralistListview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新…");// 下来刷新
		startLabels.setRefreshingLabel("正在刷新…");// 正在刷新
		startLabels.setReleaseLabel("松开刷新…");// 释放刷新
		ILoadingLayout endLabels = cameralistListview.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多…");// 加载更多
		endLabels.setRefreshingLabel("正在加载…");// 正在加载
		endLabels.setReleaseLabel("松开加载…");// 释放加载
	}

	/**
	 * Builds a terminalList request in which each field is a {value, type} pair under
	 * terminalListReq. showOnLine is never sent: it only turns sortFlag to "asc" for "0", and
	 * otherwise sortFlag is the given value or "desc". Search text other than the placeholder
	 * becomes DevName, and a search clears the online and offline filters and the mode.
	 */
	private void getTerminalDeviceList(String sortFlag, String showOnLine,
			int requestId) {
		if (sortFlag == null) {
			sortFlag = "desc";
		}
		if (showOnLine.equals("0")) {
			sortFlag = "asc";
		}
		String devName = "";
		if (!"".equals(Windows.searchinfo)
				&& !"请输入关键词".equals(Windows.searchinfo)) {// 有搜索内容时，按搜索内容查询
			devName = Windows.searchinfo;
			flag_sort_onLine = false;
			flag_sort_outOnLine = false;
			window_flagShow = 0;
			search_init = false;// 搜索时，不需要筛选
		}
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject PageSize = new JSONObject();
			PageSize.put("value", Windows.pageSize);
			PageSize.put("type", "int");
			JSONObject CurrPage = new JSONObject();
			CurrPage.put("value", terminalDeviceListPage_pageIndex);
			CurrPage.put("type", "int");
			JSONObject OrderFlag = new JSONObject();
			// An OrderFlag of "0" is sent as an empty string; all other values go unchanged.
			OrderFlag
					.put("value", window_orderFlag.equals("0") ? "" : window_orderFlag);
			OrderFlag.put("type", "string");
			JSONObject DevName = new JSONObject();
			DevName.put("value", devName);
			DevName.put("type", "string");
			JSONObject SortFlag = new JSONObject();
			SortFlag.put("value", sortFlag);
			SortFlag.put("type", "string");

			JSONObject terminalListReq = new JSONObject();
			terminalListReq.put("Account", Account);
			terminalListReq.put("LoginSession", LoginSession);
			terminalListReq.put("PageSize", PageSize);
			terminalListReq.put("CurrPage", CurrPage);
			terminalListReq.put("OrderFlag", OrderFlag);
			terminalListReq.put("DevName", DevName);
			terminalListReq.put("SortFlag", SortFlag);

			params.put("terminalListReq", terminalListReq);

		} catch (Exception e) {
			e.printStackTrace();
			// If the JSON cannot be built, nothing is sent, and the previous task stays running.
			Toast.makeText(context, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Cancelling before replacing keeps a slower earlier reply from overwriting the list this
		// call asks for.
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("terminalList", this, requestId);
		task.execute("terminalList", params.toString());
	}

	/**
	 * Asks the terminal method for one device by id and resets paging to page 1, so checkCount
	 * later disables pull-up. The online and offline filters are cleared, and search_init is
	 * cleared only when no device is selected in Windows.softinfo.
	 */
	private void getTerminalDeviceListSingle(String deviceID, int requestId) {
		terminalDeviceList_totalPage = 0;
		terminalDeviceListPage_pageIndex = 1;

		flag_sort_onLine = false;
		flag_sort_outOnLine = false;

		if (Windows.softinfo == null || Windows.softinfo.equals("")) {
			search_init = false;// 初始化不能有筛选
		}

		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject Devid = new JSONObject();
			Devid.put("value", deviceID);
			Devid.put("type", "string");

			JSONObject terminalReq = new JSONObject();
			terminalReq.put("Account", Account);
			terminalReq.put("LoginSession", LoginSession);
			terminalReq.put("Devid", Devid);

			params.put("terminalReq", terminalReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("terminal", this, requestId);
		task.execute("terminal", params.toString());
	}

	/**
	 * Reloads page 1 of all cameras with requestId 0 (FIST_REQUEST), so the reply replaces the
	 * list.
	 */
	private void refreshCamera() {
		terminalDeviceList_totalPage = 0;
		terminalDeviceListPage_pageIndex = 1;
		window_orderFlag = "1";

		getTerminalDeviceList(null, "2", 0);
	}

	/**
	 * Runs only when Windows.index_init is true. It asks for the top group level with an empty
	 * MasterGroupId and tags the reply SORT_REQUEST_FIRST, whose handler decides whether any
	 * groups exist before the panel loads a level.
	 */
	private void initSort(int requestId) {
		if (Windows.index_init == true) {
			JSONObject params;
			try {
				params = new JSONObject();
				JSONObject Account = new JSONObject();
				Account.put("value", Windows.account);
				Account.put("type", "string");
				JSONObject LoginSession = new JSONObject();
				LoginSession.put("value", Windows.loginSession);
				LoginSession.put("type", "string");
				JSONObject MasterGroupId = new JSONObject();
				MasterGroupId.put("value", "");
				MasterGroupId.put("type", "string");
				JSONObject queryMasterGroupTerminalListReq = new JSONObject();
				queryMasterGroupTerminalListReq.put("Account", Account);
				queryMasterGroupTerminalListReq.put("LoginSession",
						LoginSession);
				queryMasterGroupTerminalListReq.put("MasterGroupId",
						MasterGroupId);
				params.put("queryMasterGroupTerminalListReq",
						queryMasterGroupTerminalListReq);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, WebserviceURL.TimeOutMsg,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (task != null) {
				task.cancel(true);
			}
			CustomProgress.show(context, "正在加载", false, null);
			task = new SoapTask("queryMasterGroupTerminalList", this, requestId);
			task.execute("queryMasterGroupTerminalList", params.toString());
		}
	}

	/**
	 * Requests the group level in window_masterGroupId, sending "" for null, and sends no page
	 * field, so pull-up asks for the same level again.
	 */
	private void getTerminalDeviceListSort(int requestId) {
		flag_sort_onLine = false;
		flag_sort_outOnLine = false;
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject MasterGroupId = new JSONObject();
			MasterGroupId
					.put("value", window_masterGroupId == null ? "" : window_masterGroupId);
			MasterGroupId.put("type", "string");
			JSONObject queryMasterGroupTerminalListReq = new JSONObject();
			queryMasterGroupTerminalListReq.put("Account", Account);
			queryMasterGroupTerminalListReq.put("LoginSession", LoginSession);
			queryMasterGroupTerminalListReq.put("MasterGroupId", MasterGroupId);
			params.put("queryMasterGroupTerminalListReq",
					queryMasterGroupTerminalListReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (task != null) {
			task.cancel(true);
		}
		task = new SoapTask("queryMasterGroupTerminalList", this, requestId);
		task.execute("queryMasterGroupTerminalList", params.toString());
	}

	/**
	 * Set by the first-level reply so the refreshPageSort that follows does not open a second
	 * loading dialog over the one initSort already showed.
	 */
	private boolean first_sort = false;
	/**
	 * True until the title is first tapped; that first tap sets up the filter panel's labels and
	 * loads the top group level.
	 */
	private boolean firstSortFresh = true;

	/**
	 * 摄像机分组的刷新
	 */
	private void refreshPageSort() {
		// Consumes first_sort once: a true value is reset, and only later calls show the dialog.
		if (first_sort) {
			first_sort = false;
		} else {
			CustomProgress.show(context, "正在加载", false, null);
		}

		getTerminalDeviceListSort(SORT_REQUEST);
	}

	private void showMyBack(boolean flag) {
		img_myback.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_alarm:
			Intent intentSafe = new Intent(context, SafeActivity.class);
			startActivity(intentSafe);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.txt_camera:
			// The panel counts use the _old values, so they show totals from the last unsearched
			// load even while a search or filter is active.
			txt_showAllCameras_count.setText(camera_total_old + "");
			txt_onLine_sort_count.setText(camera_onLine_old + "");
			txt_outOnLine_sort_count.setText(camera_outOnLine_old + "");
			// The first tap fills the filter panel's labels and fetches the group tree.
			// Later taps only toggle between the panel and the camera list.
			if (firstSortFresh) {
				// rlSort start
				Windows.searchinfo = "";
				// 我的返回初始化
				if (Windows.userType.equals("1")) {
					txtMyback.setText("摄像机分组");
				} else {
					txtMyback.setText("摄像机多级分组");
				}
				showMyBack(false);

				txtShowAllCameras.setText("显示所有摄像机");
				txtOutOnLineSort.setText("离线摄像机");
				txtOnLineSort.setText("在线摄像机");

				// When the panel opens, the breadcrumb is reset to the top level before the
				// first-level request.
				if (rlSort.getVisibility() == View.GONE) {
					rlSort.setVisibility(View.VISIBLE);
					rlCamera.setVisibility(View.GONE);
					window_oldMasterGroupId = "";
					window_oldMasterGroupName = "";
					window_masterGroupId = "";
					initSort(SORT_REQUEST_FIRST);
					// 摄像机切换到筛选 初始化标签
					if (tab == 0) {
						showSortTab(true, false, false);
					} else if (tab == 1) {
						showSortTab(false, true, false);
					} else {
						showSortTab(false, false, true);
					}
				} else {
					rlSort.setVisibility(View.GONE);
					rlCamera.setVisibility(View.VISIBLE);
				}
				firstSortFresh = false;
				// rlSort end
			} else {
				if (rlSort.getVisibility() == View.GONE) {
					rlSort.setVisibility(View.VISIBLE);
					rlCamera.setVisibility(View.GONE);
				} else {
					rlSort.setVisibility(View.GONE);
					rlCamera.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btn_caption_list:
			// Switches between card and list mode by building a new adapter on the same
			// terminalList; Windows.showlist records the current mode for other code.
			if (Windows.showlist) {
				adapter = new TerminalAdapter(context, terminalList, false,
						handler);// 卡片模式
				cameralistListview.setAdapter(adapter);
				Windows.showlist = false;
				btnCaptionList.setBackgroundResource(R.drawable.caption_list);
				Toast.makeText(context, "已切换至卡片模式", Toast.LENGTH_SHORT).show();
			} else {
				adapter = new TerminalAdapter(context, terminalList, true,
						handler);// 列表模式
				cameralistListview.setAdapter(adapter);
				Windows.showlist = true;
				btnCaptionList.setBackgroundResource(R.drawable.caption_po);
				Toast.makeText(context, "已切换至列表模式", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_caption_add:
			Intent intentZxing = new Intent(context, ZxingConfActivity.class);
			startActivity(intentZxing);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.btn_caption_search:
			Intent intent = new Intent(context, CameraSearchActivity.class);
			startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// rlSort start
		case R.id.txt_camera_all:
			// tab tag
			showSortTab(true, false, false);
			break;
		case R.id.txt_camera_state:
			// tab tag
			showSortTab(false, false, true);
			break;
		case R.id.txt_camera_sort:
			// tab tag
			showSortTab(false, true, false);
			break;
		// 显示所有摄像机
		case R.id.txt_showAllCameras:
			// Leaves every filter, search and selected device and reloads page 1 of all cameras.
			CustomProgress.show(context, "正在加载", false, null);

			search_init = false;
			Windows.searchinfo = "";
			Windows.softinfo = "";
			flag_sort_onLine = false;
			flag_sort_outOnLine = false;
			window_flagShow = 0;

			cameraSortToCameraList();
			txtCamera.setText("全部摄像机");
			refreshCamera();
			break;
		// 我的返回
		case R.id.rl_myback:

			// The label "无分组" is set when the account has no groups, so the back row only hides
			// its arrow.
			if (txtMyback.getText().equals("无分组")) {
				showMyBack(false);
			} else {
				// Pops one level: the last id becomes window_masterGroupId and the last name
				// becomes the label. Example: ids "a" and names "top,A" become ids "" and names
				// "top", and the code shows group a labeled A.
				if (window_oldMasterGroupId != null
						&& !window_oldMasterGroupId.equals("")) {
					showMyBack(true);

					String father = "";
					String father2 = "";
					String[] groupIds = window_oldMasterGroupId.split(",");
					String[] groupNames = window_oldMasterGroupName.split(",");
					int lastIdIndex = groupIds.length - 1;
					int lastNameIndex = groupNames.length - 1;
					window_oldMasterGroupId = "";
					window_oldMasterGroupName = "";
					// Rebuilds the id breadcrumb without its last entry and keeps that entry as
					// the parent to show; the loop below does the same for the names.
					for (int i = 0; i < groupIds.length; i++) {
						if ((i) != lastIdIndex) {
							if (!window_oldMasterGroupId.equals("")) {
								window_oldMasterGroupId += ",";
							}
							window_oldMasterGroupId += groupIds[i];
						} else {
							father = groupIds[i];
						}
					}

					for (int i = 0; i < groupNames.length; i++) {
						if ((i) != lastNameIndex) {
							if (!window_oldMasterGroupName.equals("")) {
								window_oldMasterGroupName += ",";
							}
							window_oldMasterGroupName += groupNames[i];
						} else {
							father2 = groupNames[i];
						}
					}

					window_masterGroupId = father;
					txtMyback.setText(father2);
					search_init = true;
					window_flagShow = 3;
					refreshPageSort();
				} else {
					// With an empty breadcrumb, back returns to the top level: label reset by user
					// type, arrow hidden, and the top level requested again.
					if (window_oldMasterGroupId.equals("")
							&& !txtMyback.getText().toString().equals("无分组")) {
						if (Windows.userType.equals("1")) {
							txtMyback.setText("摄像机分组");
						} else {
							txtMyback.setText("摄像机多级分组");
						}
						showMyBack(false);
						window_flagShow = 3;
						search_init = true;
						window_oldMasterGroupId = "";
						window_oldMasterGroupName = "";
						window_masterGroupId = "";
						refreshPageSort();
					}
				}
			}
			break;
		// Online filter: mode 1 makes parseTerminalMode keep only devices whose OnlineFlag is "Y",
		// and the flags send pull actions back to this query.
		case R.id.txt_onLine_sort:
			CustomProgress.show(context, "正在加载", false, null);
			cameraSortToCameraList();
			Windows.searchinfo = "";// 调用查询 在线or离线 先清空搜搜行信息
			window_flagShow = 1;
			flag_sort_onLine = true;
			flag_sort_outOnLine = false;
			terminalDeviceList_totalPage = 0;
			terminalDeviceListPage_pageIndex = 1;
			window_orderFlag = "1";
			txtCamera.setText("在线摄像机");
			getTerminalDeviceList(null, "1", 0);
			break;
		// Offline filter: mode 2 keeps devices whose OnlineFlag is not "Y", and showOnLine "0"
		// makes the request sort ascending.
		case R.id.txt_outOnLine_sort:
			CustomProgress.show(context, "正在加载", false, null);
			cameraSortToCameraList();
			Windows.searchinfo = "";// 调用查询 在线or离线 先清空搜搜行信息
			window_flagShow = 2;
			flag_sort_outOnLine = true;
			flag_sort_onLine = false;
			terminalDeviceList_totalPage = 0;
			terminalDeviceListPage_pageIndex = 1;
			window_orderFlag = "1";
			txtCamera.setText("离线摄像机");
			getTerminalDeviceList(null, "0", 0);
			break;
		// rlSort end
		default:
			break;
		}
	}

	/**
	 * 显示筛选tab
	 * 
	 * @param all
	 * @param sort
	 * @param state
	 */
	@SuppressWarnings("deprecation")
	private void showSortTab(boolean all, boolean sort, boolean state) {
		// Highlights one tab and shows its panel content. Each true argument applies in turn, so
		// if more than one is true the last one wins, both for the view and for tab.
		if (all) {
			txtCameraAll.setBackgroundResource(R.drawable.shape_tab_bottom);
			txtCameraSort.setBackgroundColor(Color.WHITE);
			txtCameraState.setBackgroundColor(Color.WHITE);
			txtCameraAll.setTextColor(Color.parseColor("#203297"));
			txtCameraSort.setTextColor(Color.parseColor("#565656"));
			txtCameraState.setTextColor(Color.parseColor("#565656"));

			rlTabAll.setVisibility(View.VISIBLE);
			rlTabSort.setVisibility(View.GONE);
			rlTabState.setVisibility(View.GONE);
			tab = 0;
		}
		if (sort) {
			txtCameraAll.setBackgroundColor(Color.WHITE);
			txtCameraSort.setBackgroundResource(R.drawable.shape_tab_bottom);
			txtCameraState.setBackgroundColor(Color.WHITE);
			txtCameraAll.setTextColor(Color.parseColor("#565656"));
			txtCameraSort.setTextColor(Color.parseColor("#203297"));
			txtCameraState.setTextColor(Color.parseColor("#565656"));

			rlTabAll.setVisibility(View.GONE);
			rlTabSort.setVisibility(View.VISIBLE);
			rlTabState.setVisibility(View.GONE);
			tab = 1;
		}
		if (state) {
			txtCameraAll.setBackgroundColor(Color.WHITE);
			txtCameraSort.setBackgroundColor(Color.WHITE);
			txtCameraState.setBackgroundResource(R.drawable.shape_tab_bottom);
			txtCameraAll.setTextColor(Color.parseColor("#565656"));
			txtCameraSort.setTextColor(Color.parseColor("#565656"));
			txtCameraState.setTextColor(Color.parseColor("#203297"));

			rlTabAll.setVisibility(View.GONE);
			rlTabSort.setVisibility(View.GONE);
			rlTabState.setVisibility(View.VISIBLE);
			tab = 2;
		}
	}

	/**
	 * Hides the filter panel and shows the camera list; every action that loads a new list calls
	 * this first.
	 */
	private void cameraSortToCameraList() {
		rlSort.setVisibility(View.GONE);
		rlCamera.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Reloads page 1 of whatever is shown, checked in this order: online filter, offline
		// filter, then the selected device or current group when search_init is set, otherwise all
		// cameras with the search and selection cleared.
		terminalDeviceListPage_pageIndex = 1;
		if (flag_sort_onLine) {
			window_orderFlag = "1";
			getTerminalDeviceList(null, "1", REFRESH_REQUEST);
			Windows.softinfo = "";
		} else if (flag_sort_outOnLine) {
			window_orderFlag = "1";
			getTerminalDeviceList(null, "0", REFRESH_REQUEST);
			Windows.softinfo = "";
		} else {
			if (search_init) {// 筛选摄像机

				if (!Windows.softinfo.equals("")) {// 点击单个摄像机
					window_orderFlag = "1";
					getTerminalDeviceListSingle(Windows.softinfo,
							REFRESH_SINGLE_REQUEST);
				} else {
					getTerminalDeviceListSort(SORT_REQUEST);
				}

			} else {// 全部摄像机
				txtCamera.setText("全部摄像机");
				flag_sort_onLine = false;
				flag_sort_outOnLine = false;
				Windows.searchinfo = "";
				Windows.softinfo = "";
				getTerminalDeviceList(null, "2", REFRESH_REQUEST);
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request; onFailed and onSuccess step it back if a
		// LOAD_MORE_REQUEST fails. The group branch reloads the same level, and all-camera loading
		// is skipped while a single device is selected.
		terminalDeviceListPage_pageIndex++;
		if (flag_sort_onLine) {
			getTerminalDeviceList(null, "1", LOAD_MORE_REQUEST);
		} else if (flag_sort_outOnLine) {
			getTerminalDeviceList(null, "0", LOAD_MORE_REQUEST);
		} else {
			if (search_init) {// 筛选摄像机
				getTerminalDeviceListSort(SORT_REQUEST);
			} else {// 全部摄像机
				if (Windows.softinfo.equals("")) {
					getTerminalDeviceList(null, "2", LOAD_MORE_REQUEST);
				}
			}
		}
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// A failed load-more is rolled back so the next pull-up asks for the same page again.
		CustomProgress.hideProgressDialog();
		if (requestId == LOAD_MORE_REQUEST) {
			terminalDeviceListPage_pageIndex--;
		}
		// Stops the pull spinner, which would otherwise stay visible after a failed pull.
		if (cameralistListview.isRefreshing()) {
			cameralistListview.onRefreshComplete();
		}
		Toast.makeText(context, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT)
				.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		JSONObject body;
		try {
			body = json.getJSONObject("Body");
			JSONObject data;
			if (methodName.equals("terminalList")) {
				data = body.getJSONObject("terminalListRes");
				int result = data.getInt("Result");
				if (result != 0 && requestId == LOAD_MORE_REQUEST) {
					terminalDeviceListPage_pageIndex--;
				}
				if (result == 0) {
					enterSafe();
					// The counts arrive as strings and are parsed. For example, TotalCount "12"
					// and OnlineCount "9" give 9 online and 3 offline.
					totalCount = Integer.parseInt(data.getString("TotalCount"));
					onlineCount = Integer.parseInt(data.getString("OnlineCount"));
					if (totalCount == 0) {
						camera_total_old = 0;
						camera_onLine_old = 0;
						camera_outOnLine_old = 0;
						camera_total = 0;
						camera_onLine = 0;
						camera_outOnLine = 0;
					} else {
						camera_onLine = onlineCount;
						camera_outOnLine = totalCount - camera_onLine;
						camera_total = totalCount;
						// For a searched list, the current counts are reset to the last unsearched
						// totals; without a search, the new totals become those stored totals.
						if (!Windows.searchinfo.equals("")) {
							camera_onLine = camera_onLine_old;
							camera_outOnLine = camera_outOnLine_old;
							camera_total = camera_total_old;
						} else {
							camera_onLine_old = camera_onLine;
							camera_outOnLine_old = camera_outOnLine;
							camera_total_old = camera_total;
						}

						// The title text is how this code knows the online or offline filter is
						// active, and it shows a no-data toast when that filter has no devices.
						if ((txtCamera.getText().toString().trim().equals("在线摄像机"))
								&& camera_onLine == 0) {
							Toast.makeText(context, "没有数据信息",
									Toast.LENGTH_SHORT).show();

						}

						if (txtCamera.getText().toString().trim()
								.equals("离线摄像机") && camera_outOnLine == 0) {
							Toast.makeText(context, "没有数据信息",
									Toast.LENGTH_SHORT).show();
						}
					}

					switch (requestId) {
					case FIST_REQUEST:
						CustomProgress.hideProgressDialog();
						terminalList.clear();
						// With no devices, the list is emptied and the shared name and id lists
						// are reset to their single "all" entry when in mode 0.
						if (totalCount == 0) {
							txtNoCamera.setVisibility(View.VISIBLE);
							terminalList.clear();
							adapter.notifyDataSetChanged();
							checkCount();
							if (window_flagShow == 0) {
								initCamerasAndIds();// 为控件透传数据
							}
						} else {
							txtNoCamera.setVisibility(View.GONE);
							parseTerminlistJson(data, window_flagShow);
							// A DVR in the list forces list mode. Only the first load after
							// Windows.first is set builds the list-mode adapter; later loads just
							// notify.
							if (checkDvr(terminalList)) {// 有dvr 直接显示为列表
								if (Windows.first == true) {
									adapter = new TerminalAdapter(context,
											terminalList, true, handler);
									cameralistListview.setAdapter(adapter);
									Windows.first = false;
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								// 摄像机数量超过10时 第一次显示为列表
								if (totalCount > 10) {
									if (Windows.first == true) {
										Windows.showlist = true;
										Windows.first = false;
										btnCaptionList
												.setBackgroundResource(R.drawable.caption_po);
										adapter = new TerminalAdapter(context,
												terminalList, true, handler);
										cameralistListview.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}

								} else {
									adapter.notifyDataSetChanged();
								}
							}
							checkCount();
						}
						break;
					// Pull-down replaces the list with the reply's page.
					case REFRESH_REQUEST:// 刷新请求
						terminalList.clear();
						parseTerminlistJson(data, window_flagShow);
						adapter.notifyDataSetChanged();
						cameralistListview.onRefreshComplete();
						checkCount();
						break;
					// Pull-up appends the next page to the existing list.
					case LOAD_MORE_REQUEST:
						parseTerminlistJson(data, window_flagShow);
						adapter.notifyDataSetChanged();
						cameralistListview.onRefreshComplete();
						checkCount();
						break;
					default:
						break;
					}

				} else if (result == 2 || result == 11) {// 重新登录
					CustomProgress.hideProgressDialog();
					if (cameralistListview.isRefreshing()) {
						cameralistListview.onRefreshComplete();
					}
					reLogin();
				} else {
					CustomProgress.hideProgressDialog();
					if (cameralistListview.isRefreshing()) {
						cameralistListview.onRefreshComplete();
					}
				}
			} else if (methodName.equals("queryMasterGroupTerminalList")) {
				data = body.getJSONObject("queryMasterGroupTerminalListRes");
				int result = data.getInt("Result");
				if (result == 0) {
					groupList.clear();
					groupListTemp.clear();
					// The first-level reply only decides what the panel shows. For user type "1",
					// any groups start loading the top level (first_sort keeps the dialog single);
					// none sets the "无分组" label. Other users get the same result through the group
					// and device checks.
					if (requestId == SORT_REQUEST_FIRST) {// 单独获取第一次请求
						int totalCountSort = data.getInt("TotalCount");
						if (Windows.userType.equals("1")) {// 1.摄像机分组
															// 2.多级分组
							if (totalCountSort >= 1) {// 判断master有没有分组
								window_masterGroupId = "";
								window_oldMasterGroupId = "";
								window_oldMasterGroupName = "";
								window_masterGroupName = "摄像机分组";
								txtMyback.setText("摄像机分组");
								first_sort = true;
								refreshPageSort();
							} else {// 无分组
								CustomProgress.hideProgressDialog();
								txtMyback.setText("无分组");
							}
						} else {
							// 多级分组
							txtMyback.setText("摄像机多级分组");
							if (totalCountSort >= 1) {
								if (!checkMasterTerminalGroup(data)
										&& !checkTerminal(data)) {
									txtMyback.setText("无分组");
									CustomProgress.hideProgressDialog();
								} else {
									if (checkMasterTerminalGroup(data)) {// TerminalGroup
										// 先显示，后获取terminal
										search_init = false;
										Windows.softinfo = "";
										first_sort = true;
										refreshPageSort();
									} else {
										window_masterGroupName = "摄像机多级分组";
										first_sort = true;
										refreshPageSort();
									}
								}
							} else {
								CustomProgress.hideProgressDialog();
								txtMyback.setText("无分组");
							}
						}
						showMyBack(false);// 隐藏返回
					} else if (requestId == SORT_REQUEST) {// 筛选摄像机
						CustomProgress.hideProgressDialog();
						if (cameralistListview.isRefreshing()) {
							cameralistListview.onRefreshComplete();
						}

						if (!checkMasterTerminalGroup(data)
								&& !checkTerminal(data)) {
							Terminal t = new Terminal();
							// The placeholder row is a Terminal with only a group name;
							// onItemClick recognises this name and does not treat the row as a
							// group.
							t.setGroupName("该分组下无摄像机");
							groupList.add(t);
							groupAdapter.notifyDataSetChanged();
						} else {

							if (checkMasterTerminalGroup(data)) {// TerminalGroup
								// 先显示，后获取terminal
								search_init = false;// 关闭搜索初始化状态
								Windows.softinfo = "";
								// Groups are added first and devices after them, so panel rows
								// keep that order.
								parseGrouplistJson(data, true);
								parseGrouplistJson(data, false);
								groupAdapter.notifyDataSetChanged();
							} else {// Terminal 显示列表

								cameraSortToCameraList();
								terminalList.clear();
								search_init = true;
								window_flagShow = 3;// 分组
								parseGrouplistJson(data, false);
								if (groupList.size() > 10) {// 默认显示为列表
									Windows.showlist = true;
									btnCaptionList.setVisibility(View.VISIBLE);
									btnCaptionList
											.setBackgroundResource(R.drawable.caption_po);
									adapter = new TerminalAdapter(context,
											terminalList, true, handler);// 列表模式
									cameralistListview.setAdapter(adapter);
								}
								// Devices parsed into groupList are copied into terminalList, and
								// totalCount is set to their number so checkCount sees the count
								// of this level.
								grouplistToterminlist();
								totalCount = terminalList.size();
								if (Windows.dvrshow == true) {
									adapter = new TerminalAdapter(context,
											terminalList, true, handler);// 列表模式
									cameralistListview.setAdapter(adapter);
									Windows.showlist = true;
									btnCaptionList
											.setVisibility(View.INVISIBLE);
								} else {
									adapter.notifyDataSetChanged();
								}
								checkCount();
								// The title takes the group name unless the name contains "(返回)".
								if (window_masterGroupName.indexOf("(返回)") < 0) {
									txtCamera.setText(window_masterGroupName);
								}
							}
						}
					}
				} else if (result == 2 || result == 11) {// 重新登录
					CustomProgress.hideProgressDialog();
					if (cameralistListview.isRefreshing()) {
						cameralistListview.onRefreshComplete();
					}
					reLogin();
				} else {
					CustomProgress.hideProgressDialog();
					if (cameralistListview.isRefreshing()) {
						cameralistListview.onRefreshComplete();
					}
					Toast.makeText(context, WebserviceURL.TimeOutMsg,
							Toast.LENGTH_SHORT).show();
				}
			} else if (methodName.equals("terminal")) {
				CustomProgress.hideProgressDialog();
				data = body.getJSONObject("terminalRes");
				int result = data.getInt("Result");
				if (result == 0) {
					terminalList.clear();
					// A single-device reply resets the counts to the stored totals, so the panel
					// keeps showing the full account's numbers.
					camera_onLine = camera_onLine_old;
					camera_outOnLine = camera_outOnLine_old;
					camera_total = camera_total_old;
					parseSingleTerminlistJson(data, LIST_TO_PO);
					if (requestId == SINGLE_REQUEST) {
						if (Windows.dvrshow == true) {
							adapter = new TerminalAdapter(context,
									terminalList, true, handler);// 列表模式
							cameralistListview.setAdapter(adapter);
							Windows.showlist = true;
							btnCaptionList.setVisibility(View.INVISIBLE);
						} else {
							adapter.notifyDataSetChanged();
						}

					} else if (requestId == REFRESH_SINGLE_REQUEST) {
						adapter.notifyDataSetChanged();
						cameralistListview.onRefreshComplete();
					}

					// One device means 1 <= pageIndex * pageSize for any page size of one or more,
					// so checkCount turns off pull-up.
					totalCount = 1;
					checkCount();
				} else if (result == 2 || result == 11) {
					CustomProgress.hideProgressDialog();
					if (cameralistListview.isRefreshing()) {
						cameralistListview.onRefreshComplete();
					}
					reLogin();
				} else {
					if (cameralistListview.isRefreshing()) {
						cameralistListview.onRefreshComplete();
					}
					Toast.makeText(context, WebserviceURL.TimeOutMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets Windows.dvrshow and list mode when any named device has DevType 2 or 9, then hides the
	 * mode button while dvrshow is true. It returns the shared flag, so a DVR found earlier since
	 * the last initAllState still counts.
	 */
	private boolean checkDvr(List<Terminal> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDevName() != null
					&& (list.get(i).getDevType() == 2 || list.get(i)
							.getDevType() == 9)) {
				if (!Windows.dvrshow) {
					Windows.dvrshow = true;// 有dvr 直接显示为列表模式
					Windows.showlist = true;
					break;
				}
			}
		}
		if (Windows.dvrshow == true) {
			btnCaptionList.setVisibility(View.INVISIBLE);
		} else {
			btnCaptionList.setVisibility(View.VISIBLE);
		}
		if (Windows.showlist == true) {
			btnCaptionList.setBackgroundResource(R.drawable.caption_po);
		} else {
			btnCaptionList.setBackgroundResource(R.drawable.caption_list);
		}
		return Windows.dvrshow;
	}

	/*
	 * 判断是否分页
	 */
	private void checkCount() {
		// Chooses pull modes from totalCount and the pages loaded so far. For example, with
		// pageSize 20 and 45 devices, page 1 gives BOTH because 45 > 20, and page 3 gives
		// pull-down only because 45 <= 60; no devices turns pulling off.
		if (totalCount == 0) {
			cameralistListview.setMode(PullToRefreshBase.Mode.DISABLED);
			setRefreshMode();
		} else if (totalCount <= terminalDeviceListPage_pageIndex
				* Windows.pageSize) {
			cameralistListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setRefreshMode();
		} else {
			cameralistListview.setMode(PullToRefreshBase.Mode.BOTH);
			setRefreshMode();
		}
	}

	/**
	 * Asks the user to log in again; confirming runs WsUtil.reLogin on a new thread and posts its
	 * result to the handler as INDEX_LOGIN, and cancelling does nothing.
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(context, false, "提示",
				"您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
					@Override
					public void confirmCallback() {
						CustomProgress.show(context, "正在登录", false, null);
						new Thread() {
							@Override
							public void run() {
								super.run();
								int result = WsUtil.reLogin();

								Message msg = handler.obtainMessage();
								msg.what = MessageInfo.INDEX_LOGIN;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						}.start();
					}

					@Override
					public void cancelCallback() {
					}
				});
	}

	/**
	 * 单个摄像机查询(更新摄像机在线状态)
	 * 
	 * @param jsonObject
	 * @param flag
	 */
	private void parseSingleTerminlistJson(JSONObject jsonObject, int flag) {
		// A terminal reply carries one Terminal object; it is added unfiltered through LIST_TO_PO.
		JSONObject json;
		try {
			json = jsonObject.getJSONObject("Terminal");
			parseTerminalMode(json, flag);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Each list starts with an "all cameras" entry paired with an empty id, so positions in the
	 * name lists line up with positions in the id lists.
	 */
	private void initCamerasAndIds() {
		Windows.cameraNames.clear();
		Windows.cameraNames.add("全部摄像机");
		Windows.ids.clear();
		Windows.ids.add("");
		Windows.alarmCameraNames.clear();
		Windows.alarmCameraNames.add("全部摄像机");
		Windows.alarmIds.clear();
		Windows.alarmIds.add("");
	}

	/**
	 * 摄像机解析完成，显示摄像机
	 * 
	 * @param jsonObject
	 */
	private void parseTerminlistJson(JSONObject jsonObject, int flag) {
		// Only mode 0 resets the shared name and id lists before devices are appended. If Terminal
		// is not an array, getJSONArray throws and the catch reads it as a single object.
		if (flag == 0) {
			initCamerasAndIds();// 为控件透传数据
		}
		JSONObject json;
		try {
			JSONArray jsonArray = jsonObject.getJSONObject("TerminalAll")
					.getJSONArray("Terminal");
			for (int n = 0; n < jsonArray.length(); n++) {
				json = jsonArray.getJSONObject(n);
				parseTerminalMode(json, flag);
			}

		} catch (Exception e) {
			try {
				json = jsonObject.getJSONObject("TerminalAll").getJSONObject(
						"Terminal");
				parseTerminalMode(json, flag);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Copies one device's fields with opt getters, so missing keys become "" or 0 and the
	 * OnlineFlag and ShareFlag comparisons below never see null. If any step throws, the device is
	 * left out without notice.
	 */
	private void parseTerminalMode(JSONObject json, int flag) {
		Terminal terminal;
		try {
			terminal = new Terminal();
			terminal.setDevID(json.optString("DevID"));
			terminal.setDevName(json.optString("DevName"));
			terminal.setChannelNum(json.optInt("ChannelNum"));
			terminal.setDevType(json.optInt("DevType"));
			terminal.setNetType(json.optInt("NetType"));
			terminal.setOnlineFlag(json.optString("OnlineFlag"));
			terminal.setLastUpdateTime(json.optString("LastUpdateTime"));
			terminal.setCloudsControlFlag(json.optString("CloudsControlFlag"));
			terminal.setLocalStoreFlag(json.optString("LocalStoreFlag"));
			terminal.setUpnpIP(json.optString("UpnpIP"));
			terminal.setUpnpPort(json.optString("UpnpPort"));
			terminal.setLocalIP(json.optString("LocalIP"));
			terminal.setLocalPort(json.optString("LocalPort"));
			terminal.setTopFlag(json.optString("TopFlag"));
			terminal.setEstoreFlag(json.optString("EstoreFlag"));
			terminal.setEopenestoreflag(json.optString("Eopenestoreflag"));
			terminal.setLatestVersion(json.optString("LatestVersion"));
			terminal.setVersion(json.optString("Version"));
			terminal.setLocalStoreStatus(json.optString("LocalStoreStatus"));
			terminal.setShareFlag(json.optString("ShareFlag"));
			terminal.setShareUserName(json.optString("ShareUserName"));
			terminal.setChannelNames(json.optString("ChannelNames"));
			terminal.setPtzFlag(json.optString("PtzFlag"));
			terminal.setChannelNo(0);
			terminal.setHx_focusFlag(json.optString("Hx_focusFlag"));
			terminal.setHx_voicePlayFlag(json.optString("Hx_voicePlayFlag"));

			terminal.setWidgetType(json.optString("WidgetType"));// 0 or 1
			terminal.setMotionDetectionFlag(json
					.optString("MotionDetectionFlag"));// Y or N
			terminal.setInfraredDetectionFlag(json
					.optString("InfraredDetectionFlag"));// Y or N
			terminal.setManualAlarmFlag(json.optString("ManualAlarmFlag"));// Y or N
			terminal.setdIDOList(json.optJSONObject("DIDOList"));
			terminal.setdIDOAlarmFlag(json.optString("DIDOAlarmFlag"));// Y/N
			terminal.setDevMsFlag(json.optString("DevMsFlag"));// Y/N
			terminal.setVideoPlayCheckFlag(json
					.optString("VideoPlayCheckFlag"));// Y/N

			// This is where online and offline filtering happens. Flag 1 keeps only OnlineFlag "Y"
			// and flag 2 keeps everything else. Flag 4 keeps the single device only. Any other
			// flag keeps all devices and also appends them to the shared name and id lists.
			// Devices with ShareFlag "Y" are kept out of the alarm lists.
			if (flag == 1) {// onLineCheck
				if (terminal.getOnlineFlag().equals("Y")) {
					terminalList.add(terminal);
				}
			} else if (flag == 2) {// outOnLine
				if (!terminal.getOnlineFlag().equals("Y")) {
					terminalList.add(terminal);
				}
			} else if (flag == LIST_TO_PO) {
				terminalList.add(terminal);
			} else {// all
				terminalList.add(terminal);
				// 为控件透传数据
				Windows.cameraNames.add(terminal.getDevName());
				Windows.ids.add(terminal.getDevID());
				if (!terminal.getShareFlag().equals("Y")) {
					Windows.alarmCameraNames.add(terminal.getDevName());
					Windows.alarmIds.add(terminal.getDevID());
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * 摄像机分组解析
	 * 
	 * @param jsonObject
	 * @param flagTrue
	 *            :true--分组
	 */
	private void parseGrouplistJson(JSONObject jsonObject, boolean flagTrue) {
		// flagTrue reads group rows from MasterTerminalGroupAll, and false reads device rows from
		// TerminalAll. Each falls back to a single object when the element is not an array.
		JSONArray jsonArray;
		JSONObject json;
		if (flagTrue) {
			try {
				jsonArray = jsonObject.getJSONObject("MasterTerminalGroupAll")
						.getJSONArray("MasterTerminalGroup");
				for (int n = 0; n < jsonArray.length(); n++) {
					json = jsonArray.getJSONObject(n);
					parseGroupMode(json, flagTrue);
				}

			} catch (Exception e) {
				try {
					json = jsonObject.getJSONObject("MasterTerminalGroupAll")
							.getJSONObject("MasterTerminalGroup");
					parseGroupMode(json, flagTrue);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				jsonArray = jsonObject.getJSONObject("TerminalAll")
						.getJSONArray("Terminal");
				for (int n = 0; n < jsonArray.length(); n++) {
					json = jsonArray.getJSONObject(n);
					parseGroupMode(json, flagTrue);
				}
			} catch (Exception e) {
				try {
					json = jsonObject.getJSONObject("TerminalAll")
							.getJSONObject("Terminal");
					parseGroupMode(json, flagTrue);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Group rows use getString, so a group missing its id or name is left out; only group rows get
	 * a group name, which onItemClick uses to tell them from device rows.
	 */
	private void parseGroupMode(JSONObject json, boolean flagTrue) {
		Terminal terminal;
		if (flagTrue) {
			try {// Group
				terminal = new Terminal();
				terminal.setGroupId(json.getString("MasterTerminalGroupId"));
				terminal.setGroupName(json.getString("MasterGroupName"));
				groupList.add(terminal);
				groupListTemp.add(terminal);
			} catch (Exception e) {

			}
		} else {// terminal
			try {
				terminal = new Terminal();
				terminal.setDevID(json.optString("DevID"));
				terminal.setDevName(json.optString("DevName"));
				terminal.setChannelNum(json.optInt("ChannelNum"));
				terminal.setDevType(json.optInt("DevType"));
				terminal.setNetType(json.optInt("NetType"));
				terminal.setOnlineFlag(json.optString("OnlineFlag"));
				terminal.setLastUpdateTime(json.optString("LastUpdateTime"));
				terminal.setCloudsControlFlag(json
						.optString("CloudsControlFlag"));
				terminal.setLocalStoreFlag(json.optString("LocalStoreFlag"));
				terminal.setUpnpIP(json.optString("UpnpIP"));
				terminal.setUpnpPort(json.optString("UpnpPort"));
				terminal.setLocalIP(json.optString("LocalIP"));
				terminal.setLocalPort(json.optString("LocalPort"));
				terminal.setTopFlag(json.optString("TopFlag"));
				terminal.setEstoreFlag(json.optString("EstoreFlag"));
				terminal.setEopenestoreflag(json.optString("Eopenestoreflag"));
				terminal.setLatestVersion(json.optString("LatestVersion"));
				terminal.setVersion(json.optString("Version"));
				terminal.setLocalStoreStatus(json.optString("LocalStoreStatus"));
				terminal.setShareFlag(json.optString("ShareFlag"));
				terminal.setShareUserName(json.optString("ShareUserName"));
				terminal.setChannelNames(json.optString("ChannelNames"));
				terminal.setPtzFlag(json.optString("PtzFlag"));
				terminal.setChannelNo(0);
				terminal.setHx_focusFlag(json.optString("Hx_focusFlag"));
				terminal.setHx_voicePlayFlag(json.optString("Hx_voicePlayFlag"));

				terminal.setWidgetType(json.optString("WidgetType"));// 0 or 1
				terminal.setMotionDetectionFlag(json
						.optString("MotionDetectionFlag"));// Y or N
				terminal.setInfraredDetectionFlag(json
						.optString("InfraredDetectionFlag"));// Y or N
				terminal.setManualAlarmFlag(json.optString("ManualAlarmFlag"));// Y or N
				terminal.setdIDOList(json.optJSONObject("DIDOList"));
				terminal.setdIDOAlarmFlag(json.optString("DIDOAlarmFlag"));// Y/N
				terminal.setDevMsFlag(json.optString("DevMsFlag"));// Y/N

				terminal.setVideoPlayCheckFlag(json
						.optString("VideoPlayCheckFlag"));// Y/N

				groupList.add(terminal);
				groupListTemp.add(terminal);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 将获取的分组(Terminal)数据按摄像机(list)显示
	 */
	private void grouplistToterminlist() {
		// Refills terminalList by copying the entries of groupList.
		terminalList.clear();
		for (int i = 0; i < groupList.size(); i++) {
			terminalList.add(groupList.get(i));
		}
	}

	/**
	 * 是否有子摄像机分组
	 * 
	 * @param jsonObject
	 * @return
	 */
	private boolean checkMasterTerminalGroup(JSONObject jsonObject) {
		// Returns true when MasterTerminalGroupAll exists. When it is absent, the chained
		// optJSONArray call on null throws, the catch ignores it, and the finally sees a null
		// array, so the result is false.
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.optJSONObject("MasterTerminalGroupAll")
					.optJSONArray("MasterTerminalGroup");
			if (jsonObject.optJSONObject("MasterTerminalGroupAll") != null
					|| jsonArray != null) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (jsonArray != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否有分组下面的子摄像机
	 * 
	 * @param jsonObject
	 * @return
	 */
	private boolean checkTerminal(JSONObject jsonObject) {
		// Returns true when TerminalAll exists; when it is absent, the chained call throws and the
		// finally sees a null json, so the result is false.
		JSONObject json = null;
		JSONArray jsonArray = null;
		try {
			json = jsonObject.optJSONObject("TerminalAll");
			jsonArray = jsonObject.optJSONObject("TerminalAll").optJSONArray(
					"Terminal");
			if (json != null || jsonArray != null) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (json != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Panel rows map one to one to groupList, so position indexes it directly.
		Terminal terminal = groupList.get(position);
		if (terminal != null) {
			if (terminal.getGroupName() != null) {// 多级分组
				if (terminal.getGroupName().equals("该分组下无摄像机")) {
					showMyBack(true);
				} else {
					// Before going into a group, the current id and label are added to the
					// breadcrumb, for example ids "" plus "a" and names "top" plus "A", which the
					// back row later pops.
					if (window_masterGroupId != null) {
						if (window_oldMasterGroupId != null
								&& !window_oldMasterGroupId.equals("")) {
							window_oldMasterGroupId += ",";
						}
						window_oldMasterGroupId += window_masterGroupId;

						if (window_oldMasterGroupName != null
								&& !window_oldMasterGroupName.equals("")) {
							window_oldMasterGroupName += ",";
							window_oldMasterGroupName += txtMyback.getText()
									.toString();
						} else if (window_oldMasterGroupName.equals("")) {
							window_oldMasterGroupName += txtMyback.getText()
									.toString();
						}
					}

					window_masterGroupId = terminal.getGroupId();
					window_masterGroupName = terminal.getGroupName();
					txtMyback.setText(terminal.getGroupName());
					showMyBack(true);

					refreshPageSort();
				}
			} else if (terminal.getDevID() != null
					|| terminal.getDevName() != null) {// 单个摄像机
				search_init = true;
				window_flagShow = 3;// 分组
				if (terminal.getDevID() != null) {
					Windows.softinfo = terminal.getDevID();
				}
				if (terminal.getDevName() != null) {
					txtCamera.setText(terminal.getDevName());
				}

				window_orderFlag = "1";
				CustomProgress.show(context, "正在加载", false, null);
				getTerminalDeviceListSingle(Windows.softinfo, SINGLE_REQUEST);
				cameraSortToCameraList();
			}
		}

		switch (parent.getId()) {
		default:
			break;
		}
	}
}
