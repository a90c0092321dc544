/*
 * Inspects the device's connectivity: whether Wi-Fi is connected, whether the active network is
 * mobile LTE, and the first non-loopback IPv4 address bound to any interface. The two network
 * checks query ConnectivityManager through the given Activity. The address lookup walks the Java
 * network interfaces and needs no context.
 */
package com.ralviria.qqy.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpaddressUtil {
	
	/**
	 * 判断当前网络类型是否是WIFI类型 
	 * @param activity
	 * @return
	 */
	public static boolean isWifi(Activity activity) {
    	boolean iswifi = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing Wi-Fi NetworkInfo and a present but disconnected one both give false.
        if (wifiNetworkInfo != null) {
            if (!wifiNetworkInfo.isConnected())
            	iswifi = false;
        } else {
        	iswifi = false;
        }
        return iswifi;
    }

	/**
	 * 判断当前网络是否是4G（LTE）移动网络
	 * @param activity
	 * @return
	 */
	public static boolean isFourInfo(Activity activity) {

		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// Only the active network counts, so having no active network gives false, and so does
			// a mobile network while Wi-Fi is the active one.
			if(info!=null && info.getType()==ConnectivityManager.TYPE_MOBILE &&
					info.getSubtype()==TelephonyManager.NETWORK_TYPE_LTE){
				return true;
			}else{
				return false;
			}
	}
		
	
	
    /**
     * 获取手机当前连接的IP地址
     * @return
     */
	public static String getLocalHostIp() {
		String ipaddress = "";
		try {
		Log.d("iaap", "0");
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
		Log.d("iaap", "1");
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				Log.d("iaap", "2");
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip

				Log.d("iaap", "3");
					Enumeration<InetAddress> inet = nif.getInetAddresses();
				Log.d("iaap", "4");
				// 遍历每一个接口绑定的所有ip
					while (inet.hasMoreElements()) {
					Log.d("iaap", "5");
					InetAddress ip = inet.nextElement();
					Log.d("iaap", "6");
					if (!ip.isLoopbackAddress()
							&& ip instanceof Inet4Address) {
						Log.d("iaap", "7");
						ipaddress = ip.getHostAddress();
						Log.d("iaap", "8");
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		Log.d("iaap", "9");
		// Falls back to the empty string when no address qualifies or the interface list cannot be
		// read.
		return ipaddress;

	}

}
