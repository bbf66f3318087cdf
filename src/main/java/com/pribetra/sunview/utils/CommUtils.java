/*
 * Process-wide singleton holding one shared Gson and two flags. The go-alarm flag is set by
 * NotificationBroadcastReceiver and cleared by DeviceManagerActivity; the background flag is
 * maintained by MyApplication.
 */
package com.pribetra.sunview.utils;

import com.google.gson.Gson;

public class CommUtils {

    /**
     * volatile lets the double-checked locking in getInstant publish a fully built instance.
     */
    private static volatile CommUtils sInstance = null;

    private final Gson gson = new Gson();

    /* 通知点击后是否需要进入报警界面 */
    private volatile boolean isGoAlarmInterface = false;

    /* 应用是否在后台 */
    private volatile boolean inBackGround = true;

    private CommUtils() {
    }

    public static CommUtils getInstant() {
        if (sInstance == null) {
            synchronized (CommUtils.class) {
                if (sInstance == null) {
                    sInstance = new CommUtils();
                }
            }
        }
        return sInstance;
    }

    public Gson getGson() {
        return gson;
    }

    public void setGoAlarmInterface(boolean goAlarmInterface) {
        isGoAlarmInterface = goAlarmInterface;
    }

    public boolean getGoAlarmInterface() {
        return isGoAlarmInterface;
    }

    public boolean getInbackGround() {
        return inBackGround;
    }

    public void setInbackGround(boolean inBackGround) {
        this.inBackGround = inBackGround;
    }
}
