/*
 * Immutable video status for one device channel, with every field set in the constructor.
 * ImageAdjustmentActivity receives it from EventBus and passes it on to its video windows.
 */
package com.pribetra.sunview.bean;

public class EventInfo {

    private String deviceID;
    private int channelID;
    /* 15 未播放, 13 播放中, 11 打开失败 */
    private int videoStatus;

    public EventInfo(String deviceID, int channelID, int videoStatus) {
        this.deviceID = deviceID;
        this.channelID = channelID;
        this.videoStatus = videoStatus;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getChannelID() {
        return channelID;
    }

    public int getVideoStatus() {
        return videoStatus;
    }
}
