/*
 * Builds SOAP requests for a set of mobile web-service operations and turns the XML replies into
 * plain return values. Each operation method packs its arguments into nested JSONObjects of {name:
 * {"type", "value"}} entries under one request-element key. It hands that tree to callWs, which
 * converts it into ksoap2 SoapObjects, posts it and parses the raw response dump into a map
 * through XmlUtils. The operation methods then walk Body, the operation's response element and
 * Result, and map them to an int, a ShareEntity or a Handler message. reLogin reads its
 * credentials from static fields of Windows and writes the new session back into them. The
 * wrappers turn exceptions from request and response handling into -1, null or an empty message.
 */
package com.ralviria.qqy.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.model.ShareEntity;
import com.ralviria.qqy.model.Windows;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 接口拼装类
 * 
 */
public class WsUtil {
	
	/**
	 * 接口调用转换
	 * @param wsUrl
	 * @param wsNameSpace
	 * @param wsMethodName
	 * @param version
	 * @param wsParams
	 * @param nameSpace SOAP action
	 * @return
	 * @throws Exception
	 */
	public static Map<String,Object> callWs(String wsUrl,String wsNameSpace,String wsMethodName,int version,JSONObject wsParams,String nameSpace) throws Exception{
		HttpTransportSE ht = new HttpTransportSE(wsUrl,WebserviceURL.TimeOut);				 
		// version is the ksoap2 envelope version; every caller in this class passes 110.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(version);
		SoapObject so = null;
		// wsParams must have the shape {requestElement: {param: {"type": t, "value": v}}}, where a
		// param may instead hold one further level of typed entries. With null params, an empty
		// request named wsMethodName in wsNameSpace is sent instead.
		if(wsParams != null){
			// Only the first key is read, and it becomes the request element's name. wsNameSpace
			// and wsMethodName are not used on this path, and the element always gets the fixed
			// service namespace; each caller here passes exactly one key.
			String mName = wsParams.keys().next();
			JSONObject reqObj = wsParams.getJSONObject(mName);
			so = new SoapObject("http://ws.example/ns1MobileServices/", mName); 
			
			// Properties are appended to the SOAP element in the order JSONObject.keys() yields
			// them.
			Iterator<String> keyIt = reqObj.keys();
			while(keyIt.hasNext()){
				String pName = keyIt.next();
				JSONObject param = reqObj.getJSONObject(pName);
				PropertyInfo propertyInfo = null;
				String pType = null;
				try{
					propertyInfo = new PropertyInfo();
					propertyInfo.setNamespace("http://ws.example/ns1MobileServices/");
					propertyInfo.setName(pName);
					// getString throws when the entry has no "type" key. That exception routes a
					// nested object into the catch branch before addProperty has run, so no
					// half-built property is added.
					pType = param.getString("type");
					// Type names match case-insensitively, so "String" and "STRING" both select
					// STRING_CLASS. The value is always read as a string and then converted; for
					// example, {"type":"int","value":"42"} adds Integer 42. A type outside these
					// four still adds the property, with only its name and namespace set.
					if(pType.toLowerCase().equals("string")){
						propertyInfo.setType(PropertyInfo.STRING_CLASS);
						propertyInfo.setValue(param.getString("value"));
					}else if(pType.toLowerCase().equals("int")){
						propertyInfo.setType(PropertyInfo.INTEGER_CLASS);
						// A value that is not a valid integer throws NumberFormatException, which
						// also lands in the catch branch. That branch then fails reading "type" as
						// an object, and the exception leaves callWs.
						propertyInfo.setValue(Integer.valueOf(param.getString("value")));
					}else if(pType.toLowerCase().equals("boolean")){
						propertyInfo.setType(PropertyInfo.BOOLEAN_CLASS);
						// Boolean.valueOf never throws: anything other than a case-insensitive
						// "true" becomes false.
						propertyInfo.setValue(Boolean.valueOf(param.getString("value")));
					}else if(pType.toLowerCase().equals("long")){
						propertyInfo.setType(PropertyInfo.LONG_CLASS);
						propertyInfo.setValue(Long.valueOf(param.getString("value")));
					}
					so.addProperty(propertyInfo);
				}catch(Exception e){
					// the parameter is a nested object of typed values
					Iterator<String> keys = param.keys();
					// Each nested entry becomes a child property of a SoapObject named after the
					// outer parameter. An exception thrown in this branch is not caught inside
					// callWs and reaches the caller.
					SoapObject sobj = new SoapObject("http://ws.example/ns1MobileServices/", pName);
					while(keys.hasNext()){
						String key = keys.next();
						JSONObject obj = param.getJSONObject(key);
						PropertyInfo propertyInfo1 = new PropertyInfo();
						propertyInfo1.setNamespace("http://ws.example/ns1MobileServices/");
						propertyInfo1.setName(key);
						pType = obj.getString("type");
						// Same conversion as the flat case. Nesting goes one level deep only,
						// since each entry here must itself be a {type, value} object.
						if(pType.toLowerCase().equals("string")){
							propertyInfo1.setType(PropertyInfo.STRING_CLASS);
							propertyInfo1.setValue(obj.getString("value"));
						}else if(pType.toLowerCase().equals("int")){
							propertyInfo1.setType(PropertyInfo.INTEGER_CLASS);
							propertyInfo1.setValue(Integer.valueOf(obj.getString("value")));
						}else if(pType.toLowerCase().equals("boolean")){
							propertyInfo1.setType(PropertyInfo.BOOLEAN_CLASS);
							propertyInfo1.setValue(Boolean.valueOf(obj.getString("value")));
						}else if(pType.toLowerCase().equals("long")){
							propertyInfo1.setType(PropertyInfo.LONG_CLASS);
							propertyInfo1.setValue(Long.valueOf(obj.getString("value")));
						}
						sobj.addProperty(propertyInfo1);
					}
					// The child object is attached where its parameter key appeared among its
					// siblings.
					so.addSoapObject(sobj);
				}				
			}
		}else{
			so = new SoapObject(wsNameSpace, wsMethodName);
		}
		envelope.bodyOut = so;        
		
		envelope.setOutputSoapObject(so);
		// dotNet false keeps ksoap2's standard, non-.NET encoding of the request.
		envelope.dotNet = false;
		

		// debug must stay on: HttpTransportSE fills responseDump only in debug mode, and the XML
		// parsed below is read from that dump, not from the parsed envelope.
		ht.debug = true;		
		
		try {
			// nameSpace is sent as the SOAPAction; every caller in this class passes an empty
			// string.
			ht.call(nameSpace, envelope);
			// getResponse throws a SoapFault when the body holds a fault, and the catch below
			// turns that into null. A null response also falls through to null.
			if(envelope.getResponse() != null){
				String resultDomStr = ht.responseDump;
				// Newlines, carriage returns and tabs are stripped so formatting whitespace
				// between tags does not reach XmlUtils.Dom2Map; for example,
				// "<a>\n\t<b>1</b>\n</a>" becomes "<a><b>1</b></a>". The same characters inside
				// text values are removed too.
				resultDomStr = resultDomStr.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
				// Callers read the returned map by element name, starting from "Body".
				Map<String,Object> result = XmlUtils.Dom2Map(resultDomStr);
				return result;
			}
		} catch (Exception e) {
			
		}

		// Reached when the response is null or a transport, fault or parse exception was caught;
		// every caller treats null as failure.
		return null;
	}
	/**
	 * 重登
	 * @return
	 */
	public static int reLogin(){
		// Sends the stored account, password, version and product type as a userLoginHX request.
		// Returns 0 only when the server Result is 0; every other outcome returns -1.
		try {
        	JSONObject accountObj = new JSONObject();
            accountObj.put("value", Windows.account);
            accountObj.put("type", "string");
            JSONObject loginSessionObj = new JSONObject();
            loginSessionObj.put("value", Windows.password);
            loginSessionObj.put("type", "string");
            JSONObject sVersionObj = new JSONObject();
            sVersionObj.put("value", Windows.version);
            sVersionObj.put("type", "string");
            JSONObject ImsiObj = new JSONObject();
            // Imsi is always sent empty and ClientType always "1".
            ImsiObj.put("value", "");
            ImsiObj.put("type", "string");
            JSONObject ClientTypeObj = new JSONObject();
            ClientTypeObj.put("value", "1");
            ClientTypeObj.put("type", "string");
            JSONObject ProductTypeObj = new JSONObject();
            ProductTypeObj.put("value", Windows.productType);
            ProductTypeObj.put("type", "string");
            
            JSONObject getTeledt_SuperiorLoginReq = new JSONObject();
            getTeledt_SuperiorLoginReq.put("Account", accountObj);
            getTeledt_SuperiorLoginReq.put("Password", loginSessionObj);
            getTeledt_SuperiorLoginReq.put("Version", sVersionObj);
            getTeledt_SuperiorLoginReq.put("Imsi", ImsiObj);
            getTeledt_SuperiorLoginReq.put("ClientType", ClientTypeObj);
            getTeledt_SuperiorLoginReq.put("ProductType", ProductTypeObj);
            
            JSONObject params = new JSONObject();
            // The outer key names the request element, which callWs uses as the SOAP element name.
            params.put("userLoginHXReq", getTeledt_SuperiorLoginReq);
            Map<String,Object> rtnMapsec = callWs(WebserviceURL.serviceURL,
					"http://ws.example/ns1MobileServices/", "userLoginHX",
					110, params, "");
            if(rtnMapsec != null){
            	// A reply missing Body, userLoginHXRes or Result throws a NullPointerException
            	// here, which the catch turns into -1.
            	Map<String,Object> mTemp2 = (Map<String,Object>)rtnMapsec.get("Body");
            	Map<String,Object> rtnMapsec1 = (Map<String,Object>) mTemp2
				.get("userLoginHXRes");
            	Integer sessions = Integer.valueOf(rtnMapsec1.get("Result").toString());
            	// Fields are assigned in order. If a later key such as Mobile is missing, the
            	// exception leaves loginSession already replaced, while the method still returns
            	// -1.
            	if(sessions == 0){
					Windows.loginSession = rtnMapsec1.get("LoginSession").toString();
					// A successful relogin also sets modPasswordFlag to 0 and directionalFlowFlag
					// to "1", whatever the reply holds.
					Windows.modPasswordFlag = 0;
					Windows.mobile = rtnMapsec1.get("Mobile").toString();
					Windows.userType = rtnMapsec1.get("UserType").toString();
					Windows.directionalFlowFlag = "1";
					
					
					Windows.voiceBaseUrl = rtnMapsec1.get("VoiceBaseUrl").toString();
					return 0;
				}
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;  
	}
	/**
	 * @param account   用户帐号
	 * @param loginSession  登录session
	 * @param deviceId	设备id
	 * @param deviceKey	设备key
	 * @param handler	UI线程handler
	 */
	public static void regDev(String account , String loginSession , String deviceId,String deviceKey,Handler handler){
		
		// rsMessage stays empty when the call returns null or anything throws, so the handler
		// always receives a String, possibly empty.
		String rsMessage = "";
		try{
			//组装WEB SERVICE接口消息体
			JSONObject reqParam1 = new JSONObject();
			reqParam1.put("value", account);
			reqParam1.put("type", "string");
			JSONObject reqParam2 = new JSONObject();
			reqParam2.put("value", loginSession);
			reqParam2.put("type", "string");	
			JSONObject reqParam3 = new JSONObject();
			reqParam3.put("value", deviceId);
			reqParam3.put("type", "string");
			JSONObject reqParam4 = new JSONObject();
			reqParam4.put("value", deviceKey);
			reqParam4.put("type", "string");	
			JSONObject addDevReq = new JSONObject();
			addDevReq.put("Account", reqParam1);
			addDevReq.put("LoginSession", reqParam2);
			addDevReq.put("DevID", reqParam3);
			addDevReq.put("DevKey", reqParam4);		
						
			//调用接口			
			JSONObject params = new JSONObject();
			params.put("addDevReq", addDevReq);
			Log.d("regDev", "1");
			// The web-service call runs on the calling thread; only its outcome is passed to the
			// handler.
			Map<String,Object> rtnMapsec = callWs(WebserviceURL.serviceURL,
					"http://ws.example/ns1MobileServices/", "addDev",
					110, params, "");
			if(rtnMapsec != null){
				Map<String,Object> mTemp2 = (Map<String,Object>)rtnMapsec.get("Body");
				Map<String,Object> rtnMapsec1 = (Map<String,Object>) mTemp2
				.get("addDevRes");
				Integer sessions = Integer.valueOf(rtnMapsec1.get("Result").toString());
				String ApFlag = "";
				// ApFlag is optional; when it is absent it stays empty and the 99 rewrite below
				// never applies.
				if(rtnMapsec1.get("ApFlag") != null){
					ApFlag = String.valueOf(rtnMapsec1.get("ApFlag").toString());
				}
				// Code 99 is produced locally, not by the server: with ApFlag "N", either Result 0
				// or Result 6 with BindAccount equal to account becomes 99. For example, ApFlag
				// "N", Result 6 and a matching BindAccount send "99"; the same reply with a
				// different BindAccount sends "6,<BindAccount>".
				if(ApFlag.equals("N") && (sessions==0 || (sessions==6 && account.equals(String.valueOf(rtnMapsec1.get("BindAccount")))))){
					sessions = 99;
				}
				// Only code 6 carries the bound account after a comma. If BindAccount is absent,
				// the exception leaves rsMessage empty.
				if(sessions == 6){					
					rsMessage = sessions+","+rtnMapsec1.get("BindAccount").toString();
				}else{
					rsMessage = sessions+"";
				}
			}
		}catch(Exception e){
			Log.d("regDev", "11");
			e.printStackTrace();
		}
		// The message is built after the try block, so the handler receives what 12301 on success
		// and failure alike; a null handler throws here.
		Message msg = new Message();
		msg.what = 12301;
		msg.obj = rsMessage;
		handler.sendMessage(msg);
	}
	/**
	 * 查询设备状态
	 * @param deviceId	设备id
	 */
	public static int getDeviceStatus(String deviceId){
		// Returns the server Result unchanged. -1 means no reply or an exception, and cannot be
		// told apart from a server Result of -1.
		try {
        	JSONObject devIDObj1 = new JSONObject();
            devIDObj1.put("value", deviceId);
            devIDObj1.put("type", "string");
                                    
            
            JSONObject getTeledt_SuperiorLoginReq = new JSONObject();
            getTeledt_SuperiorLoginReq.put("DevID", devIDObj1);
                        
            
            JSONObject params = new JSONObject();
            params.put("getDeviceStatusReq", getTeledt_SuperiorLoginReq);
            Map<String,Object> rtnMapsec = callWs(WebserviceURL.serviceURL,
            			"http://ws.example/ns1MobileServices/", "getDeviceStatus",
					110, params, "");
            if(rtnMapsec != null){
				Map<String,Object> mTemp2 = (Map<String,Object>)rtnMapsec.get("Body");
				Map<String,Object> rtnMapsec1 = (Map<String,Object>) mTemp2
				.get("getDeviceStatusRes");
				Integer sessions = Integer.valueOf(rtnMapsec1.get("Result").toString());
				return sessions;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Masks the middle of ss: half the length, rounded down, becomes asterisks after a prefix of
	 * (length+1)/4 characters. For example, "13812345678" (11 chars) keeps 12/4=3 chars "138",
	 * adds 5 stars and keeps from index 8 "678", giving "138*****678".
	 */
	public static String setPassName(String ss){
		StringBuffer tt = new StringBuffer();
		int aa = ss.length()/2;
		// Prefix plus star count never exceeds the length, so the substring bounds stay valid. An
		// empty string returns "", a one-character string is unchanged, "ab" becomes "*b", and
		// null throws.
		tt.append(ss.substring(0, (ss.length()+1)/4));
		for(int i=0;i<aa;i++){
			tt.append("*");
		}
		tt.append(ss.substring((ss.length()+1)/4+aa,ss.length()));
		return tt.toString();
		
	}
	/**
	 * 查询分享
	 * @param account 用户帐号
	 * @param loginSession 登录session
	 * @param deviceId 设备id
	 */
	public static ShareEntity queryShare(String account,String loginSession,String deviceId){
		// Queries the share log for deviceId, with ChannelNo "0", Status "1" and ShareSource "5"
		// fixed.
		try {
        	JSONObject accountObj = new JSONObject();
            accountObj.put("value",account);
            accountObj.put("type", "string");
            
            JSONObject loginSessionObj = new JSONObject();
            loginSessionObj.put("value",loginSession);
            loginSessionObj.put("type", "string");
            
            JSONObject devIDObj = new JSONObject();
            devIDObj.put("value",deviceId);
            devIDObj.put("type", "string");

            JSONObject channelNosObj = new JSONObject();
            channelNosObj.put("value","0");
            channelNosObj.put("type", "string");
            
            JSONObject statusObj = new JSONObject();
            statusObj.put("value","1");
            statusObj.put("type", "string");
            
            JSONObject shareSourceObj = new JSONObject();
            shareSourceObj.put("value","5");
            shareSourceObj.put("type", "string");
            
        
        
            
            JSONObject getTeledt_SuperiorLoginReq = new JSONObject();
            getTeledt_SuperiorLoginReq.put("Account", accountObj);
            getTeledt_SuperiorLoginReq.put("LoginSession", loginSessionObj);
            getTeledt_SuperiorLoginReq.put("DevID", devIDObj);
            getTeledt_SuperiorLoginReq.put("ChannelNo", channelNosObj);
            getTeledt_SuperiorLoginReq.put("Status", statusObj);
            getTeledt_SuperiorLoginReq.put("ShareSource",shareSourceObj);
            
            JSONObject params = new JSONObject();
            params.put("queryTransferShareLogsReq", getTeledt_SuperiorLoginReq);
            Map<String,Object> rtnMapsec = callWs(WebserviceURL.serviceURL,
					"http://ws.example/ns1MobileServices/", "queryTransferShareLogs",
					110, params, "");
            
            if(rtnMapsec != null){
            	Map<String, Object> mTemp2 = (Map<String, Object>) rtnMapsec.get("Body");
				Map<String, Object> rtnMapsec1 = (Map<String, Object>) mTemp2.get("queryTransferShareLogsRes");
				Integer result = Integer.valueOf(rtnMapsec1.get("Result").toString());
				// TotalRecordNum is parsed before Result is checked. A reply lacking it therefore
				// ends in the catch and returns null, even for Result 2 or 11.
				Integer totalRecordNum = Integer.valueOf(rtnMapsec1.get("TotalRecordNum").toString());
				Log.e("queryShare", "res:"+result);
				Log.e("queryShare", "totalRecordNum:"+totalRecordNum);
				// Result 0 with one record yields a filled entity, and Result 0 with zero records
				// an empty entity with TotalRecordNum 0. Result 2 or 11 yields an entity carrying
				// only the result. Result 0 with any other record count, and every other result,
				// fall through to null.
				if(result == 0){
					
					Map<String, Object> rtnMapsec2 = null;
					ShareEntity shareEntity = null;
					
					if(totalRecordNum == 1){
						Map<String, Object> rtnMapsec3 = (Map<String, Object>) rtnMapsec1.get("TransferShareLogList");
						try{
							// If TransferShareLogList is missing or its TransferShareLog is not a
							// Map, this throws and null is returned at once.
							rtnMapsec2 = (Map<String,Object>) rtnMapsec3.get("TransferShareLog");
							
						}catch(Exception e){
							return null;
						}						
						// getShareEntivity returns null when any expected field is missing, so a
						// one-record reply can still give null.
						shareEntity = getShareEntivity(rtnMapsec2);
						return shareEntity;
					}else if(totalRecordNum == 0){
						Log.e("queryShare", "tttt");
						shareEntity = new ShareEntity();
						shareEntity.setTotalRecordNum(0);
						shareEntity.setResult(result);
						return shareEntity;
					}
				}else if(result == 2 || result == 11){
					ShareEntity shareEntity = new ShareEntity();
					shareEntity.setResult(result);
					return shareEntity;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Copies seven reply fields into a new ShareEntity marked as one record with result 0. A null
	 * map gives null, and so does any missing key, since toString on a missing value throws.
	 */
	public static ShareEntity getShareEntivity(Map<String, Object> rtnMaplic1){
		
		ShareEntity shareEntity = null;
		if(rtnMaplic1 != null){
			try {
				shareEntity = new ShareEntity();
				shareEntity.setStartTime(rtnMaplic1.get("StartTime").toString());
				shareEntity.setEndTime(rtnMaplic1.get("EndTime").toString());
				shareEntity.setShareUrl(rtnMaplic1.get("ShareUrl").toString());
				// The reply key is "FullshareUrl" with a lowercase s, the same key saveShare
				// reads.
				shareEntity.setFullShareUrl(rtnMaplic1.get("FullshareUrl").toString());
				shareEntity.setTitle(rtnMaplic1.get("Title").toString());
				shareEntity.setSummary(rtnMaplic1.get("Summary").toString());
				shareEntity.setAddress(rtnMaplic1.get("Address").toString());
				shareEntity.setTotalRecordNum(1);
				shareEntity.setResult(0);
			}catch(Exception e){
				shareEntity = null;
			}
		}
			return shareEntity;
	}
	/**
	 * 取消分享
	 * @param account 用户帐号
	 * @param loginSession 登录session
	 * @param deviceId 设备id
	 */
	public static int cancelShare(String account,String loginSession,String deviceId){
		// Sends setTransferShareStatus with Status "2" and ShareSource "5".
		try {
        	JSONObject accountObj = new JSONObject();
            accountObj.put("value", account);
            accountObj.put("type", "string");
            JSONObject loginSessionObj = new JSONObject();
            loginSessionObj.put("value", loginSession);
            loginSessionObj.put("type", "string");
            
            
           
            JSONObject devIDObj1 = new JSONObject();
            devIDObj1.put("value", deviceId);
            devIDObj1.put("type", "string");        
            
            JSONObject statusObj = new JSONObject();
            statusObj.put("value", "2");
            statusObj.put("type", "string");
            
            JSONObject shareSourceObj = new JSONObject();
            shareSourceObj.put("value", "5");
            shareSourceObj.put("type", "string");
            
            
            
            JSONObject setTransferShareStatusReq = new JSONObject();
            setTransferShareStatusReq.put("Account", accountObj);
            setTransferShareStatusReq.put("LoginSession", loginSessionObj);
            setTransferShareStatusReq.put("DevID", devIDObj1);
            setTransferShareStatusReq.put("Status", statusObj);
            setTransferShareStatusReq.put("ShareSource", shareSourceObj);
            
            
            JSONObject params = new JSONObject();
            params.put("setTransferShareStatusReq", setTransferShareStatusReq);
            Map<String,Object> rtnMapsec = callWs(WebserviceURL.serviceURL,
        			"http://ws.example/ns1MobileServices/", "setTransferShareStatus",
				110, params, "");
	        // Results 0, 2 and 11 are returned as-is; any other result, a null reply or an
	        // exception gives -1.
	        if(rtnMapsec != null){
				Map<String,Object> mTemp2 = (Map<String,Object>)rtnMapsec.get("Body");
				Map<String,Object> rtnMapsec1 = (Map<String,Object>) mTemp2
				.get("setTransferShareStatusRes");
				Integer session = Integer.valueOf(rtnMapsec1.get("Result").toString());
				Log.e("cancelShare", "res:"+session);
					if(session == 0){
						return 0;
					}else if(session == 2){
						return 2;
					}else if(session == 11){
						return 11;
					}else{
						return -1;
					}
	        }
	        

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 共享更新
	 * @param account	用户帐号
	 * @param loginSession	登录session
	 * @param deviceId	设备id
	 * @param startTime	开始时间
	 * @param endTime	结束时间
	 * @param title	标题
	 * @param summary	简介
	 * @param address	地址
	 */
	public static int resetShare(String account,String loginSession,String deviceId,
			String startTime,String endTime,String title,String summary,String address){		
		// Uses the same setTransferShareStatus operation as cancelShare, but with Status "1" plus
		// the new time, title, summary and address.
		try {
        	JSONObject accountObj = new JSONObject();
            accountObj.put("value", account);
            accountObj.put("type", "string");
            JSONObject loginSessionObj = new JSONObject();
            loginSessionObj.put("value", loginSession);
            loginSessionObj.put("type", "string");
           
            JSONObject devIDObj1 = new JSONObject();
            devIDObj1.put("value", deviceId);
            devIDObj1.put("type", "string");        
            
            JSONObject channelNosObj = new JSONObject();
            channelNosObj.put("value", "0");
            channelNosObj.put("type", "string");
            
            JSONObject startTimeObj = new JSONObject();
            startTimeObj.put("value", startTime);
            startTimeObj.put("type", "string");
            
            JSONObject endTimeObj = new JSONObject();
            endTimeObj.put("value", endTime);
            endTimeObj.put("type", "string");
            
            JSONObject titleObj = new JSONObject();
            titleObj.put("value", title);
            titleObj.put("type", "string");
            
            JSONObject summaryObj = new JSONObject();
            summaryObj.put("value", summary);
            summaryObj.put("type", "string");
            
            JSONObject addressObj = new JSONObject();
            addressObj.put("value", address);
            addressObj.put("type", "string");
            
            JSONObject statusObj = new JSONObject();
            statusObj.put("value", "1");
            statusObj.put("type", "string");
            
            JSONObject shareSourceObj = new JSONObject();
            shareSourceObj.put("value", "5");
            shareSourceObj.put("type", "string");
            JSONObject setTransferShareStatusReq = new JSONObject();
            setTransferShareStatusReq.put("Account", accountObj);
            setTransferShareStatusReq.put("LoginSession", loginSessionObj);
            setTransferShareStatusReq.put("DevID", devIDObj1);
            setTransferShareStatusReq.put("ChannelNo",channelNosObj);
            setTransferShareStatusReq.put("StartTime", startTimeObj);
            setTransferShareStatusReq.put("EndTime", endTimeObj);
            setTransferShareStatusReq.put("Title", titleObj);
            setTransferShareStatusReq.put("Summary", summaryObj);
            setTransferShareStatusReq.put("Address", addressObj);
            setTransferShareStatusReq.put("Status", statusObj);
            setTransferShareStatusReq.put("ShareSource", shareSourceObj);
            
            JSONObject params = new JSONObject();
            params.put("setTransferShareStatusReq", setTransferShareStatusReq);
            Map<String,Object> rtnMapsec = callWs(WebserviceURL.serviceURL,
        			"http://ws.example/ns1MobileServices/", "setTransferShareStatus",
				110, params, "");
	        // Any server Result is returned unchanged here, with -1 only for a null reply or an
	        // exception.
	        if(rtnMapsec != null){
				Map<String,Object> mTemp2 = (Map<String,Object>)rtnMapsec.get("Body");
				Map<String,Object> rtnMapsec1 = (Map<String,Object>) mTemp2
				.get("setTransferShareStatusRes");
					Integer session = Integer.valueOf(rtnMapsec1.get("Result").toString());
					return session;
	        }
	        

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	/**
	 * Creates a share log with saveTransferShareLog. On Result 0 the entity holds the server's
	 * ShareUrl and FullshareUrl plus the caller's own start, end, title, summary and address, not
	 * values echoed by the server. Result 2 or 11 gives an entity with only the result; anything
	 * else, including a missing URL on success, gives null.
	 */
	public static ShareEntity saveShare(String account,String loginSession,String deviceId,String startTime,String endTime,
			String title,String summary,String address){
		try {
			JSONObject accountObj = new JSONObject();
			accountObj.put("value", account);
			accountObj.put("type", "string");
			
			JSONObject loginSessionObj = new JSONObject();
			loginSessionObj.put("value", loginSession);
			loginSessionObj.put("type", "string");
			
			JSONObject devIdObj = new JSONObject();
			devIdObj.put("value", deviceId);
			devIdObj.put("type", "string");
			
			JSONObject ChannelNoObj = new JSONObject();
			ChannelNoObj.put("value", "0");
			ChannelNoObj.put("type", "string");
			
			JSONObject StartTimeObj = new JSONObject();
			StartTimeObj.put("value", startTime);
			StartTimeObj.put("type", "string");
			
			JSONObject EndTimeObj = new JSONObject();
			EndTimeObj.put("value", endTime);
			EndTimeObj.put("type", "string");
			
			JSONObject TitleObj = new JSONObject();
			TitleObj.put("value", title);
			TitleObj.put("type", "string");
			
			JSONObject SummaryObj = new JSONObject();
			SummaryObj.put("value", summary);
			SummaryObj.put("type", "string");

			JSONObject AddressObj = new JSONObject();
			AddressObj.put("value", address);
			AddressObj.put("type", "string");
			
			// ShareSource "5" is the same fixed value the other share calls send.
			JSONObject shareSourceObj = new JSONObject();
			shareSourceObj.put("value", "5");
            shareSourceObj.put("type", "string");
			
			JSONObject saveTransferShareLogReq = new JSONObject();
			saveTransferShareLogReq.put("Account", accountObj);
			saveTransferShareLogReq.put("LoginSession", loginSessionObj);
			saveTransferShareLogReq.put("DevID", devIdObj);
			saveTransferShareLogReq.put("ChannelNo", ChannelNoObj);
			saveTransferShareLogReq.put("StartTime", StartTimeObj);
			saveTransferShareLogReq.put("EndTime", EndTimeObj);

			saveTransferShareLogReq.put("Title", TitleObj);
			saveTransferShareLogReq.put("Summary", SummaryObj);
			saveTransferShareLogReq.put("Address", AddressObj);
			saveTransferShareLogReq.put("ShareSource", shareSourceObj);
			
			JSONObject params = new JSONObject();
			params.put("saveTransferShareLogReq", saveTransferShareLogReq);
			Map<String, Object> rtnMaplic = callWs(WebserviceURL.serviceURL,
					"http://ws.example/ns1MobileServices/", "saveTransferShareLog",
					110, params, "");
			if (rtnMaplic != null) {
				// Body and saveTransferShareLogRes are fetched in one chained cast; a missing
				// level throws, and the catch returns null.
				Map<String, Object> rtnMaplic1 = (Map<String, Object>) ((Map<String, Object>) rtnMaplic
						.get("Body")).get("saveTransferShareLogRes");
				Integer session = Integer.valueOf(rtnMaplic1.get("Result")
						.toString());
				ShareEntity shareEntity = null;
				// TotalRecordNum is never set on the entities built here, unlike the ones
				// queryShare returns.
				if (session == 0) { 	
					String			shareUrl = rtnMaplic1.get("ShareUrl").toString();
					String	fullshareUrl = rtnMaplic1.get("FullshareUrl").toString();
					shareEntity = new ShareEntity();
					shareEntity.setShareUrl(shareUrl);
					shareEntity.setFullShareUrl(fullshareUrl);
					shareEntity.setStartTime(startTime);
					shareEntity.setEndTime(endTime);
					shareEntity.setTitle(title);
					shareEntity.setSummary(summary);
					shareEntity.setAddress(address);
					shareEntity.setResult(session);

					return shareEntity;
				} else if (session == 2) {
					shareEntity = new ShareEntity();
					shareEntity.setResult(session);
					return shareEntity;
				} else if (session == 11) {
					shareEntity = new ShareEntity();
					shareEntity.setResult(session);
					return shareEntity;
				}
			}
		} catch (Exception e) {
			Log.e("sharesave", "Exception");
			e.printStackTrace();
		}
		return null;
	}
}
