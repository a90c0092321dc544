/*
 * Loads the help entries of one category from the selServiceList web service and shows them in a
 * list. onCreate reads the category from the intent, titles the screen and binds HelpAdapter to
 * dataList. getSelfInfo then builds the request and starts a SoapTask with this activity as
 * listener. The task reports back through onSuccess or onFailed: a successful reply is parsed into
 * dataList before the adapter is notified, while failures and empty results replace the list with
 * the no-help text.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.model.HelpSelService;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.adapter.HelpAdapter;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllocationHelpActivity extends BaseActivity implements SoapTaskListener{

	private ImageButton btn_back;
	private ListView lv_help;
	private AllocationHelpActivity mActivity;
	private String helpType;
	private SoapTask task;
	private HelpAdapter adapter;
	private TextView txt_noHelp,text_help_info;
	
	/**
	 * Request id handed to the SoapTask and reported back with its result.
	 */
	private final int SELSERVICELIST_REQUEST = 0;
	/**
	 * The adapter holds this list; parsing appends to it and nothing clears it.
	 */
	private List<HelpSelService> dataList = new ArrayList<HelpSelService>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allocation_help);
		initValue();
		initView();
		getSelfInfo(SELSERVICELIST_REQUEST); 
	}
	
	private void initValue() {
		mActivity = this;
		// getString with a default yields "" when the extra is absent, which lands on the generic
		// title below.
		helpType = this.getIntent().getExtras().getString("helpType","");
	}
	
	private void initView(){
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_noHelp = (TextView) findViewById(R.id.txt_noHelp);
		text_help_info = (TextView) findViewById(R.id.text_help_info);
		// Categories "1" to "6" get their own title; any other value falls to the last branch.
		if(helpType.equals("1")){
			text_help_info.setText("安装配置");
		}else if(helpType.equals("2")){
			text_help_info.setText("账号设置");
		}else if(helpType.equals("3")){
			text_help_info.setText("视频查看");
		}else if(helpType.equals("4")){
			text_help_info.setText("历史录像");
		}else if(helpType.equals("5")){
			text_help_info.setText("安防告警");
		}else if(helpType.equals("6")){
			text_help_info.setText("硬件设备");
		}else{
			text_help_info.setText("帮助详情");
		}
		lv_help = (ListView) findViewById(R.id.lv_help);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				AllocationHelpActivity.this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		
		adapter = new HelpAdapter(mActivity, dataList);
		lv_help.setAdapter(adapter);
	}
	
	/**
	 * 获取帮助列表
	 * @param type request id passed to the SoapTask
	 */
	private void getSelfInfo(int type) {
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject SelServiceListReq = new JSONObject();
			// Each field is wrapped as an object with its value and a type name, for example
			// {"value": 1, "type": "int"} for the page number.
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject CurrPage = new JSONObject();
			// Always requests page 1, sized by Windows.pageSize; no further pages are fetched.
			CurrPage.put("value", 1);
			CurrPage.put("type", "int");
			JSONObject pageSize = new JSONObject();
			pageSize.put("value", Windows.pageSize);
			pageSize.put("type", "int");
			JSONObject Type = new JSONObject();
			Type.put("value", helpType);
			Type.put("type", "string");
			JSONObject ProductType = new JSONObject();
			ProductType.put("value", "1");
			ProductType.put("type", "string");
			SelServiceListReq.put("Account", Account);
			SelServiceListReq.put("LoginSession", LoginSession);
			SelServiceListReq.put("CurrPage", CurrPage);
			SelServiceListReq.put("PageSize", pageSize);
			SelServiceListReq.put("Type", Type);
			SelServiceListReq.put("ProductType", ProductType);
			
			
			params.put("selServiceListReq", SelServiceListReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		// Only one task is kept: an earlier one is cancelled before the field is replaced.
		if (task != null) {
			task.cancel(true);
		}

		CustomProgress.show(mActivity, "正在加载", false, null); 
		
		// The method name goes both to the constructor and as the first argument, and type comes
		// back as requestId in the callbacks.
		task = new SoapTask("selServiceList", AllocationHelpActivity.this, type);
		task.execute(new String[]{"selServiceList", params.toString()});

	}
	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// Any failure hides the progress dialog and shows the no-help text instead of the list.
		CustomProgress.hideProgressDialog();
		lv_help.setVisibility(View.GONE);
		txt_noHelp.setVisibility(View.VISIBLE); 
	}

	@Override
	public void onSuccess(JSONObject jsonObject, String methodName, int requestId) {
		try {
			JSONObject Body = jsonObject.getJSONObject("Body");
			if (methodName.equals("selServiceList")) {
				// The progress dialog is hidden only for this method name; other replies leave it
				// showing unless parsing throws.
				CustomProgress.hideProgressDialog();

				JSONObject selServiceListRes = Body
						.getJSONObject("selServiceListRes");

				int Result = selServiceListRes.getInt("Result");

				// Result 0 is success; TotalCount 0 means an empty category, otherwise the entries
				// are parsed and the list redrawn.
				if (Result == 0) {

					int TotalCount = selServiceListRes.getInt("TotalCount");

					if (TotalCount == 0) {
						lv_help.setVisibility(View.GONE);
						txt_noHelp.setVisibility(View.VISIBLE);
					} else {
						parseSelServiceListJson(selServiceListRes);
						adapter.notifyDataSetChanged();
					}
				}else if(Result==2||Result==11){
					showToast("\u60a8\u7684\u8d26\u6237\u5df2\u5728\u5176\u4ed6\u624b\u673a\u6216\u5e73\u677f\u4e0a\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01", Toast.LENGTH_SHORT);
					Intent intent = new Intent(mActivity,LoginActivity.class);
					startActivity(intent);
				}else {
					lv_help.setVisibility(View.GONE);
					txt_noHelp.setVisibility(View.VISIBLE); 
				}

			}

		} catch (Exception e) {
			// A malformed reply, such as one missing Body or Result, is treated like an empty
			// result.
			CustomProgress.hideProgressDialog();
			lv_help.setVisibility(View.GONE);
			txt_noHelp.setVisibility(View.VISIBLE
					);
		}
	}
	
	/**
	 * 解析帮助列表
	 * @param selServiceListRes
	 */
	private void parseSelServiceListJson(JSONObject selServiceListRes) {
		JSONObject selServiceAll;
		try {
			selServiceAll = selServiceListRes.getJSONObject("SelServiceAll");
			try {
				// getJSONArray throws when SelService is a single object, which sends control to
				// the fallback below.
				JSONArray selService = selServiceAll
						.getJSONArray("SelService");
				for (int i = 0; i < selService.length(); i++) {
					JSONObject jsonObject = selService.getJSONObject(i);
					parseSelServiceMode(jsonObject);
				}
			} catch (Exception e) {
				// a single entry comes as an object instead of an array
				parseSelServiceMode(selServiceAll
						.getJSONObject("SelService"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析帮助对像
	 * @param jsonObject
	 */
	private void parseSelServiceMode(JSONObject jsonObject) {
		try {
			HelpSelService helpSelService = new HelpSelService();
			helpSelService.setTitle(jsonObject.optString("Title"));
			// optString gives "" for a missing field; the paragraph tags are dropped and each "<br
			// />" becomes a line break, so the text shows as plain lines.
			String content = jsonObject.optString("Content");
			content = content.replace("</p>", "");
			content = content.replace("<p>", "");
			content = content.replace("<br />", "\n");
			helpSelService.setContent(content);
			// A failure here skips just this entry, so the loop over the other entries goes on.
			dataList.add(helpSelService);
		} catch (Exception e) {

		}

	}
	
	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// Finishes with the same hcy_in/hcy_out transition as the back button.
		finish();
		AllocationHelpActivity.this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_allocation_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
