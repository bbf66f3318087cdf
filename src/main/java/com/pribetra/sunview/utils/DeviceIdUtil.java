/*
 * Returns one random id per install, kept in shared preferences under the key "id".
 */
package com.pribetra.sunview.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdUtil {

    /**
     * 第一次调用时生成并保存，之后本次安装内保持不变
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DEVICE_ID", Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString("id", "");
        if (deviceId.length() == 0) {
            // A random UUID with its dashes removed, which leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // commit writes before the method returns, and the method is synchronized, so two
            // first calls cannot each store a different id.
            sharedPreferences.edit().putString("id", deviceId).commit();
        }
        return deviceId;
    }
}
