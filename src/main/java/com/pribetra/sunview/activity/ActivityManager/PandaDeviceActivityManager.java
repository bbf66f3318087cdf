/*
 * Holds one registered activity so that other code can close it. ImageAdjustmentActivity registers
 * itself in onCreate, and deletePandaDeviceActivity finishes that activity and clears the slot.
 */
package com.pribetra.sunview.activity.ActivityManager;

import android.app.Activity;

public class PandaDeviceActivityManager {

    private static volatile PandaDeviceActivityManager sInstance = null;

    /**
     * There is only one slot: a later setPandaDeviceActivity replaces the earlier activity without
     * finishing it.
     */
    private Activity pandaDeviceActivity;

    public static PandaDeviceActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (PandaDeviceActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new PandaDeviceActivityManager();
                }
            }
        }
        return sInstance;
    }

    public void setPandaDeviceActivity(Activity activity) {
        pandaDeviceActivity = activity;
    }

    /* 关闭并移除登记的实时预览界面 */
    public void deletePandaDeviceActivity() {
        // Because of the null check, a second call, or a call made before any registration, does
        // nothing.
        if (pandaDeviceActivity != null) {
            pandaDeviceActivity.finish();
            pandaDeviceActivity = null;
        }
    }
}
