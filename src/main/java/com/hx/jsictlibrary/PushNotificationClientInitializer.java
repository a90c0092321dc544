/*
 * Builds the Netty pipeline for each new push-client socket: a heartbeat idle detector, varint32
 * length framing and protobuf coding of PushMessage, then a PushNotificationClientHandler that
 * gets the device id, app key and size passed to the constructor. Inbound bytes pass the frame
 * decoder, the protobuf decoder and then the handler, while outbound messages pass the protobuf
 * encoder and then the length prepender.
 */
package com.hx.jsictlibrary;

import android.content.Context;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class PushNotificationClientInitializer extends
        ChannelInitializer<SocketChannel> {
	
	private Integer heartbeat;
	private String szImeid,appKey;
	private Context mContext;
	private Integer size;
	
	public PushNotificationClientInitializer(Context context,String szImeid,String appKey,Integer size,Integer heartbeat) {
		this.mContext = context;
		this.szImeid  = szImeid;
		this.appKey	  = appKey;
		this.size = size;
		this.heartbeat = heartbeat;
	}

    @Override
    public void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline p = ch.pipeline();
        // 心跳检测
        p.addLast("heart-beat", new IdleStateHandler(0, 0, heartbeat,
                TimeUnit.SECONDS));
        p.addLast("frameDecoder",
                new ProtobufVarint32FrameDecoder());
        p.addLast(
                "protobufDecoder",
                new ProtobufDecoder(PushMessageProtocol.PushMessage
                        .getDefaultInstance()));
        p.addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
        p.addLast("protobufEncoder", new ProtobufEncoder());
        p.addLast("handler", new PushNotificationClientHandler(mContext,this.szImeid,this.appKey,this.size));
    }

}
