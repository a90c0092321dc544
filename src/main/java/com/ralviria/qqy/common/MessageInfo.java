/*
 * Declares the integer codes that tag screens and messages in the app, plus one shared-preferences
 * name, with no logic of its own. Screen tags start at 0x4100. Player and media codes mostly fall
 * between 18 and 145, with Res_OK and Res_ERR far above at 12301 and 12302. Some codes are written
 * in hex and others in decimal, so a new code must be checked against the decimal values of its
 * neighbours.
 */
package com.ralviria.qqy.common;

/**
 * 登陆时消息TAG常量
 * 
 * 
 */
public class MessageInfo {
	/**
	 * 保存用户信息到客户端
	 */
	public static final String SHARED_PREFERENCE_NAME = "189qqy";
	
	/**
	 * These tags are declared out of order and jump from 0x4109 to 0x4110, so 0x410A to 0x410F are
	 * unused; every tag in this group is distinct.
	 */
	public static final int RESETPASS_LOGIN = 0x4101;
	public static final int CODE_DELAY = 0x4100;
	public static final int CODE_DELAY_MOD = 0x4126;
	public static final int INDEX_LOGIN = 0x4102;
	public static final int SEARCH_LOGIN = 0x4103;
	public static final int ADVANCESTEETING_LOGIN = 0x4104;
	public static final int STOREQUERY_LOGIN = 0x4105;
	public static final int CAMERADETAIL_LOGIN = 0x4106;
	public static final int CAMERAVERSION_LOGIN = 0x4107;
	public static final int UPDATE_DELAY = 0x4108;
	public static final int CAMERAWIFI_LOGIN = 0x4109;
	public static final int WIFISET_LOGIN = 0x4110;
	public static final int DVRCAMERA_LOGIN = 0x4111;
	public static final int ADVANCESTEETINGDVR_LOGIN = 0x4112;
	public static final int HISVIDEO_LOGIN = 0x4115;
	public static final int SAFE_LOGIN = 0x4114;
	public static final int ALBUM_COUNT = 0x4113;
	/**
	 * 打开云存储到历史界面
	 */
	public static final int OPEN_CLOUD_TO_HIS = 0x4116;
	public static final int SAFESET_LOGIN = 0x4117;
	public static final int ALARMNOTIFY_LOGIN = 0x4118;
	public static final int SAFESET_TO_NOTIFY = 0x4119;
	public static final int MYINFO_LOGIN = 0x4124;
	public static final int ALARMPOLICELIST_LOGIN = 0x4120;
	public static final int ADDALARMPOLICE_LOGIN = 0x4121;
	public static final int COMMENT_LOGIN = 0x4122;
	public static final int ALLOCATIONHELP_LOGIN = 0x4123;
	
	public static final int MODPASS_LOGIN = 0x4125;
	public static final int NOTIFYSET_LOGIN = 0x4127;
	/**
	 * 使用播放器时涉及到的常量
	 */

	public static final int MSG_H264_DATA = 116;
	public static final int MSG_MJPEG = 117;
	public static final int MSG_EXIT = 101;
	public static final int MSG_REW_FINISH = 102;
	public static final int MSG_FF_FINISH = 103;
	public static final int MSG_DEVICE_ON_LINE = 115;
	public static final int MSG_LOGON_SUCCESS = 97;
	public static final int MSG_LOGON_FAILED = 98;
	public static final int MSG_INIT_FAILED = 99;
	public static final int MSG_PIC_SUCCESS = 100;
	public static final int MSG_FILE_NOTFOUND = 112;
	public static final int MSG_NETWORK_BROKEN = 113;
	public static final int MSG_PPP_INIT = 114;
	public static final int MSG_PLAY_ERROR = 104;
	/**
	 * 0x00000012 is 18 in decimal, lower than every other player code.
	 */
	public static final int MSG_RECORDING_STOP = 0x00000012;

	public static final int MSG_UPDATING_SEEKBAR = 105;
	public static final int MSG_SHOW_BUFFERING = 130;
	public static final int MSG_HIDE_BUFFERING = 131;
	public static final int MSG_TOAST_BUFFERING = 132;

	public static final int DVRSET_RESULT_CODE_MSG = 25;
	public static final int MSG_TIMEOUT = 119;
	public static final int MSG_RECORD_END = 120;
	/**
	 * 12301 and 12302 lie far above the other player codes, so they cannot collide with any of
	 * them.
	 */
	public static final int Res_OK = 12301;
	public static final int Res_ERR = 12302;

	public static final int MSG_FRESH_SPEED = 81;
	public static final int MSG_RECORDING = 82;

	/**
	 * 0x53 to 0x59 are 83 to 89, which continue directly after MSG_FRESH_SPEED (81) and
	 * MSG_RECORDING (82).
	 */
	public static final int MSG_SHOWPROGRESS = 0x00000053;
	public static final int MSG_HIDEPROGRESS = 0x00000054;
	public static final int MSG_RECORD_ERROR = 0x00000055;
	public static final int MSG_SET_VOLUME = 0x00000056;
	public static final int MSG_START_PLAY = 0x00000057;
	public static final int MSG_PLAYING = 0x00000058;// 播放中。。
	public static final int MSG_PLAY_END = 0x00000059;// 播放完成

	/**
	 * 0x76 is 118, between MSG_MJPEG (117) and MSG_TIMEOUT (119).
	 */
	public static final int SURFACE_SIZE = 0x00000076;// 设置surfaceview的大小

	/**
	 * 0x79 is 121, next to MSG_RECORD_END (120); the two codes below are 129 and 128, declared in
	 * that order.
	 */
	public static final int MSG_HIDE_OVERLAY_V = 0x00000079; // 切换到竖屏的时候隐藏右边工具条
	public static final int MSG_RYHT_SHOW_BMAP = 0x00000081; // 显示截图效果
	public static final int MSG_HIDE_OVERLAY_H = 0x00000080;

	/**
	 * 0x85 is 133, right after MSG_TOAST_BUFFERING (132); the zoom codes then run from 134 to 137,
	 * and MSG_ZOOM_FAULT jumps to 144.
	 */
	public static final int MSG_NOT_SUPPORT_PTZ = 0x00000085; // 不支持该功能

	public static final int MSG_ZOOM_IN = 0x00000086;
	public static final int MSG_ZOOM_OUT = 0x00000087;
	public static final int MSG_ZOOM_IN_LIMIT = 0x00000088; // 放大到最大
	public static final int MSG_ZOOM_OUT_LIMIT = 0x00000089; // 缩小到最小
	public static final int MSG_ZOOM_FAULT = 0x00000090;

	public static final int MSG_VIDEO_PROGRESS = 0x00000091; // 实时刷新进度条

}
