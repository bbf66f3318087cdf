/*
 * Holds shared app-wide values and maps the phone maker to a number for its push channel.
 */
package com.pribetra.sunview.utils;

import android.os.Build;

import java.util.Locale;

public class Util {

    /* 应用的存储目录，MyApplication启动时设置 */
    public static String rootPath;

    /* 点击报警通知打开DeviceManagerActivity时的Action */
    public static final String PUSHNOTIFY = "com.pribetra.sunview.PUSHNOTIFY";

    /**
     * 手机厂商自带的推送通道编号，其它厂商返回-1
     */
    public static int getProducer() {
        // Locale.ROOT keeps the lowercasing the same in every user locale; a null maker becomes ""
        // and falls to -1.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        switch (manufacturer) {
            case "huawei":
                return 1;
            case "xiaomi":
                return 2;
            case "oppo":
                return 3;
            case "vivo":
                return 4;
            case "meizu":
                return 5;
            default:
                return -1;
        }
    }
}
