/*
 * Holds an activity class, a context and an icon id, and on pushNote() starts a service with the
 * activity class as the "class" extra and the icon as the "icon" extra. The started service is
 * BroadcastReceiverService unless the four-argument constructor names another.
 */
package com.hx.jsictlibrary;

import android.content.Context;
import android.content.Intent;

public class Message {
    private Class activityClass;
    private Context context;
    private int icon;
    /**
     * Default target of pushNote(); only the four-argument constructor replaces it.
     */
    private Class serviceClass = BroadcastReceiverService.class;

    public Message(Class activityClass, Context context, int icon) {
        this.activityClass = activityClass;
        this.context = context;
        this.icon = icon;
    }

    public Message(Class activityClass, Context context, int icon, Class serviceClass) {
        this.activityClass = activityClass;
        this.context = context;
        this.icon = icon;
        this.serviceClass = serviceClass;
    }

    public void pushNote() {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("class", activityClass);
        intent.putExtra("icon", icon);
        context.startService(intent);
    }
}
