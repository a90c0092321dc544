/*
 * Netty inbound handler for the push connection. It answers idle events with a PING carrying the
 * device id and app key, and acknowledges every MSG with a MSGRESP that reuses its msg id. It
 * passes each message body not seen recently to a local broadcast. A bounded list of recent msg
 * ids suppresses repeats. Disconnects and errors clear ZendetroService.isConnected, and a
 * disconnect also asks the running service to connect again.
 */
package com.hx.jsictlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.ArrayList;

@ChannelHandler.Sharable
public class PushNotificationClientHandler extends SimpleChannelInboundHandler<PushMessageProtocol.PushMessage> {

	private Context mContext;
	private static final String LOGTAG = "ZendetroService";

	private String szImeid;
	private String appKey;
	/**
	 * Delivered msg ids, oldest first. Once full it keeps size entries, or one if size is 0. E.g.
	 * with size 3 and ids a, b, c stored, a new id d removes a, so a re-sent a would be broadcast
	 * again.
	 */
	private ArrayList<String> list;
	private Integer size;

	public PushNotificationClientHandler(Context context, String szImeid, String appKey, Integer size) {
		mContext = context;
		this.szImeid = szImeid;
		this.appKey = appKey;
		this.list = new ArrayList<String>();
		this.size = size;
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// Only an IdleStateEvent leads to a PING; other user events are dropped here and not
		// passed down the pipeline.
		if (evt instanceof IdleStateEvent) {
			Log.d(LOGTAG, "HeartBeat: 发送心跳");
			PushMessageProtocol.PushMessage.Builder builder = PushMessageProtocol.PushMessage.newBuilder();
			builder.setMeid(szImeid);
			builder.setAppKey(appKey);
			builder.setType(PushMessageProtocol.MessageType.PING);

			PushMessageProtocol.PushMessage ps = builder.build();
			ctx.writeAndFlush(ps);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		// The event is passed on before reconnecting. connect() does nothing while a previous
		// attempt still has isConnecting set.
		ctx.fireChannelInactive();
		Log.d(LOGTAG, "与服务器断开连接服务器");
		ZendetroService.isConnected = false;
		ZendetroService.zendetroService.connect();
		ctx.close();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		Log.e(LOGTAG, cause.getMessage(), cause);
		ctx.close();
		ZendetroService.isConnected = false;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, PushMessageProtocol.PushMessage msg) throws Exception {
		Log.d(LOGTAG, msg.getMessage());
		//消息接收机制
		switch(msg.getType().toString()){
			case "MSG":
				PushMessageProtocol.PushMessage.Builder builder= PushMessageProtocol.PushMessage.newBuilder();
				builder.setMeid(msg.getMeid());
				builder.setMsgId(msg.getMsgId());
				builder.setAppKey(msg.getAppKey());
				builder.setType(PushMessageProtocol.MessageType.MSGRESP);
				PushMessageProtocol.PushMessage ps=builder.build();
				// The ack goes out for every MSG, repeats included; only the broadcast below is
				// skipped for an id already in the list.
				ctx.writeAndFlush(ps);
				if (list.size() < size) {
					if (!list.contains(msg.getMsgId())) {
						list.add(msg.getMsgId());
						startReceiver(msg.getMessage());
					}
				}else {
					if (!list.contains(msg.getMsgId())) {
						// drop the oldest id to keep the list bounded
						if (!list.isEmpty()) {
							list.remove(0);
						}
						list.add(msg.getMsgId());
						startReceiver(msg.getMessage());
					}
				}
				Log.e(LOGTAG,"消息服务器连接成功，"+msg.getMeid() +", "+ msg.getAppKey() +", "+ msg.getMsgId() +", "
						+ msg.getType() +", "+ msg.getMessage()+",");
				break;
			case "TAGRESP":
				Log.e(LOGTAG, "=====tagresp========" + msg.getRespCode().toString());
				break;
			case "TAG_REMOVE_RESP":
				Log.e(LOGTAG, "===remove===" + msg.getRespCode().toString());
				break;
		}
	}

	public void startReceiver(String message) {
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.setAction("zendetro.notification.message");
		// Sleeps 500 ms on the calling thread, which here is the channel's event loop, before
		// broadcasting.
		SystemClock.sleep(500);
		// MyReceiver in ZendetroService is registered for this action and turns the message into a
		// notification.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
