/*
 * Checks a version server for updates and holds the paths and message codes used by the download
 * flow. getLastestVersion and getDownloadUrl each send a blocking HTTP GET with ten-second connect
 * and read timeouts, so they must run off Android's main thread. Each strips the JSONP wrapper
 * characters from the body, then parses the rest, returning null on a non-200 status or any
 * exception. The check URL embeds MainActivity.getLocalVersion() once, when the class is
 * initialised.
 */
package com.ralviria.qqy.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.model.VersionInfo;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VersionUtil {
	
	// 服务器地址
	public static final String serverUrl = "http://127.0.0.1:9000";
	// 获取最新的APK下载地址
	public static final String getLatestVersionUrl = serverUrl + "/jsp/version/getLatestVersionUrl.action?callback=?&versionPlatform=24";
	// 检测当前APP版本更新url
 	public static final String checkUpdateUrl = serverUrl + "/jsp/version/checkUpdate.action?callback=?&versionNumber=" + MainActivity.getLocalVersion() + "&versionPlatform=24";
 	
 	// 检测程序更新的的类型
 	public static final String updateVersionType = "24";
 	
 	/**
 	 * Computed once at class load from external storage; apkPath and tempPath are subfolders of
 	 * it, each ending with a separator.
 	 */
 	public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separatorChar + "189qqy" + File.separatorChar;// 文件根目录
	public static String apkPath = basePath + "qqyapk" + File.separatorChar;// apk根目录
	public static String tempPath = basePath + "tmpapk" + File.separatorChar;// 缓存文件夹	
	
	public static final int totle_size = 1; // 下载的文件大小
	public static final int down_size = 2;  // 下载的当前大小
	public static final int down_file = 7; // 下载文件
	public static final int down_cancle = 8;  // 取消
	public static final int down_error = 9;  // 下载错误
	public static final int toast_flag = 6; 
	public static final int down_reboot = 16;
    public static final int no_result = 17;
    public static final int obtained_version = 18;
 	
 	/**
 	 * 获取当前程序的版本号
 	 *
 	 * @param context
 	 * @return
 	 */
 	public static String getVerName(Context context) {
 		// Returned unchanged when the package lookup throws NameNotFoundException.
 		String verName = "1.0.0";
 		try {
 			verName = context.getPackageManager().getPackageInfo(
 					context.getPackageName(), 0).versionName;
 		} catch (PackageManager.NameNotFoundException e) {

 		}
 		return verName;
 	}	
 	
 	/**
 	 * 获取最新版本号（用于检测服务器的版本号比当前版本号是否是高）
 	 * @return
 	 */
 	public static String getLastestVersion() {
 		String res = null;

 		try {
 			// 获取当前的版本号
 			HttpGet get = new HttpGet(checkUpdateUrl);
 			DefaultHttpClient client = new DefaultHttpClient();
 			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
 			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
 			HttpResponse response = client.execute(get);
 			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
 				HttpEntity entity = response.getEntity();
 				String jsonValue = EntityUtils.toString(entity, "utf-8");
 				// Removing every ?, ( and ) turns a reply such as ?({...}) into bare JSON, but it
 				// also strips those characters from inside string values.
 				jsonValue = jsonValue.replace("?", "");
 				jsonValue = jsonValue.replace("(", "");
 				jsonValue = jsonValue.replace(")", "");

 				JSONObject jsonObject_check_ver = new JSONObject(jsonValue);
 				try {
 					// Without a result key, or if the value cannot be read as a string, res stays
 					// null.
 					if (jsonObject_check_ver.has("result")) {
 						res = jsonObject_check_ver.getString("result");
 						Log.e("checkUpdateUrl", res);
 					}
 				} catch (Exception e) {
 				}
 			} else {
 				return res;
 			}
 		} catch (Exception e) {
 			// Network, I/O and JSON errors all end here and give null.
 			e.printStackTrace();
 			return res;
 		}
 		return res;
 	}	
 	/**
 	 * 获取最新的apk下载地址
 	 * 
 	 * @return
 	 */
 	public static VersionInfo getDownloadUrl() {

 		VersionInfo res = null;

 		try {
 			// 获取apk更新地址
 			HttpGet get = new HttpGet(getLatestVersionUrl);
 			DefaultHttpClient client = new DefaultHttpClient();
 			client.getParams().setParameter(
 					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
 			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
 					10 * 1000);
 			HttpResponse response = client.execute(get);
 			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
 				HttpEntity entity = response.getEntity();
 				String jsonValue = EntityUtils.toString(entity, "utf-8");
 				jsonValue = jsonValue.replace("?", "");
 				jsonValue = jsonValue.replace("(", "");
 				jsonValue = jsonValue.replace(")", "");
 				try {
 					// Gson maps the cleaned JSON onto VersionInfo; a malformed body is swallowed
 					// and leaves res null.
 					res = (VersionInfo) jsonToString(jsonValue, VersionInfo.class);
 				} catch (Exception e) {
 				}
 			} else {
 				return res;
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 			return res;
 		}
 		return res;
 	}
 	
 	
 	/**
 	 * Parses JSON text into a new instance of the given class with Gson; callers cast the Object
 	 * result to the type they passed.
 	 */
 	public static Object jsonToString(String jsonString, Class pojoCalss) {

		Gson gson = new Gson();
		Object pojo = gson.fromJson(jsonString, pojoCalss);
		return pojo;
	}

}
