/*
 * Read-only holder of a single image url, with a getter and no setter.
 */
package com.pribetra.sunview.bean;

public class GeTuiAlarmPushImg {

    private String img_url;

    public String getImg_url() {
        return img_url;
    }
}
