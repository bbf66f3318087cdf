/*
 * Turns the notification action into an activity launch that DeviceManagerActivity recognises as
 * an alarm tap.
 */
package com.pribetra.sunview.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribetra.sunview.activity.DeviceManagerActivity;
import com.pribetra.sunview.utils.CommUtils;
import com.pribetra.sunview.utils.Util;

/**
 * Receives a tap on an alarm notification (before Android 12) and opens DeviceManagerActivity.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("Activity_Message_Action".equals(intent.getAction())) {
            // The flag is set before startActivity so that handlePushNotify sees true; any other
            // action is ignored.
            CommUtils.getInstant().setGoAlarmInterface(true);
            Intent activityIntent = new Intent(context, DeviceManagerActivity.class);
            activityIntent.setAction(Util.PUSHNOTIFY);
            // A receiver's context is not an activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }
}
