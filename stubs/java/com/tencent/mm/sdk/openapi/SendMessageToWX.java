/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served by any reachable
 * registry): a plain stand-in of a sharing service. It reports that no WeChat app is installed
 * and sends nothing for real; it has only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
