/*
 * Sets the launcher icon badge through ShortcutBadger; whether a badge actually appears depends on
 * the launcher.
 */
package com.pribetra.sunview.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgerUtil {

    /* 设置桌面图标角标数量 */
    public static void addBadger(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
