/*
 * Searches devices by name and lets the user pick one. Every edit of the search field sends a
 * terminalList SOAP request with the trimmed text, the stored account and session, and a fixed
 * first page of up to 1000 entries; the response replaces the contents of the list shared with
 * SearchAdapter. Tapping a row stores that device's name in Windows.searchinfo and closes the
 * screen. The search text is saved in Windows.searchHisInfo when a terminalList response arrives
 * and restored when the screen opens. Results 2 and 11 prompt a re-login that runs on a worker
 * thread and reports back through the handler.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.adapter.SearchAdapter;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频设备搜索页面
 * 
 */
public class CameraSearchActivity extends BasicActivity implements SoapTaskListener, AdapterView.OnItemClickListener {
    private Handler handler;
    /**
     * Latest search request; the next edit cancels it before starting a new one.
     */
    private SoapTask                task;
    
    private EditText                editSearch;
    private ListView                lvSearchCamera;
    private TextView                txtNoSearchCamera;
    private SearchAdapter           adapter;
    /**
     * Backing list handed to SearchAdapter; it is cleared and refilled in place, followed by
     * notifyDataSetChanged, rather than being replaced.
     */
    private List<Terminal>            list            = new ArrayList<Terminal>();
    private final  int              REQUEST_SEARCH_LIST           = 0;
    /** 标题左侧半圆按钮 */
    private ImageButton btnBack;
    /**
     * Row last tapped; only its name is used.
     */
    private Terminal terminal;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_search);
        
        initValue();
        initHandler();
        initView();
    }
    
    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 重新登录结果
                    case MessageInfo.SEARCH_LOGIN: {
                        CustomProgress.hideProgressDialog();
                        // msg.obj is the int from WsUtil.reLogin; 0 counts as success.
                        int resultStr = (Integer) msg.obj;
                        if (resultStr == 0) {
                            // Success only shows a toast; the list is not searched again until the
                            // text changes.
                            Toast.makeText(CameraSearchActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                         
                        } else {
                            Toast.makeText(CameraSearchActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CameraSearchActivity.this,LoginActivity.class);
                            startActivity(intent);
                            // Any other result opens LoginActivity and closes this screen.
                            finish();
                        }
                    }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
    

    private void initValue() {

    }
    
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        editSearch = (EditText) findViewById(R.id.edit_search);
        txtNoSearchCamera = (TextView) findViewById(R.id.txt_no_search_camera);
        
        lvSearchCamera = (ListView) findViewById(R.id.lv_search_camera);
        adapter = new SearchAdapter(this, list);
        lvSearchCamera.setAdapter(adapter);
        lvSearchCamera.setOnItemClickListener(this);
        
        // The saved text is set before the watcher is attached, so this setText does not start a
        // search; the check at the end of this method does.
        editSearch.setText(Windows.searchHisInfo);
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraSearchActivity.this.finish();
                CameraSearchActivity.this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            }
        });
        
        editSearch.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
 
            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, including deletions, so each keystroke sends a
                // request; clearing the field sends an empty DevName.
                getSearchList(REQUEST_SEARCH_LIST);
            }
        });
        // Windows.searchHisInfo must be non-null, since equals is called on it; when it holds
        // text, that search runs once on opening.
        if(!Windows.searchHisInfo.equals("")){
            getSearchList(REQUEST_SEARCH_LIST);
        }
    }
    
    
    
    private void getSearchList(int requestId) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            JSONObject Account = new JSONObject();
            Account.put("value", Windows.account);
            Account.put("type", "string");
            
            JSONObject LoginSession = new JSONObject();
            LoginSession.put("value", Windows.loginSession);
            LoginSession.put("type", "string");
            
            JSONObject PageSize = new JSONObject();
            // Page size 1000 at page 0 asks for everything in one page; no later page is ever
            // requested.
            PageSize.put("value", 1000);
            PageSize.put("type", "int");
            
            JSONObject CurrPage = new JSONObject();
            CurrPage.put("value", 0);
            CurrPage.put("type", "int");
            
            JSONObject OrderFlag = new JSONObject();
            // OrderFlag "1" and SortFlag "desc" are fixed, so only DevName differs between
            // requests.
            OrderFlag.put("value", "1");
            OrderFlag.put("type", "string");
            
            JSONObject DevName = new JSONObject();
            // Leading and trailing spaces are dropped, so typing " cam " searches for "cam".
            DevName.put("value", editSearch.getText()==null?"":editSearch.getText().toString().trim());         
            DevName.put("type", "string");
            
            JSONObject SortFlag = new JSONObject();
            SortFlag.put("value", "desc");
            SortFlag.put("type", "string");
            
            JSONObject terminalList = new JSONObject();
            terminalList.put("Account", Account);
            terminalList.put("LoginSession", LoginSession);

            terminalList.put("PageSize", PageSize);
            terminalList.put("CurrPage", CurrPage);

            terminalList.put("OrderFlag", OrderFlag);
            terminalList.put("DevName", DevName);

            terminalList.put("SortFlag", SortFlag);
            
            params.put("terminalListReq", terminalList);
            
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        // No progress dialog is shown here, so typing continues while requests run.
        if (this.task != null) {
            this.task.cancel(true);
        }
        this.task = new SoapTask("terminalList", this, requestId);
        this.task.execute("terminalList", params.toString());
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camera_search, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter displays.
        terminal = list.get(position);
        if (terminal != null) {
            // The chosen name goes into the shared Windows.searchinfo field before the screen
            // closes.
            Windows.searchinfo = terminal.getDevName();
            finish();
            overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
        }
        
    }
    
    @Override
    public void onFailed(String msg, String methodName, int requestId) {
        // Failures show nothing; the list keeps its last results.
        CustomProgress.hideProgressDialog();

        
    }
    
    @Override
    public void onSuccess(JSONObject json, String methodName, int requestId) {
        CustomProgress.hideProgressDialog();
        try {
            JSONObject Body = json.getJSONObject("Body");
            if (methodName.equals("terminalList")) {
                // The untrimmed text is saved before Result is checked, so it is remembered
                // whatever the server answered.
                Windows.searchHisInfo = editSearch.getText().toString();
                JSONObject jsonObject = Body.getJSONObject("terminalListRes");
                int Result = jsonObject.getInt("Result");
                // TotalCount arrives as a string and is parsed before Result is checked; a missing
                // or non-numeric value throws, the exception is swallowed below, and the list is
                // left unchanged.
                int TotalCount = Integer.parseInt(jsonObject.getString("TotalCount"));
                if (Result == 0) {
                    // The list is cleared only on Result 0, so rows from the last good search stay
                    // visible after an error.
                    list.clear();
                    // A count of 0 shows the no-result message over an emptied list; a search with
                    // no match removes all rows.
                    if (TotalCount == 0) {
                        txtNoSearchCamera.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        txtNoSearchCamera.setVisibility(View.GONE);
                        // Rows are appended to the just-cleared list, so only this response's
                        // devices are shown.
                        parseTerminlistJson(jsonObject);
                        adapter.notifyDataSetChanged();
                    }
                }else if (Result == 2||Result == 11) {
                    // Results 2 and 11 are both handled as the account being signed in on another
                    // device; confirming runs the re-login on a worker thread, which posts its
                    // result to the handler.
                    ConfirmUtil.shortAlertSingle(this, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
                        
                        @Override
                        public void confirmCallback() {
                            CustomProgress.show(CameraSearchActivity.this, "正在登录", false, null);
                            new Thread() {
                                public void run() {
                                    super.run();
                                    
                                    int resultInt = WsUtil.reLogin();
                                    Message msgMessage = handler.obtainMessage();
                                    msgMessage.what = MessageInfo.SEARCH_LOGIN;
                                    msgMessage.obj = resultInt;
                                    handler.sendMessage(msgMessage);
                                }
                            }.start();
                        }
                        
                        @Override
                        public void cancelCallback() {
                        
                        }
                    });
                }else {
                    Toast.makeText(this, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            
        } catch (Exception e) {
        }
        
    }
    
    private void parseTerminlistJson(JSONObject jsonObject) {
        try{
        // Terminal is normally an array under TerminalAll; getJSONArray throws when it is a single
        // object, and control then moves to the fallback.
        JSONObject jsonData = jsonObject.getJSONObject("TerminalAll");
        JSONArray jsonArray = jsonData.getJSONArray("Terminal");
        
            for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            parseTerminalMode(json);
            }
        }catch(Exception e){
            // 只有一个终端时 Terminal 是对象而不是数组
            JSONObject jsonTerminalAll ;
            try {
                // The fallback reads Terminal as one object, as happens with exactly one match; if
                // that also fails, the list stays empty while the no-result message is hidden.
                jsonTerminalAll = jsonObject.getJSONObject("TerminalAll");
                JSONObject jsonTerminal = jsonTerminalAll.getJSONObject("Terminal");
                parseTerminalMode(jsonTerminal);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * 解析单个终端信息并加入列表
     * 
     * @param json
     */
    private void parseTerminalMode(JSONObject json) {
        try {
            // optString returns an empty string for an absent key, so a device with missing fields
            // is still added, with empty values.
            Terminal terminal = new Terminal();
            terminal.setDevID(json.optString("DevID"));
            terminal.setDevName(json.optString("DevName"));
            terminal.setOnlineFlag(json.optString("OnlineFlag"));
            // Devices are appended in response order, which is the order the list shows.
            list.add(terminal);
        } catch (Exception s) {
        
        }
    }
}
