/*
 * Stand-in for the push server: Netty on 127.0.0.1:PORT speaking the client's
 * PushMessageProtocol.PushMessage (varint32 length prefix + protobuf). A device registers with
 * CONN (meid + appKey), keeps alive with PING and acknowledges a MSG with MSGRESP; TAG and
 * TAG_REMOVE change the device's tags and are answered with TAGRESP / TAG_REMOVE_RESP (respCode
 * "0" when the tags changed, else "1"). push(...) sends a MSG to a registered device.
 */
package standin;

import com.hx.jsictlibrary.PushMessageProtocol.MessageType;
import com.hx.jsictlibrary.PushMessageProtocol.PushMessage;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer extends SimpleChannelInboundHandler<PushMessage> {

	/** The port the manifest meta-data com.zendetro.SERVER_PORT points at. */
	public static final int PORT = 9100;

	private static PushServer instance;
	private static ServerBootstrap bootstrap;
	private static Channel listening;

	/** Every message received, in order. */
	public final List<PushMessage> received = Collections.synchronizedList(new ArrayList<PushMessage>());

	/** Registered devices (by meid): their connection, app key and tags. */
	public final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
	public final Map<String, String> appKeys = new ConcurrentHashMap<String, String>();
	public final Map<String, Set<String>> tags = new ConcurrentHashMap<String, Set<String>>();

	/** Starts the stand-in on 127.0.0.1:PORT (once, or again after stop()), with no device registered. */
	public static synchronized PushServer start() throws Exception {
		if (instance == null) {
			instance = new PushServer();
			final PushServer handler = instance;
			bootstrap = new ServerBootstrap().group(new NioEventLoopGroup(1), new NioEventLoopGroup(2))
					.channel(NioServerSocketChannel.class)
					.childHandler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) {
							ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
									new ProtobufDecoder(PushMessage.getDefaultInstance()),
									new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(), handler);
						}
					});
		}
		if (listening == null || !listening.isOpen()) {
			listening = bootstrap.bind("127.0.0.1", PORT).sync().channel();
		}
		instance.reset();
		return instance;
	}

	/** Stops listening and drops every device, as a server gone down; start() listens again. */
	public static synchronized void stop() throws Exception {
		instance.reset();
		listening.close().sync();
	}

	/** Drops every connection and forgets devices, tags and the messages seen. */
	public void reset() throws Exception {
		for (Channel ch : channels.values()) {
			ch.close().sync();
		}
		channels.clear();
		appKeys.clear();
		tags.clear();
		received.clear();
	}

	@Override
	public boolean isSharable() {
		return true;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, PushMessage msg) {
		received.add(msg);
		String meid = msg.getMeid();
		switch (msg.getType()) {
		case CONN:
			channels.put(meid, ctx.channel());
			appKeys.put(meid, msg.getAppKey());
			if (!tags.containsKey(meid)) {
				tags.put(meid, Collections.synchronizedSet(new HashSet<String>()));
			}
			break;
		case TAG:
			answer(ctx, msg, MessageType.TAGRESP, tags.get(meid).add(msg.getMessage()));
			break;
		case TAG_REMOVE:
			answer(ctx, msg, MessageType.TAG_REMOVE_RESP, tags.get(meid).remove(msg.getMessage()));
			break;
		default: // PING, MSGRESP: recorded only
			break;
		}
	}

	private void answer(ChannelHandlerContext ctx, PushMessage msg, MessageType type, boolean changed) {
		ctx.writeAndFlush(PushMessage.newBuilder().setMeid(msg.getMeid()).setAppKey(msg.getAppKey())
				.setType(type).setMessage(msg.getMessage()).setRespCode(changed ? "0" : "1").build());
	}

	/** Pushes a MSG to a registered device; false when it is not connected. */
	public boolean push(String meid, String msgId, String message) {
		Channel ch = channels.get(meid);
		if (ch == null || !ch.isActive()) {
			return false;
		}
		ch.writeAndFlush(PushMessage.newBuilder().setMeid(meid).setAppKey(appKeys.get(meid))
				.setType(MessageType.MSG).setMsgId(msgId).setMessage(message).build());
		return true;
	}

	/** Closes a device's connection, as a network drop would. */
	public void drop(String meid) throws Exception {
		channels.remove(meid).close().sync();
	}

	/** The messages of one type received from a device. */
	public List<PushMessage> received(String meid, MessageType type) {
		List<PushMessage> list = new ArrayList<PushMessage>();
		synchronized (received) {
			for (PushMessage m : received) {
				if (m.getMeid().equals(meid) && m.getType() == type) {
					list.add(m);
				}
			}
		}
		return list;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Push server stand-in on 127.0.0.1:" + PORT);
	}
}
