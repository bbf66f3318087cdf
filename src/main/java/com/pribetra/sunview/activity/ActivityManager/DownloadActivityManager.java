/*
 * Keeps one process-wide registry of the open download screens. DownloadAcivity adds itself in
 * onCreate and removes itself in onDestroy, so the list holds the instances that sit between those
 * two calls.
 */
package com.pribetra.sunview.activity.ActivityManager;

import com.pribetra.sunview.activity.DownloadAcivity;

import java.util.ArrayList;

public class DownloadActivityManager {

    private static volatile DownloadActivityManager sInstance = null;

    private final ArrayList<DownloadAcivity> activityList = new ArrayList<>();

    /**
     * Double-checked locking on the volatile field creates the single instance on the first call.
     */
    public static DownloadActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadActivityManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and removals.
     */
    public ArrayList<DownloadAcivity> getActivityList() {
        return activityList;
    }

    public void addActivity(DownloadAcivity activity) {
        activityList.add(activity);
    }

    public void removeActivity(DownloadAcivity activity) {
        activityList.remove(activity);
    }
}
