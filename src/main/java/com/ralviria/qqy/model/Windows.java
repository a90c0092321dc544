package com.ralviria.qqy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗体运行时可能会出现的变量
 */
public class Windows {
	/**登陆帐号*/
	public static String account = "";
	/**登陆密码*/
	public static String password = "";
	/**登陆凭证*/
	public static String loginSession = "";
	/**用户类型 0：普通用户 1：管理员*/
	public static String userType = "";
	/**软件版本号*/
	public static String  version = "1.0";
    /**每页显示数量*/
	public static int pageSize = 50;
	/**每页新告警条数*/
	public static int pageSizeAlarm = 10;
	
	/**DvrShow 编码dvrshow转json字串*/
	public static String dvrShow = "";
	
	/** 语音对讲服务器地址  */
	public static String voiceBaseUrl = "";

	/** 全双工语音推流地址   */
	public static String fullVoicePushBaseUrl = "";

	/** 全双工语音拉流地址   */
	public static String fullVoicePlayBaseUrl = "";

	/**是否是第一次修改密码  0:首次修改密码   其他：不是第一次修改*/
	public static int modPasswordFlag = 0;
	
	/**注册手机号*/
	public static String mobile = "";

	/**是否开通第三方平台转发，1：开通，0：不开通*/
	public static String pushFlag = "";
	
	/**是否获取过视频接入服务器地址，1：获取过，0：未获取*/
	public static String directionalFlowFlag = "1";
	
	/**APP渠道标识*/
	public static String appType = "QQY";
	
	/**产品信息,3:3pro版，others:单通道版*/
	public static String productType = "3";
	
	/**升级信息,0:不提示;1:提示*/
	public static String updateVersionType = "1";
	
	/**广告图片类型*/
	public static String adPicType = "2";

	/**自动检测软件信息*/
	public static String softinfo = "";
	
	/**检索软件信息*/
	public static String searchHisInfo = "";
	
	/**检索帮助信息*/
	public static String searchinfo = "";
	
	/**NVR/DVR标识,0:NVR;1:DVR,2单点视频*/
	public static String nvr_dvr_flag = "0";
	
	/**云台控制权限标识,0:没权限;1:有权限*/
	public static String ptzAuthorityFlag = "1";
	
	/**新告警标识*/
	public static boolean hasNewImageOrRecord =false;
	
	/**DVR展示标识*/
	public static boolean dvrshow = false;
	
	/**首页第一进入标识*/
	public static boolean index_init =true;
	
	/**首页DVR展示标识  0：主页DVR  1：收藏DVR  2：局域网DVR*/
	public static int indexFlag=0;

	/**DVR前往设置标识  */
	public static boolean dvrSettings =false;
	
	/**DVR显示列表标识  */
	public static boolean showlist =false;
	
	/**DVR加载数据   */
	public static boolean first = true;
	
	/**存储摄像头名称和编码   */
	public static String[] channelList = new String[] {};
	
	/**选中适配器位置    */
	public static int channelNo =0;
	
	/**定向流量标识      */
	public static String DirectionalFlowFlag = "1";
	
	/**3pro摄像机名称      */
	public static List<String> cameraNames = new ArrayList<String>();
	
	/**3pro摄像机编码      */
	public static List<String> ids = new ArrayList<String>();
	
	/**3pro告警摄像机名称     */
	public static List<String> alarmCameraNames = new ArrayList<String>();
	
	/**3pro告警摄像机编码      */
	public static List<String> alarmIds = new ArrayList<String>();
	
	/** DVR,视频  */
	public static Terminal terminal;
}
