/*
 * Entry screen that asks for the notification permission on Android 13 and later, starts
 * WebSocketClientService and handles a launch from an alarm notification.
 * NotificationBroadcastReceiver sets the go-alarm flag in CommUtils and opens this screen with the
 * PUSHNOTIFY action. handlePushNotify acts only when both conditions hold, then clears the
 * notifications and their count and has NotificaitonUtils move the alarms to local events.
 */
package com.pribetra.sunview.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.pribetra.sunview.push.WebSocketClientService;
import com.pribetra.sunview.utils.CommUtils;
import com.pribetra.sunview.utils.NotificaitonUtils;
import com.pribetra.sunview.utils.Util;

/**
 * The launcher: starts the alarm push service, and stores the alarms of a tapped notification.
 */
public class DeviceManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
        // Runs on every create; repeated startService calls reach the same running service rather
        // than starting a new one.
        startService(new Intent(this, WebSocketClientService.class));
        handlePushNotify(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first created the activity.
        setIntent(intent);
        handlePushNotify(intent);
    }

    /* 从报警通知进入：清除通知和计数，并把服务器缓存的报警保存到本地 */
    private void handlePushNotify(Intent intent) {
        if (intent != null && Util.PUSHNOTIFY.equals(intent.getAction()) && CommUtils.getInstant().getGoAlarmInterface()) {
            // The flag is cleared first, so seeing the same intent again, as after recreation,
            // does not repeat the work.
            CommUtils.getInstant().setGoAlarmInterface(false);
            NotificaitonUtils notificaitonUtils = NotificaitonUtils.getInstance();
            notificaitonUtils.resetNotificationNum();
            notificaitonUtils.clearAllNotification((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
            notificaitonUtils.changeNotifyToLocalEvent();
        }
    }
}
