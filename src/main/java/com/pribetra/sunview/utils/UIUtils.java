/*
 * Small helpers for reading strings through the application context, telling a tablet from a
 * phone, and converting temperatures.
 */
package com.pribetra.sunview.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.pribetra.sunview.base.MyApplication;

public class UIUtils {

    public static String getString(int resId) {
        return MyApplication.getContext().getResources().getString(resId);
    }

    /* 屏幕尺寸为large及以上时视为平板 */
    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so both large and xlarge screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /* 摄氏度转华氏度 */
    public static float getFahrenheit(float celsius) {
        // For example, 100 gives 212 and -40 gives -40.
        return celsius * 9f / 5f + 32f;
    }
}
