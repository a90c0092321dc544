/*
 * Lets the user pick weekdays and a start and end time, checks the new alarm policy against the
 * policies passed in through the intent, then submits each accepted policy to the setAlarmPolicyHX
 * web service one call at a time. A submit click resets per-submission state and builds
 * policeTotal. A same-day range goes through refreshDadaOne, and a range that crosses midnight is
 * split into two pieces by refreshDadaTwo. Entries that overlap an existing range are dropped, as
 * is any weekday that would exceed four policies, and the remaining requests are chained through
 * the SoapTask callbacks. Per-weekday messages collect in info, which is shown in one dialog when
 * the chain ends.
 */
package com.ralviria.qqy.ui;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.AlarmPolicy;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.TimeUtil;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * onSuccess and onFailed, the SoapTaskListener callbacks, are what advance the request chain
 * started in addPolice.
 */
public class AddAlarmPolicyActivity extends BasicActivity implements View.OnClickListener,SoapTaskListener{
	
	private ImageButton btn_back,btn_startTime,btn_endTime;
	private Button btn_addPolice;
	private TextView txt_startTime,txt_endTime;
	private RelativeLayout rl_one,rl_two,rl_three,rl_four,rl_five,rl_six,rl_seven;
	private CheckBox check_one,check_two,check_three,check_four,check_five,check_six,check_seven;
	private Terminal terminal;
	private AddAlarmPolicyActivity mActivity;
	private Handler handler;
	private SoapTask task;
	private TimePickerDialog timePickerDialog;
	private final int SETALARMPOLICYHX=0;
	private String startTime;
	private String endTime;
	/**
	 * checkTime and checkCover join today's date from sdf2 with an HH:mm value plus ":00" and
	 * parse the result with sdf, so only times of day are compared.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Index 0 holds week "1" and index 6 holds week "7"; initInfo adds these counts to addNum to
	 * enforce the limit of four per day.
	 */
	private int[] alarmPolicyNum;//检测已有安防策略数
	private ArrayList<AlarmPolicy> alarmTimesInWeek;//检测已有的安防策略详情(种数：星期几+起始时间+结束时间)
	/**
	 * New policies per weekday in this submission, with the same indexing as alarmPolicyNum; it is
	 * reset on each add click.
	 */
	private int[] addNum={0,0,0,0,0,0,0};//检测添加安防策略数
	/**
	 * Text shown in the result dialog; overlap and limit lines are added during validation, and
	 * per-week result lines are added as responses arrive.
	 */
	private String info="";
	/**
	 * item_cnt is the number of requests to send and item_loop is the index of the next one;
	 * setAlarmPolicyHX stops when the two meet.
	 */
	private int item_cnt;
	private int item_loop;
	/**
	 * Policy of the request in flight, read by onSuccess and onFailed to name its weekday.
	 */
	private AlarmPolicy alarmPolice;
	/**
	 * Index 0 is success, 1 is over the per-day limit, 2 is an overlap with an existing range and
	 * 3 is failure; entries 1 to 3 follow a weekday name.
	 */
	private String[] policeMsg={"安防定时策略添加成功！","的安防定时策略不能多于4条","的策略时间，与已设策略时间段重复，请重新设置","的策略添加失败"};
	/**
	 * Pieces built by refreshDadaTwo, checked for overlap only after all of them exist.
	 */
	private ArrayList<AlarmPolicy> policeTemp = new ArrayList<AlarmPolicy>();
	/**
	 * Entries that initInfo removes from policeTotal for exceeding the limit.
	 */
	private ArrayList<AlarmPolicy> tempList = new ArrayList<AlarmPolicy>();
	/**
	 * Policies to submit, in request order.
	 */
	private ArrayList<AlarmPolicy> policeTotal = new ArrayList<AlarmPolicy>();
	/**
	 * addHashMap holds weekdays that already have a result line, so later responses for the same
	 * day add nothing; map holds weekdays that got an overlap line in refreshDadaTwo, whose
	 * responses then add no line.
	 */
	private Map<String, Integer> addHashMap = new HashMap<String, Integer>();
	private Map<String, Integer> map = new HashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alarm_policy);
		initValue();
		initHandler();
		initView();
	}

	/**
	 * Reads the terminal and the existing-policy data from the launching intent; a missing extras
	 * bundle throws here.
	 */
	private void initValue() {
		mActivity = this;
		terminal = (Terminal) getIntent().getExtras().get("terminal");
		alarmPolicyNum = (int[]) getIntent().getExtras().get("alarmPolicyNum");
		alarmTimesInWeek = (ArrayList<AlarmPolicy>) getIntent().getExtras().get("alarmTimesInWeek");
	}

	private void initView() {
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		rl_one=(RelativeLayout) findViewById(R.id.rl_one);
		rl_two=(RelativeLayout) findViewById(R.id.rl_two);
		rl_three=(RelativeLayout) findViewById(R.id.rl_three);
		rl_four=(RelativeLayout) findViewById(R.id.rl_four);
		rl_five=(RelativeLayout) findViewById(R.id.rl_five);
		rl_six=(RelativeLayout) findViewById(R.id.rl_six);
		rl_seven=(RelativeLayout) findViewById(R.id.rl_seven);
		check_one=(CheckBox) findViewById(R.id.check_one);
		check_two=(CheckBox) findViewById(R.id.check_two);
		check_three=(CheckBox) findViewById(R.id.check_three);
		check_four=(CheckBox) findViewById(R.id.check_four);
		check_five=(CheckBox) findViewById(R.id.check_five);
		check_six=(CheckBox) findViewById(R.id.check_six);
		check_seven=(CheckBox) findViewById(R.id.check_seven);
		txt_startTime=(TextView) findViewById(R.id.txt_startTime);
		txt_endTime=(TextView) findViewById(R.id.txt_endTime);
		btn_startTime=(ImageButton) findViewById(R.id.btn_startTime);
		btn_endTime=(ImageButton) findViewById(R.id.btn_endTime);
		btn_addPolice=(Button) findViewById(R.id.btn_addPolice);
		
		btn_back.setOnClickListener(this);
		btn_startTime.setOnClickListener(this);
		btn_endTime.setOnClickListener(this);
		btn_addPolice.setOnClickListener(this);
		// Tapping a weekday row toggles its check box, so the row and the box act as one control.
		rl_one.setOnClickListener(this);
		rl_two.setOnClickListener(this);
		rl_three.setOnClickListener(this);
		rl_four.setOnClickListener(this);
		rl_five.setOnClickListener(this);
		rl_six.setOnClickListener(this);
		rl_seven.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.rl_one:
			check_one.toggle();
			break;
		case R.id.rl_two:
			check_two.toggle();
			break;
		case R.id.rl_three:
			check_three.toggle();
			break;
		case R.id.rl_four:
			check_four.toggle();
			break;
		case R.id.rl_five:
			check_five.toggle();
			break;
		case R.id.rl_six:
			check_six.toggle();
			break;
		case R.id.rl_seven:
			check_seven.toggle();
			break;
		case R.id.btn_startTime:
			showTimePickerDialog(true);
			break;
		case R.id.btn_endTime:
			showTimePickerDialog(false);
			break;
		// State is cleared before addPolice because refreshDadaOne, refreshDadaTwo and initInfo
		// only append to info, tempList and addNum, and the callbacks consult both maps.
		case R.id.btn_addPolice:
			//添加安防策略
			info = "";
			addHashMap.clear();
			map.clear();
			addNum = new int[]{0,0,0,0,0,0,0};
			tempList.clear();
			addPolice();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Sends the next entry of policeTotal. When item_loop has reached item_cnt, it hides the
	 * progress and shows info instead, closing the activity on confirm. Each onSuccess or onFailed
	 * calls back here, so requests go strictly one after another. With three entries, items 0, 1
	 * and 2 are sent and the fourth call shows the dialog.
	 */
	private void setAlarmPolicyHX(int times) {
		if(item_loop>=item_cnt){
			//提示设置成功失败
			CustomProgress.hideProgressDialog();
			ConfirmUtil.shortAlertSingle(mActivity, false,"提示", info, new AlertCallback(){

				@Override
				public void confirmCallback() {
					finish();
					overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
				}

				@Override
				public void cancelCallback() {
					
				}
				
			});
			return;
		}
		// The index advances before the request is sent, so the callback for this item continues
		// with the next one.
		alarmPolice = policeTotal.get(item_loop);
		item_loop++;
		JSONObject params;
		try {
			// Each parameter is wrapped as an object with a value and a type of "string", all
			// under setAlarmPolicyHXReq; AlarmType is always "0".
			params = new JSONObject();
			JSONObject paramAccount = new JSONObject();
			paramAccount.put("value", Windows.account);
			paramAccount.put("type", "string");
			JSONObject paramLoginSession = new JSONObject();
			paramLoginSession.put("value", Windows.loginSession);
			paramLoginSession.put("type", "string");
			JSONObject paramDevID = new JSONObject();
			paramDevID.put("value", terminal.getDevID());
			paramDevID.put("type", "string");
			JSONObject paramChannelNo = new JSONObject();
			paramChannelNo.put("value", terminal.getChannelNo());
			paramChannelNo.put("type", "string");
			JSONObject paramAlarmType = new JSONObject();
			paramAlarmType.put("value", "0");
			paramAlarmType.put("type", "string");
			JSONObject paramWeek = new JSONObject();
			paramWeek.put("value", alarmPolice.getWeek());
			paramWeek.put("type", "string");
			JSONObject paramStartTime = new JSONObject();
			paramStartTime.put("value", alarmPolice.getStartTime());
			paramStartTime.put("type", "string");
			JSONObject paramEndTime = new JSONObject();
			paramEndTime.put("value", alarmPolice.getEndTime());
			paramEndTime.put("type", "string");
			JSONObject innerparams = new JSONObject();
			innerparams.put("Account", paramAccount);
			innerparams.put("LoginSession", paramLoginSession);
			innerparams.put("DevID", paramDevID);
			innerparams.put("ChannelNo", paramChannelNo);
			innerparams.put("AlarmType", paramAlarmType);
			innerparams.put("Week", paramWeek);
			innerparams.put("StartTime", paramStartTime);
			innerparams.put("EndTime", paramEndTime);
			params.put("setAlarmPolicyHXReq", innerparams);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther,
					Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}

		// Cancels any earlier task before the reference is replaced.
		if (task != null)
			task.cancel(true);
		task = new SoapTask("setAlarmPolicyHX", AddAlarmPolicyActivity.this,
				times);
		task.execute("setAlarmPolicyHX", params.toString());
	}

	/**
	 * Records a failure line for the current weekday unless that day already has a result line or
	 * an overlap line, then continues the chain with the next entry.
	 */
	@Override
	public void onFailed(String exceptionMsg, String methodName, int times) {
		String m = getWeek(alarmPolice.getWeek()) + policeMsg[3] + "\n";
		if (!addHashMap.containsKey(alarmPolice.getWeek())) {
			if (!map.containsKey(alarmPolice.getWeek())) {
				info += m;
			}
			addHashMap.put(alarmPolice.getWeek(), 0);
		}
		setAlarmPolicyHX(0);
	}

	@Override
	public void onSuccess(JSONObject result, String methodName, int times) {
		// A Result of 0 counts as success and any other value is reported as a failure; a missing
		// or malformed body goes to onFailed, which still continues the chain.
		try {
			JSONObject resultBody = result.getJSONObject("Body");
			if (methodName.equals("setAlarmPolicyHX")) {
				int rlt = resultBody.getJSONObject("setAlarmPolicyHXRes")
						.getInt("Result");
				if (rlt == 0) {
					//成功
					String m = getWeek(alarmPolice.getWeek()) + policeMsg[0]+"\n";
					if(!addHashMap.containsKey(alarmPolice.getWeek())){
						if(!map.containsKey(alarmPolice.getWeek())){
							// Success lines go before earlier text, so they appear above failure
							// and overlap lines in the final dialog.
							info = m+info;
						}
						addHashMap.put(alarmPolice.getWeek(), 0);
					}
				}else{
					String m = getWeek(alarmPolice.getWeek()) + policeMsg[3]+"\n";
					if(!addHashMap.containsKey(alarmPolice.getWeek())){
						if(!map.containsKey(alarmPolice.getWeek())){
							info += m;
						}
						addHashMap.put(alarmPolice.getWeek(), 0);
					}
				}
				setAlarmPolicyHX(0);
			}
		} catch (Exception e) {
			onFailed(e.getMessage(), methodName, times);
			
		}
	}
	
	/**
	 * Builds one policy per checked weekday, with the chosen start and end on the same day. A
	 * policy is kept only if neither endpoint falls inside an existing range of that day and no
	 * existing range starts within it. Example: an existing Monday 09:00–10:00 and a new
	 * 08:00–11:00 pass both checkTime calls but fail checkCover, so Monday gets an overlap line
	 * and is not submitted.
	 */
	private void refreshDadaOne(){
		policeTotal.clear();
		//检测新加的策略是否重复
		if(check_one.isChecked()){
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("1");
			ap.setStartTime(startTime);
			ap.setEndTime(endTime);
			if(checkTime(startTime,"1") && checkTime(endTime,"1") && checkCover(startTime,endTime,"1")){
				policeTotal.add(ap);
				addNum[0]++;
			}else{
				info = info+"星期一"+policeMsg[2]+"\n";
			}
		}
		if(check_two.isChecked()){
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("2");
			ap.setStartTime(startTime);
			ap.setEndTime(endTime);
			if(checkTime(startTime,"2") && checkTime(endTime,"2") && checkCover(startTime,endTime,"2")){
				policeTotal.add(ap);
				addNum[1]++;
			}else{
				info = info+"星期二"+policeMsg[2]+"\n";
			}
		}
		if(check_three.isChecked()){
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("3");
			ap.setStartTime(startTime);
			ap.setEndTime(endTime);
			if(checkTime(startTime,"3") && checkTime(endTime,"3") && checkCover(startTime,endTime,"3")){
				policeTotal.add(ap);
				addNum[2]++;
			}else{
				info = info+"星期三"+policeMsg[2]+"\n";
			}
		}
		if(check_four.isChecked()){
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("4");
			ap.setStartTime(startTime);
			ap.setEndTime(endTime);
			if(checkTime(startTime,"4") && checkTime(endTime,"4") && checkCover(startTime,endTime,"4")){
				policeTotal.add(ap);
				addNum[3]++;
			}else{
				info = info+"星期四"+policeMsg[2]+"\n";
			}
		}
		if(check_five.isChecked()){
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("5");
			ap.setStartTime(startTime);
			ap.setEndTime(endTime);
			if(checkTime(startTime,"5") && checkTime(endTime,"5") && checkCover(startTime,endTime,"5")){
				policeTotal.add(ap);
				addNum[4]++;
			}else{
				info = info+"星期五"+policeMsg[2]+"\n";
			}
		}
		if(check_six.isChecked()){
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("6");
			ap.setStartTime(startTime);
			ap.setEndTime(endTime);
			if(checkTime(startTime,"6") && checkTime(endTime,"6") && checkCover(startTime,endTime,"6")){
				policeTotal.add(ap);
				addNum[5]++;
			}else{
				info = info+"星期六"+policeMsg[2]+"\n";
			}
		}
		if(check_seven.isChecked()){
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("7");
			ap.setStartTime(startTime);
			ap.setEndTime(endTime);
			if(checkTime(startTime,"7") && checkTime(endTime,"7") && checkCover(startTime,endTime,"7")){
				policeTotal.add(ap);
				addNum[6]++;
			}else{
				info = info+"星期日"+policeMsg[2]+"\n";
			}
		}
	}
	
	/**
	 * Splits each checked day into two pieces: that day from startTime to "24:00", and the next
	 * day from "00:00" to endTime. Sunday ("7") wraps to Monday ("1"), whose piece is inserted at
	 * the front. Example: Wednesday with 22:00 and 06:00 gives Wednesday 22:00–24:00 and Thursday
	 * 00:00–06:00. Adjacent checked days can give one day two pieces, and addNum counts both.
	 */
	private void refreshDadaTwo(){
		policeTotal.clear();
		policeTemp.clear();
		if (check_one.isChecked()) {
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("1");
			ap.setStartTime(startTime);
			ap.setEndTime("24:00");
			policeTotal.add(ap);
			policeTemp.add(ap);
			addNum[0]++;
			AlarmPolicy ap2 = new AlarmPolicy();
			ap2.setWeek("2");
			ap2.setStartTime("00:00");
			ap2.setEndTime(endTime);
			policeTotal.add(ap2);
			policeTemp.add(ap2);
			addNum[1]++;
		}
		if (check_two.isChecked()) {
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("2");
			ap.setStartTime(startTime);
			ap.setEndTime("24:00");
			policeTotal.add(ap);
			policeTemp.add(ap);
			addNum[1]++;
			AlarmPolicy ap2 = new AlarmPolicy();
			ap2.setWeek("3");
			ap2.setStartTime("00:00");
			ap2.setEndTime(endTime);
			policeTotal.add(ap2);
			policeTemp.add(ap2);
			addNum[2]++;
		}
		if (check_three.isChecked()) {
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("3");
			ap.setStartTime(startTime);
			ap.setEndTime("24:00");
			policeTotal.add(ap);
			policeTemp.add(ap);
			addNum[2]++;
			AlarmPolicy ap2 = new AlarmPolicy();
			ap2.setWeek("4");
			ap2.setStartTime("00:00");
			ap2.setEndTime(endTime);
			policeTotal.add(ap2);
			policeTemp.add(ap2);
			addNum[3]++;
		}
		if (check_four.isChecked()) {
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("4");
			ap.setStartTime(startTime);
			ap.setEndTime("24:00");
			policeTotal.add(ap);
			policeTemp.add(ap);
			addNum[3]++;
			AlarmPolicy ap2 = new AlarmPolicy();
			ap2.setWeek("5");
			ap2.setStartTime("00:00");
			ap2.setEndTime(endTime);
			policeTotal.add(ap2);
			policeTemp.add(ap2);
			addNum[4]++;
		}
		if (check_five.isChecked()) {
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("5");
			ap.setStartTime(startTime);
			ap.setEndTime("24:00");
			policeTotal.add(ap);
			policeTemp.add(ap);
			addNum[4]++;
			AlarmPolicy ap2 = new AlarmPolicy();
			ap2.setWeek("6");
			ap2.setStartTime("00:00");
			ap2.setEndTime(endTime);
			policeTotal.add(ap2);
			policeTemp.add(ap2);
			addNum[5]++;
		}
		if (check_six.isChecked()) {
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("6");
			ap.setStartTime(startTime);
			ap.setEndTime("24:00");
			policeTotal.add(ap);
			policeTemp.add(ap);
			addNum[5]++;
			AlarmPolicy ap2 = new AlarmPolicy();
			ap2.setWeek("7");
			ap2.setStartTime("00:00");
			ap2.setEndTime(endTime);
			policeTotal.add(ap2);
			policeTemp.add(ap2);
			addNum[6]++;
		}
		if (check_seven.isChecked()) {
			AlarmPolicy ap = new AlarmPolicy();
			ap.setWeek("7");
			ap.setStartTime(startTime);
			ap.setEndTime("24:00");
			policeTotal.add(ap);
			policeTemp.add(ap);
			addNum[6]++;
			AlarmPolicy ap2 = new AlarmPolicy();
			ap2.setWeek("1");
			ap2.setStartTime("00:00");
			ap2.setEndTime(endTime);
			policeTotal.add(0,ap2);
			policeTemp.add(ap2);
			addNum[0]++;
		}
		//policeTemp里面存放的是拆分跨天策略
		//检测拆分后的策略是否和已有的重复
		map.clear();
		for(int i=0;i<policeTemp.size();i++){
			AlarmPolicy ap = policeTemp.get(i);
			startTime = ap.getStartTime();
			endTime = ap.getEndTime();
			String week = ap.getWeek();
			boolean st = checkTime(startTime, week);
			boolean et = checkTime(endTime, week);
			if(!st || !et || !checkCover(startTime, endTime, week)){
				if(!map.containsKey(week)){
					info = info+getWeek(week)+policeMsg[2]+"\n";
					map.put(week, 0);
				}
				policeTotal.remove(ap);
				addNum[Integer.parseInt(week)-1]--;
			}
		}
	}
	
	/**
	 * Returns false when time et lies inside an existing range of the same weekday, with both ends
	 * inclusive. With Monday 08:00–12:00, times of 10:00 and 12:00 give false and 13:00 gives
	 * true. An empty list gives true, and so does any exception inside the try, including one from
	 * a null list.
	 */
	public boolean checkTime(String et,String week){
		boolean isOk = true;
		try {
			if(alarmTimesInWeek.size()==0){
				return isOk;
			}
			String theDay = sdf2.format(new Date());
			String etime = theDay+" "+et+":00";
			for(int i=0;i<alarmTimesInWeek.size();i++){
				AlarmPolicy ap = alarmTimesInWeek.get(i);
				String st2 = ap.getStartTime();
				String et2 = ap.getEndTime();
				String week2 = ap.getWeek();
				st2 = theDay+" "+st2+":00";
				et2 = theDay+" "+et2+":00";
				if(week2.equals(week)){
					// Under SimpleDateFormat's default lenient parsing, "24:00" becomes midnight
					// of the next day, so it sorts after every time of the same date.
					if(!sdf.parse(etime).before(sdf.parse(st2))&& !sdf.parse(etime).after(sdf.parse(et2))){
						isOk = false;
						break;
					}
				}
			}
			return isOk;
		} catch (Exception e) {
			return isOk;
		}
	}
	
	/**
	 * Returns false when an existing range of the same weekday starts within st to et, inclusive.
	 * This catches a new range that contains an existing one, which checkTime on the two endpoints
	 * does not detect. Parse errors return true.
	 */
	private boolean checkCover(String st, String et, String week){
		try {
			String theDay = sdf2.format(new Date());
			Date s = sdf.parse(theDay+" "+st+":00");
			Date e = sdf.parse(theDay+" "+et+":00");
			for(int i=0;i<alarmTimesInWeek.size();i++){
				AlarmPolicy ap = alarmTimesInWeek.get(i);
				if(ap.getWeek().equals(week)){
					Date s2 = sdf.parse(theDay+" "+ap.getStartTime()+":00");
					if(!s2.before(s) && !s2.after(e)){
						return false;
					}
				}
			}
			return true;
		} catch (Exception ex) {
			return true;
		}
	}
	
	/**
	 * For each weekday where new plus existing policies exceed four, adds a limit line and removes
	 * all of that day's new entries, not only the excess. Example: Monday with 3 existing and 2
	 * new pieces gives 5, so both Monday pieces are dropped; 3 existing and 1 new gives 4, and
	 * that one is kept.
	 */
	private void initInfo(){
		//检测新加的策略是否超过4个
		for(int i=0;i<addNum.length;i++){
			if(addNum[i]>0){
				// alarmPolicyNum is read at indexes 0 to 6, one for each weekday.
				if(addNum[i]+alarmPolicyNum[i]>4){
					info = info+getWeek(""+(i+1))+policeMsg[1]+"\n";
					for(int j=0;j<policeTotal.size();j++){
						if(policeTotal.get(j).getWeek().equals(""+(i+1))){
							tempList.add(policeTotal.get(j));
						}
					}
				}
			}
		}
		//总集合去掉超出数量的
		for(int i=0;i<tempList.size();i++){
			policeTotal.remove(tempList.get(i));
		}
	}
	
	/**
	 * Validates the selection, then takes the same-day path when TimeUtil.checkStartTimeEndtime
	 * returns true. When it returns false, it asks whether to split into a cross-day policy. Both
	 * paths end in the same limit filter, empty check and request chain.
	 */
	private void addPolice(){
		
		if(!check_one.isChecked() && !check_two.isChecked() && !check_three.isChecked()
				&& !check_four.isChecked() && !check_five.isChecked() && !check_six.isChecked()
				&& !check_seven.isChecked()){
			showToast("请选择星期", Toast.LENGTH_SHORT);
			return;
		}
		startTime = txt_startTime.getText().toString().trim();
		endTime = txt_endTime.getText().toString().trim();
		// The time views are filled in HH:mm form by showTimePickerDialog; an empty value stops
		// here with a prompt.
		if(startTime.equals("")){
			showToast("请选择开始时间", Toast.LENGTH_SHORT);
			return;
		}
		if(endTime.equals("")){
			showToast("请选择结束时间", Toast.LENGTH_SHORT);
			return;
		}
		
		boolean isSE = TimeUtil.checkStartTimeEndtime(startTime, endTime);
		if(isSE){
			refreshDadaOne();
			initInfo();
			// If nothing is left after filtering, only the collected overlap and limit lines are
			// shown, with no request sent and the screen left open.
			if(policeTotal.size()==0){
				ConfirmUtil.shortAlertSingle(mActivity, false,"提示", info, new AlertCallback(){

					@Override
					public void confirmCallback() {
					
					}

					@Override
					public void cancelCallback() {
						
					}
					
				});
				return;
			}
			// item_cnt is read after initInfo, so the chain sends exactly the filtered entries.
			item_cnt = policeTotal.size();
			item_loop = 0;
			//正在加载
			CustomProgress.show(mActivity, "正在加载", false, null);
			setAlarmPolicyHX(0);
		}else{
			ConfirmUtil.shortAlert(mActivity,false, "温馨提示", "开始时间大于等于结束时间，是否需要拆分成跨天策略？", new AlertCallback() {

				@Override
				public void confirmCallback() {
					// Runs only after the user confirms the split; cancelling sends nothing and
					// leaves the form as it was.
					refreshDadaTwo();
					initInfo();
					if(policeTotal.size()==0){
						ConfirmUtil.shortAlertSingle(mActivity, false,"提示", info, new AlertCallback(){

							@Override
							public void confirmCallback() {
							
							}

							@Override
							public void cancelCallback() {
								
							}
							
						});
						return;
					}
					item_cnt = policeTotal.size();
					item_loop = 0;
					//正在加载
					CustomProgress.show(mActivity, "正在加载", false, null);
					setAlarmPolicyHX(0);
				}

				@Override
				public void cancelCallback() {

				}
			});
		}
	}

	/**
	 * Turns a weekday code from "1" to "7" into its Monday-to-Sunday name for messages; other
	 * numbers give an empty string, and non-numeric text throws NumberFormatException.
	 */
	private String getWeek(String w) {
		String week="";
		int w2 = Integer.parseInt(w);
		switch (w2) {
		case 1:
			week="星期一";
			break;
		case 2:
			week="星期二";
			break;
		case 3:
			week="星期三";
			break;
		case 4:
			week="星期四";
			break;
		case 5:
			week="星期五";
			break;
		case 6:
			week="星期六";
			break;
		case 7:
			week="星期日";
			break;
		default:
			break;
		}
		return week;
	}
	
	/**
	 * 时间控件
	 * 
	 * @param isStartTime
	 */
	private void showTimePickerDialog(final boolean isStartTime) {
		// Formats the chosen time as zero-padded 24-hour HH:mm; for example, 7 and 5 become
		// "07:05", the form that checkTime and checkCover extend with ":00" and parse.
		TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour="";
				String min="";
				if(hourOfDay<10){
					hour = "0"+hourOfDay;
				}else{
					hour = ""+hourOfDay;
				}
				if(minute<10){
					min = "0"+minute;
				}else{
					min = ""+minute;
				}
				if(isStartTime){
					txt_startTime.setText(hour+":"+min);
				}else{
					txt_endTime.setText(hour+":"+min);
				}
				timePickerDialog.dismiss();
			}
		};
		// The dialog opens at the current local time in 24-hour mode.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		timePickerDialog = new TimePickerDialog(mActivity, otsl,
				hourOfDay, minute, true);
		timePickerDialog.show();
	}

	/**
	 * Handles the background re-login result on the main thread: 0 shows a success toast, and
	 * anything else shows a failure toast and opens LoginActivity.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageInfo.ADDALARMPOLICE_LOGIN:
					CustomProgress.hideProgressDialog();
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(mActivity, LoginActivity.class);
						startActivity(intent);
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	@Override
	public void onBackPressed() {
		// The progress dialog is hidden here as well, since setAlarmPolicyHX hides it only when
		// the chain ends or fails to build a request.
		CustomProgress.hideProgressDialog();
		if (task != null) {
			task.cancel(true);
		}
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	
	/**
	 * On confirm, runs WsUtil.reLogin on a new thread and posts its int result to handler as
	 * ADDALARMPOLICE_LOGIN, so the UI update happens on the main thread.
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！",
				new AlertCallback() {

					@Override
					public void confirmCallback() {
						CustomProgress.show(mActivity, "正在登录", false, null);
						new Thread() {
							@Override
							public void run() {
								super.run();
								int result = WsUtil.reLogin();
								Message msg = handler.obtainMessage();
								msg.what = MessageInfo.ADDALARMPOLICE_LOGIN;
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_alarm_policy, menu);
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
}
