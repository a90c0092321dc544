/*
 * Android service that keeps a Netty TCP connection to a push server. It reads the server address,
 * port, heartbeat, app key and duplicate-list size from manifest meta-data, and the device id from
 * TelephonyManager. onStartCommand queues initConnect on a small task queue (addTask then runTask,
 * handed to TaskSubmitter). initConnect builds the Bootstrap and a listener that sends a CONN
 * registration or schedules a retry, and it starts a timer; the timer and a connectivity receiver
 * queue connect() again when the link is down. The static flags, f, channel and zendetroService
 * are shared with PushNotificationClientHandler and the static tag helpers. MyReceiver shows
 * incoming messages as notifications.
 */
package com.hx.jsictlibrary;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import daemon.Daemon;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ZendetroService extends Service{

    private static final String LOGTAG = "ZendetroService";
    /**
     * Shared id for startForeground in this service and in GrayInnerService.
     */
    private static final int GRAY_SERVICE_ID = -1001;
    /**
     * Device id and app key, set in onCreate and sent with CONN, TAG and TAG_REMOVE messages.
     */
    static String szImeid;
    static String appKey;
    public static String serverIp;
    private static Integer serverPort;
    public static Integer heartbeat;
    /**
     * Lets connect() start only one attempt at a time. It is cleared on success, when no network
     * is available, by the periodic check, by the connectivity receiver before it forces a
     * reconnect and at destroy.
     */
    static Boolean isConnecting = false;
    /**
     * Set true only by the connect listener on success. It is cleared by connect failures, by the
     * handler's channelInactive and exceptionCaught, and by onDestroy.
     */
    static boolean isConnected = false;
    static Channel channel;

    /**
     * Future of the latest connect(). setTag and removeTag write through its channel.
     */
    static ChannelFuture f;
    PushMessageProtocol.PushMessage ps;
    /**
     * Static, so the first initConnect of a new service instance replaces it.
     */
    static Bootstrap b;
    PushMessageProtocol.PushMessage.Builder builder;
    /**
     * Fields of the last parsed message, overwritten by every messageHandler(String) call.
     */
    static String contentTitle,contentText,messageType;

    /**
     * Set in onCreate. The handler, setTag and removeTag reach the running instance through it, so
     * they need onCreate to have run first.
     */
    static ZendetroService zendetroService;
    private ChannelFutureListener channelFutureListener;
    MyReceiver myReceiver;

    private TaskTracker taskTracker;
    private TaskSubmitter taskSubmitter;
    private Future<?> futureTask;
    /**
     * Runnables waiting behind the one in flight. running and futureTask are changed only under
     * this list's lock.
     */
    private List<Runnable> taskList;

    private ExecutorService executorService;
    /**
     * Capacity of the handler's duplicate-id list. A missing com.zendetro.SIZE key reads as 0.
     */
    private Integer size;
    /**
     * Static counter that gives each notification its own id and PendingIntent request code.
     */
    static int count = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        zendetroService = this;

        // Created before TaskSubmitter and TaskTracker, which receive this service and can reach
        // the executor and tracker through the getters below.
        executorService = Executors.newSingleThreadExecutor();
        taskList = new ArrayList<Runnable>();
        taskSubmitter = new TaskSubmitter(this);
        taskTracker = new TaskTracker(this);
        myReceiver = new MyReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("zendetro.notification.message");
        // Registered before any connection is made, so messages the handler broadcasts can be
        // shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
        if (TelephonyMgr == null) {
            TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        // Read here before initConnect, whose channel initializer is given this value.
        szImeid = TelephonyMgr.getDeviceId();
        Log.e(LOGTAG, "MEID: " + szImeid);
        if (appInfo == null) {
            try {
                appInfo = getPackageManager()
                        .getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // appInfo.metaData must exist, so the manifest has to declare these keys. Missing int keys
        // read as 0; e.g. no HEARTBEAT gives heartbeat 0.
        appKey = appInfo.metaData.getString("com.zendetro.APP_KEY");
        serverIp = appInfo.metaData.getString("com.zendetro.SERVER_IP");
        serverPort=appInfo.metaData.getInt("com.zendetro.SERVER_PORT");
        heartbeat = appInfo.metaData.getInt("com.zendetro.HEARTBEAT");
        size = appInfo.metaData.getInt("com.zendetro.SIZE");

        mZendetroReceiver=new zendetroReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // zendetroReceiver ignores every broadcast until initConnect clears isFirst.
        registerReceiver(mZendetroReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Chooses a keep-alive path by API level. Below 18 it calls Daemon.run with 120. From 18
        // to 24 it starts foreground with the same id both here and in GrayInnerService, which
        // then stops itself. From 25 up it does neither.
        if (Build.VERSION.SDK_INT < 18) {
            Daemon.run(this, ZendetroService.class, 120);
        } else if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT < 25){
            Intent innerIntent = new Intent(this, GrayInnerService.class);
            startService(innerIntent);
            startForeground(GRAY_SERVICE_ID, new Notification());
        }

        //start guard service
        if(!BootReceiver.isServiceRunning(getApplicationContext(),
                "com.hx.jsictlibrary.WatchDogService")){
            // The check above matches by the full class name string, so it must stay equal to
            // WatchDogService's name.
            startService(new Intent(getApplicationContext(), WatchDogService.class));
        }else {
            Log.d(LOGTAG,"WatchDogService is running");
        }

        // A connect is queued only when not connected. A repeated start while connected only
        // repeats the keep-alive and component steps.
        if (!ZendetroService.isConnected) {
            addTask(new Thread(new Runnable() {
                @Override
                public void run() {
                    initConnect();
                }
            }));
            // On an empty queue, addTask submits the task at once and sets running. runTask then
            // resets running and, finding the queue empty, only decrements the tracker. The queue
            // is therefore idle again while the task runs.
            runTask();
        }

        // Keeps WatchDogService enabled without killing the app.
        getPackageManager().setComponentEnabledSetting(new
                        ComponentName(getPackageName(), WatchDogService.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    /**
     * Each call reaches onStartCommand. onCreate runs only when the service is not already
     * running.
     */
    public static void init(Context context) {
        Intent intent = new Intent(context, ZendetroService.class);
        context.startService(intent);
    }

    private void addTask(Runnable runnable) {
        Log.d(LOGTAG, "addTask(runnable)...");
        // Each addTask counts one task, and the unconditional decrease in runTask balances it.
        taskTracker.increase();

        synchronized (taskList) {
            // A task starts at once only when nothing is queued and nothing is marked running.
            // Otherwise it waits in taskList for a later runTask.
            if (taskList.isEmpty() && !running) {// if taskList is empty and no task running. start it.
                running = true;
                futureTask = taskSubmitter.submit(runnable);
                // On a null future, the count taken above is released at once.
                if (futureTask == null) {
                    taskTracker.decrease();
                }
            } else {// add to taskList
                taskList.add(runnable);

            }
        }
        Log.d(LOGTAG, "addTask(runnable)... done");
    }

    /**
     * Marks the previous task finished, then starts the oldest queued task, if any. Every caller
     * here calls it right after addTask, so the queue moves forward one task per call.
     */
    private void runTask() {
        Log.d(LOGTAG, "runTask()...");
        synchronized (taskList) {
            running = false;
            futureTask = null;
            if (!taskList.isEmpty()) {
                Runnable runnable = taskList.get(0);
                taskList.remove(0);
                running = true;
                futureTask = taskSubmitter.submit(runnable);
                if (futureTask == null) {
                    taskTracker.decrease();
                }
            }
        }
        taskTracker.decrease();
        Log.d(LOGTAG, "runTask()...done");
    }

    /**
     * Queues a task that sends a TAG message with this tag while connected. When not connected,
     * the task sleeps 30 s on its worker thread and queues itself again, so it repeats until a
     * connection exists.
     */
    public static void setTag(final String tag) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                if (ZendetroService.isConnected) {
                    PushMessageProtocol.PushMessage.Builder builder = PushMessageProtocol.PushMessage.newBuilder();
                    builder.setMeid(szImeid);
                    builder.setAppKey(appKey);
                    builder.setType(PushMessageProtocol.MessageType.TAG);
                    builder.setMessage(tag);
                    PushMessageProtocol.PushMessage ps = builder.build();
                    // Writes through the latest connect() future's channel, not through the
                    // handler context.
                    ZendetroService.f.channel().writeAndFlush(ps);
                    Log.e(LOGTAG, "setTag: " + tag);
                } else {
                    Log.d(LOGTAG, "连接服务器失败,30s后重新添加Tag");
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (Exception e) {
                    }
                    zendetroService.addTask(this);
                    zendetroService.runTask();
                }
            }
        };
        zendetroService.addTask(task);
        zendetroService.runTask();

    }

    /**
     * Same retry scheme as setTag, but it sends TAG_REMOVE.
     */
    public static void removeTag(final String tag) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                if (ZendetroService.isConnected) {
                    PushMessageProtocol.PushMessage.Builder builder = PushMessageProtocol.PushMessage.newBuilder();
                    builder.setMeid(szImeid);
                    builder.setAppKey(appKey);
                    builder.setType(PushMessageProtocol.MessageType.TAG_REMOVE);
                    builder.setMessage(tag);
                    PushMessageProtocol.PushMessage ps = builder.build();
                    ZendetroService.f.channel().writeAndFlush(ps);
                    Log.e(LOGTAG, "removeTag: " + tag);
                } else {
                    Log.d(LOGTAG, "连接服务器失败,30s后重新删除Tag");
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (Exception e) {
                    }
                    zendetroService.addTask(this);
                    zendetroService.runTask();
                }
            }
        };
        zendetroService.addTask(task);
        zendetroService.runTask();
    }

    /**
     * Builds a fresh Bootstrap and event loop group, makes the first connect(), then starts the
     * periodic connection check. Later calls on the same service only connect() again.
     */
    private void initConnect() {
        // isFirst belongs to the instance while b is static, so a new service instance builds its
        // own Bootstrap and group.
        if (!isFirst) {
            connect();
            return;
        }
        // This group runs the connect listener, the channel handlers and the retry scheduled
        // below; onDestroy shuts it down.
        EventLoopGroup workerGroup = new NioEventLoopGroup();

        b = new Bootstrap();
        b.group(workerGroup);
        b.channel(NioSocketChannel.class);
        //配置 Channel
        //配置数据发送水位线
        b.option(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 32 * 1024);
        b.option(ChannelOption.WRITE_BUFFER_LOW_WATER_MARK, 8 * 1024);
        //池化的，重用缓冲区 （默认UnpooledByteBufAllocator）
        b.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
        //设置连接队列大小
        b.option(ChannelOption.SO_BACKLOG, 128);
        //设置连接超时
        b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000);

        //自定义Handler
        b.handler(new
                PushNotificationClientInitializer(getApplicationContext(), szImeid, appKey, size, heartbeat));
        // On success it sends the CONN registration. On failure it clears isConnecting and schedules
        // connect() through the task queue 3 s later if a network is available; otherwise it
        // waits for the receiver or timer.
        channelFutureListener = new ChannelFutureListener() {

            @Override
            public void operationComplete(ChannelFuture future) throws Exception {

                Log.d(LOGTAG, "isDone:" + future.isDone() + "     isSuccess:" + future.isSuccess() + "     cause" + future.cause() + "        isCancelled" + future.isCancelled());
                if (future.isSuccess()) {
                    ZendetroService.isConnecting = false;
                    Log.d(LOGTAG, "连接服务器成功");
                    ZendetroService.isConnected = true;

                    // builder and ps are instance fields, overwritten on each successful connect.
                    builder = PushMessageProtocol.PushMessage.newBuilder();

                    //发送注册信息
                    builder.setMeid(szImeid);
                    builder.setAppKey(appKey);
                    builder.setType(PushMessageProtocol.MessageType.CONN);
                    ps = builder.build();
                    // CONN registers the device id and app key with the server on the newly
                    // connected channel.
                    future.channel().writeAndFlush(ps);

                    Log.e(LOGTAG, "meid = " + builder.getMeid());
                    Log.e(LOGTAG, "appkey = " + builder.getAppKey());
                    Log.e(LOGTAG, "apptype = " + builder.getType());
                } else {
                    ZendetroService.isConnected = false;
                    if (isNetworkConnected()) {
                        ZendetroService.isConnecting = false;
                        Log.d(LOGTAG, "连接服务器失败，尝试重连");
                        // Runs on the failed channel's event loop, which comes from the shared
                        // group. E.g. a refused connect at time t queues connect() at t+3 s, and
                        // while a network stays up each failure repeats this every 3 s.
                        future.channel().eventLoop().schedule(new Runnable() {
                            @Override
                            public void run() {
                                addTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        connect();
                                    }
                                });
                                runTask();
                            }
                        }, 3, TimeUnit.SECONDS);
                    } else {
                        ZendetroService.isConnecting = false;
                        Log.d(LOGTAG, "网络不可用");
                    }
                }
            }
        };
        // The listener must exist before this first connect(), because connect() attaches it to
        // the future.
        connect();
        // Cleared after the first connect, so zendetroReceiver reacts from now on and later
        // initConnect calls only reconnect.
        isFirst = false;
        // First check after 10 s, then every 5 minutes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isNetworkConnected()) {
                    // channel is the latest connect's channel. A closed channel counts as
                    // disconnected even while isConnected is still true.
                    if (!(ZendetroService.isConnected && channel.isOpen())) {
                        Log.d(LOGTAG, "连接断开，尝试重连");
                        addTask(new Runnable() {
                            @Override
                            public void run() {
                                connect();
                            }
                        });
                        runTask();
                    } else {
                        // The flag is cleared only when the link is healthy or there is no
                        // network. When the link is down, the queued connect() needs the flag to
                        // be clear already.
                        ZendetroService.isConnecting = false;
                        Log.d(LOGTAG, "连接正常");
                    }
                } else {
                    ZendetroService.isConnecting = false;
                    Log.d(LOGTAG, "网络不可用");
                }
            }
        }, 10 * 1000, 5 * 60 * 1000);
    }

    /**
     * Starts one asynchronous connect to serverIp and serverPort, attaches the listener and
     * records f and channel. It returns before the outcome is known. initConnect must have built b
     * and the listener first.
     */
    public void connect() {
        synchronized (isConnecting) {
            // While an attempt is pending, the call only logs. The listener, or another path
            // listed on isConnecting, clears the flag.
            if (isConnecting) {
                Log.d(LOGTAG, "正在连接中");
            } else {
                isConnecting = true;
                try {
                    Log.e(LOGTAG, "开始连接");
                    f = b.connect(serverIp, serverPort);
                    // If the future is already complete, Netty runs the listener right away.
                    f.addListener(channelFutureListener);
                    channel = f.channel();
                } catch (Exception e) {
                    Log.e(LOGTAG, "连接失败", e);
                    ZendetroService.isConnected = false;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Not bindable; apps start it through init().
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure we stop the executor service when we are done with it!
        executorService.shutdown();
        // The check, both receivers and the connection go too. isConnecting stays true while the
        // group closes, so channelInactive does not connect again; a restart then starts afresh.
        timer.cancel();
        unregisterReceiver(mZendetroReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        if (b != null) {
            isConnecting = true;
            // Blocks until the group has shut down, with zero quiet period and timeout.
            b.config().group().shutdownGracefully(0, 0, TimeUnit.SECONDS).syncUninterruptibly();
        }
        // The flags are reset only after the group is gone, so a channelInactive during shutdown
        // saw isConnecting as true.
        isConnecting = false;
        isConnected = false;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    /**
     * True from a task's submission until the next runTask. It is read and written only under
     * taskList's lock.
     */
    private boolean running = false;

    /**
     * Started by onStartCommand on API 18 to 24. It goes foreground with the same id as the outer
     * service, then stops itself.
     */
    public static class GrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public IBinder onBind(Intent mintent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Runs the periodic check scheduled in initConnect. onDestroy cancels it; a cancelled Timer
     * cannot schedule again, but each service instance creates its own.
     */
    private Timer timer = new Timer();
    /**
     * Cached so that onCreate looks them up once per instance.
     */
    private ApplicationInfo appInfo = null;
    TelephonyManager TelephonyMgr = null;

    /**
     * Reconnects when mobile data or Wi-Fi becomes connected. net stores the last type (0 none, 1
     * mobile, 2 Wi-Fi) so repeated broadcasts for the same type are ignored; since net starts at
     * 2, the first Wi-Fi broadcast does not reconnect. Mobile is checked first. A type the device
     * lacks counts as not connected.
     */
    private class zendetroReceiver extends BroadcastReceiver {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Ignored until initConnect has made its first connect().
            if (!isFirst) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State wi = wiNetInfo == null ? null : wiNetInfo.getState();
                    NetworkInfo moNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State mo = moNetInfo == null ? null : moNetInfo.getState();

                    if (net != 1 && NetworkInfo.State.CONNECTED == mo) {
                        Log.e(LOGTAG, "onReceive: 连上了数据网络");
                        // Cleared first, so a pending attempt on the previous network does not
                        // make the queued connect() skip.
                        isConnecting = false;
                        addTask(new Runnable() {
                            @Override
                            public void run() {
                                connect();
                            }
                        });
                        runTask();
                        // E.g. with net at 2, mobile connecting triggers a reconnect and sets net
                        // to 1. A second mobile broadcast with Wi-Fi still down then matches no
                        // branch.
                        net = 1;
                    } else if (net != 2 && NetworkInfo.State.CONNECTED == wi) {
                        isConnecting = false;
                        Log.e(LOGTAG, "onReceive: 连上了wifi");
                        addTask(new Runnable() {
                            @Override
                            public void run() {
                                connect();
                            }
                        });
                        runTask();
                        net = 2;
                    } else if (NetworkInfo.State.CONNECTED != wi && NetworkInfo.State.CONNECTED != mo) {
                        // Both networks down resets net, so the next connection of either type
                        // reconnects.
                        net = 0;
                    }
                }
            }
        }
    }

    /**
     * True only when there is an active network that reports itself available. No active network
     * gives false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Belongs to the instance; initConnect clears it after the first connect().
     */
    boolean isFirst = true;
    zendetroReceiver mZendetroReceiver;
    int net = 2;

    /**
     * Turns each local broadcast from the handler into a notification. The parsed fields arrive
     * through the static content fields set by messageHandler.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // i serves as both the notification id and the PendingIntent request code, so each
            // message gets its own notification instead of replacing the last one.
            int i = count++;
            String message = intent.getStringExtra("message");
            Log.e("=====================", "onReceive: " + message);
            // Fills the static title, text and type fields; a field the message lacks stays empty.
            messageHandler(message);
            //将推送内容解析出来，显示在通知内容中

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle("示例推送" + contentTitle)
                    .setContentText(contentText);

            mBuilder.setTicker(contentTitle);//第一次提示消息的时候显示在通知栏上
            mBuilder.setAutoCancel(true);//设置这个标志当用户单击面板就可以让通知将自动取消

            mBuilder.setDefaults(Notification.DEFAULT_ALL);//使用当前的用户默认设置添加声音、闪灯和振动效果

            // The target activity depends on whether this app's process is in the foreground.
            // Apart from that, both branches build the same intent.
            if (isAppOnForeground()) {
                Intent resultIntent = new Intent();
                resultIntent.setClassName(context, "com.ralviria.qqy.ui.IndexActivity");
                // push is "1" only for the four msg06 types. Any other type, an empty one
                // included, gives "0".
                if ("msg06-1".equals(messageType) || "msg06-2".equals(messageType) || "msg06-3".equals(messageType) || "msg06-4".equals(messageType)) {
                    resultIntent.putExtra("push", "1");
                } else {
                    resultIntent.putExtra("push", "0");
                }
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code i, so
                // the extras set here are the ones delivered.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, i, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(i, mBuilder.getNotification());

            } else {
                Intent resultIntent = new Intent();
                resultIntent.setClassName(context, "com.ralviria.qqy.MainActivity");
                if ("msg06-1".equals(messageType) || "msg06-2".equals(messageType) || "msg06-3".equals(messageType) || "msg06-4".equals(messageType)) {
                    resultIntent.putExtra("push", "1");
                } else {
                    resultIntent.putExtra("push", "0");
                }
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, i, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(i, mBuilder.getNotification());

            }
        }

        /**
         * Looks for a running process whose name equals the package name and whose importance is
         * foreground. A null process list gives false.
         */
        public boolean isAppOnForeground() {
            // Returns a list of application processes that are running on the device

            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null)
                return false;

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Expects JSON with title, alert and extras.MessageType. Fields are set in order and any
     * exception is swallowed, e.g. a message without extras gets title and text but an empty
     * messageType.
     */
    protected void messageHandler(String str) {
        // Reset first, so fields from an earlier message never carry over when parsing stops
        // early.
        contentTitle = "";
        contentText = "";
        messageType = "";
        try {
            JSONObject parentObj = new JSONObject(str);
            contentTitle = parentObj.getString("title");
            contentText= parentObj.getString("alert");
            JSONObject extras = parentObj.getJSONObject("extras");
            messageType = extras.getString("MessageType");
        } catch (Exception e) {

        }
    }

    protected void messageHandler(String str, String contentText, String contentTitle) {
        String[] split = str.split("\"");
        Log.e("=====================", "messageHandler: 3");
    }
}
