/*
 * A long-lived service that listens on the local broadcast bus for "zendetro.notification.message"
 * intents and posts one system notification for each. It parses the JSON "message" extra into
 * shared static title, text and type fields. Tapping the notification opens IndexActivity when the
 * app's process is in the foreground and MainActivity otherwise, with a "push" extra of "1" for
 * the four msg06 types and "0" for the rest. onCreate registers the receiver and calls Daemon.run;
 * onDestroy unregisters it and starts the service again.
 */
package com.hx.jsictlibrary;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import daemon.Daemon;

import java.util.List;

import org.json.JSONObject;

public class BroadcastReceiverService extends Service {

    MyReceiver myReceiver;
    Class noteClass;
    int icon;
    /**
     * Shared across instances: each received message takes the next value as both its notification
     * id and its PendingIntent request code, so notifications do not replace one another.
     */
    static int count = 0;
    boolean used = false;

    /**
     * Written by messageHandler and read right after in the same onReceive call, so they only hold
     * values for the message being handled.
     */
    static String contentTitle ;
    static String contentText ;
    static String messageType ;


    @Override
    public void onCreate() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zendetro.notification.message");
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same manager
        // in this process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);

        Log.e("=====================", "onCreate: 成功" );
        Daemon.run(BroadcastReceiverService.this,BroadcastReceiverService.class,120);
    }


    @Override
    public void onStart(Intent intent, int startId) {

        Log.e("=====================", "onStart: 成功" );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered first so the dying instance stops handling messages; the
        // startService call then recreates the service, and onCreate registers a new receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        Intent intentNote=new Intent(this,BroadcastReceiverService.class);
        startService(intentNote);
        Log.e("=====================", "onDestroy: 成功" );
    }



    //onReceive中获取到通知信息后，将信息传递到Service中Notification显示
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Post-increment: the first message gets id 0, the next 1, and so on.
            int dataCode = count++;
            String message = intent.getStringExtra("message");//此处获得的正是推送来的message
            Log.e("=====================", "onReceive: " + message);

            // Fills the static fields; any field not parsed stays an empty string, so the title
            // becomes just the prefix and an empty type matches no msg06 case.
            messageHandler(message);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
            nb.setSmallIcon(R.drawable.push_icon).setContentTitle("天翼全球眼" + contentTitle).setContentText(contentText);
            nb.setTicker(contentTitle);
            nb.setAutoCancel(true); //设置点击通知后让此通知消失;
            nb.setDefaults(Notification.DEFAULT_ALL);
            if (isAppOnForeground()) {
                //前台，点击通知跳转到IndexActivity
                Intent resultIntent = new Intent();
                resultIntent.setClassName(context, "com.ralviria.qqy.ui.IndexActivity");
                // Types msg06-1 to msg06-4 set push to "1"; every other type, including an empty
                // one, sets "0".
                if(messageType.equals("msg06-1") || messageType.equals("msg06-2") || messageType.equals("msg06-3") || messageType.equals("msg06-4")){
                    resultIntent.putExtra("push", "1");
                }else {
                    resultIntent.putExtra("push", "0");
                }
                //设置启动模式
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The unique dataCode gives each notification its own PendingIntent;
                // FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, dataCode, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                nb.setContentIntent(resultPendingIntent);

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notify = nb.getNotification();
                nm.notify(dataCode, notify);
            } else {
                // 后台，跳转到启动页
                Intent resultIntent = new Intent();
                resultIntent.setClassName(context, "com.ralviria.qqy.MainActivity");
                if(messageType.equals("msg06-1") || messageType.equals("msg06-2") || messageType.equals("msg06-3") || messageType.equals("msg06-4")){
                    resultIntent.putExtra("push", "1");
                }else {
                    resultIntent.putExtra("push", "0");
                }
                //设置启动模式
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, dataCode, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                nb.setContentIntent(resultPendingIntent);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notify = nb.getNotification();
                nm.notify(dataCode, notify);
            }
        }
        /**
         * Returns true only when a running process named exactly as this package reports
         * IMPORTANCE_FOREGROUND; a null process list counts as background.
         */
        public boolean isAppOnForeground() {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                    .getRunningAppProcesses();
            if (appProcesses == null)
                return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 传入Json字符串参数，解析title和alert
     */
    protected void messageHandler(String jsonStr) {
        // Resets all three fields, then reads title, alert and extras.MessageType in that order. A
        // failure at one key leaves the later fields empty: {"title":"A","alert":"B"} gives title
        // A, text B and an empty type. A null message also ends in the catch.
        contentTitle = "";
        contentText = "";
        messageType = "";
        try {
            JSONObject json = new JSONObject(jsonStr);
            contentTitle = json.getString("title");
            contentText = json.getString("alert");
            JSONObject json2 = json.getJSONObject("extras");
            messageType = json2.getString("MessageType");
        } catch (Exception e) {
            Log.e("=====================", "messageHandler: " + e.getMessage());
        }

    }

    /**
     * Takes the title and text from the arguments instead of parsing, and leaves messageType as
     * the previous call set it.
     */
    protected void messageHandler(String jsonStr,String title,String alert) {
        String[] a = jsonStr.split("\"");
        contentTitle = title;
        contentText = alert;
        Log.e("=====================", "messageHandler: 3");
    }



}
