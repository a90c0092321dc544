/*
 * Holds the web service namespace and endpoint address, a network error message and a timeout
 * value.
 */
package com.ralviria.qqy.common;

/**
 * Webservice接口URL常量
 * 
 *
 */
public class WebserviceURL {
	public static final String nameSpace = "http://www.service-ns.example/ns1MobileServices/";
	/**
	 * 接口
	 */
	public static final String serviceURL = "http://127.0.0.1:9000/cxf/MobileService";
	/**
	 * Unlike the two addresses, these three fields are not final and can be reassigned at runtime.
	 */
	public static String TimeOutMsg = "网络连接异常,请稍后重试";
	public static String TimeOutMsgOther = "网络连接异常,请稍后重试";
	public static int TimeOut = 20000;

}
