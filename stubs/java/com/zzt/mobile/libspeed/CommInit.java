package com.zzt.mobile.libspeed;

/** Stand-in of the network speed-up (QoS) SDK's set-up. */
public class CommInit {
    static String appId;

    public static void init(String appId, String appKey) {
        CommInit.appId = appId;
    }
}
