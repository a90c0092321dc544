/*
 * Runs one SOAP 1.1 call off the main thread. doInBackground turns a JSON description of an
 * operation and its typed arguments into a ksoap2 request, posts it and keeps the raw response
 * XML. onPostExecute turns that XML into a JSONObject for the listener. The fields result and
 * requestState carry the outcome between the two phases.
 */
package com.ralviria.qqy.component.http;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.util.XmlUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapTask extends AsyncTask<String, Integer, String> {

	/**
	 * webservice地址
	 */
	private final String serviceURL = WebserviceURL.serviceURL;

	/**
	 * namespace
	 */
	private final String nameSpace = "http://www.ns.example/ns1MobileServices/";

	/**
	 * 回调监听
	 */
	private SoapTaskListener listener = null;

	/**
	 * 请求ID
	 */
	private int requestId = 0;

	/**
	 * 结果
	 */
	private String result;

	/**
	 * 请求
	 */
	private String methodFlag;

	/**
	 * Cleared when the arguments are unusable, so onPostExecute reports the stored error text
	 * instead of parsing it as XML.
	 */
	private boolean requestState = true;

	private String methodName;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param methodName
	 *            请求方法名
	 * @param listener
	 */
	public SoapTask(String methodName, SoapTaskListener listener, int id) {
		super();
		// methodFlag and requestId are only echoed back to the listener, so a caller can tell
		// which request finished.
		this.methodFlag = methodName;
		this.listener = listener;
		this.requestId = id;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is used only for logging; params[1] is JSON whose first key names the
		// operation and maps each argument to a type and value, e.g.
		// {"GetUser":{"id":{"type":"int","value":"5"}}} builds GetUser with int argument id = 5.
		if (params.length >= 2) {
			methodName = params[0];
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(params[1]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.e(methodName + "_request:", params[1]);
			// A call that times out ends in the catch below with result still null, which
			// onPostExecute reports as the timeout message.
			HttpTransportSE httpTransportSE = new HttpTransportSE(serviceURL, 30000);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			SoapObject request = null;
			if (params != null) {
				String str_p = jsonObj.keys().next();
				JSONObject json = jsonObj.optJSONObject(str_p);
				request = new SoapObject(nameSpace, str_p);
				Iterator<String> iterJson = json.keys();
				while (iterJson.hasNext()) {
					JSONObject json_json;
					String str = iterJson.next();
					json_json = json.optJSONObject(str);

					String type;
					try {
						PropertyInfo pii = new PropertyInfo();
						pii.setNamespace(nameSpace);
						pii.setName(str);
						type = json_json.getString("type");
						// Types match case-insensitively; any other type adds the property with
						// only its name and namespace set.
						if (type.toLowerCase().equals("string")) {
							pii.setType(PropertyInfo.STRING_CLASS);
							pii.setValue(json_json.getString("value"));
						} else if (type.toLowerCase().equals("int")) {
							pii.setType(PropertyInfo.INTEGER_CLASS);
							pii.setValue(Integer.valueOf(json_json.getString("value")));
						} else if (type.toLowerCase().equals("boolean")) {
							pii.setType(PropertyInfo.BOOLEAN_CLASS);
							pii.setValue(Boolean.valueOf(json_json.getString("value")));
						} else if (type.toLowerCase().equals("long")) {
							pii.setType(PropertyInfo.LONG_CLASS);
							pii.setValue(Long.valueOf(json_json.getString("value")));
						}
						request.addProperty(pii);
					} catch (Exception e) {
						// A missing "type" makes getString throw, which marks the argument as a
						// nested object; a null entry or a value that failed to convert ends the
						// whole call with a parameter error.
						if (json_json == null || json_json.has("type")) {
							requestState = false;
							result = "参数错误";
							return result;
						}
						// Each child key becomes a typed property of a child SoapObject named
						// after the argument.
						Iterator<String> iterJson_json = json_json.keys();
						SoapObject soapObject = new SoapObject(nameSpace, str);
						while (iterJson_json.hasNext()) {
							String str1 = iterJson_json.next();
							JSONObject json_json_json = json_json.optJSONObject(str1);
							PropertyInfo pii = new PropertyInfo();
							pii.setNamespace(nameSpace);
							pii.setName(str1);
							type = json_json_json.optString("type");
							if (type.toLowerCase().equals("string")) {
								pii.setType(PropertyInfo.STRING_CLASS);
								pii.setValue(json_json_json.optString("value"));
							} else if (type.toLowerCase().equals("int")) {
								pii.setType(PropertyInfo.INTEGER_CLASS);
								pii.setValue(Integer.valueOf(json_json_json.optString("value")));
							} else if (type.toLowerCase().equals("boolean")) {
								pii.setType(PropertyInfo.BOOLEAN_CLASS);
								pii.setValue(Boolean.valueOf(json_json_json.optString("value")));
							} else if (type.toLowerCase().equals("long")) {
								pii.setType(PropertyInfo.LONG_CLASS);
								pii.setValue(Long.valueOf(json_json_json.optString("value")));
							}
							soapObject.addProperty(pii);
						}
						request.addSoapObject(soapObject);
					}
				}
			} else {
				request = new SoapObject(nameSpace, methodName);
			}
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
			envelope.dotNet = false;
			// Needed so that responseDump holds the raw response text read below.
			httpTransportSE.debug = true;
			try {
				// soapAction为空字符串
				httpTransportSE.call("", envelope);

				// Only a non-null response keeps the raw XML, with line breaks and tabs stripped;
				// otherwise result stays null.
				if (envelope.getResponse() != null) {
					result = httpTransportSE.responseDump;
					result = result.replaceAll("\n", "");
					result = result.replaceAll("\r", "");
					result = result.replaceAll("\t", "");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			requestState = false;
			result = "参数错误";
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result is reported as a timeout. Otherwise the XML is turned into a Map by
		// XmlUtils, then into JSON through Gson, and a parse failure passes the raw text to
		// onFailed.
		if(result == null){
			listener.onFailed(WebserviceURL.TimeOutMsg, methodFlag, requestId);
		}else if (requestState) {
			try {
				Map<String, Object> map = XmlUtils.Dom2Map(result);
				Gson gson = new Gson();
				JSONObject json = new JSONObject(gson.toJson(map));
				Log.e(methodName + "_response:", json.toString());
				listener.onSuccess(json, methodFlag, requestId);
			} catch (Exception e) {
				listener.onFailed(result, methodFlag, requestId);
				e.printStackTrace();
			}
		} else {
			listener.onFailed(result, methodFlag, requestId);
		}
	}
}
