/*
 * Process-wide mutable cache of fragments keyed by integer, shared through a public static map.
 */
package com.pribetra.sunview.factory;

import android.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class PandaDeviceFragmentFactory {

    /* 已创建的设备页Fragment缓存 */
    public static Map<Integer, Fragment> mCacheFramgents = new HashMap<>();
}
