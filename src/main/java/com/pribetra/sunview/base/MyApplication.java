/*
 * Sets up process-wide state at start: the static application context, Util.rootPath as the
 * internal files directory, and a background flag in CommUtils that is kept up to date by counting
 * started activities.
 */
package com.pribetra.sunview.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pribetra.sunview.utils.CommUtils;
import com.pribetra.sunview.utils.Util;

public class MyApplication extends Application {

    private static Context mContext;

    public static boolean isStartActivity = false;

    /* 已启动（可见）的Activity数量，为0时应用在后台 */
    private int startedActivityCount = 0;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Util.rootPath = getFilesDir().getAbsolutePath();
        // The app counts as in the background until the first activity starts.
        CommUtils.getInstant().setInbackGround(true);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                CommUtils.getInstant().setInbackGround(false);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    CommUtils.getInstant().setInbackGround(true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
