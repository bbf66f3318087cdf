package com.pribetra.sunview.mvp.presenter;

import android.content.Context;

import com.pribetra.sunview.mvp.view.InsightInterfase;
import com.pribetra.sunview.nativeFuntion.DeviceManager;

/**
 * Base presenter of the intelligent-analysis screens: holds their view and the device manager.
 */
public class InsightActivityPre {

    protected InsightInterfase mInsightInterfase;
    protected DeviceManager deviceManager = DeviceManager.getInstance();

    public InsightActivityPre(Context context, InsightInterfase insightInterfase) {
        this.mInsightInterfase = insightInterfase;
    }
}
