package com.zzt.mobile.libspeed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zzt.mobile.libspeed.object.SPEEDINGRst;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in of the speed-up SDK (network QoS: nothing is asked of the network). Each call answers
 * its handler with a SPEEDINGRst as msg.obj: a new speed-up id, or an error before CommInit.init.
 */
public class CommFunction {
    private static final Set<String> running = new HashSet<String>();
    private static int next;

    public static synchronized void SPEEDING(Context context, String ip, String account, String product, int a, int b, int c, Handler handler) {
        SPEEDINGRst r;
        if (CommInit.appId == null)
            r = new SPEEDINGRst(null, false, "未初始化");
        else {
            String id = "speed" + (++next);
            running.add(id);
            r = new SPEEDINGRst(id, true, null);
        }
        handler.sendMessage(Message.obtain(handler, 0, r));
    }

    public static synchronized void CLOSE_SPEEDING(Context context, String ip, String id, Handler handler) {
        boolean ok = running.remove(id);
        handler.sendMessage(Message.obtain(handler, 0, new SPEEDINGRst(id, ok, ok ? null : "加速不存在")));
    }
}
