/*
 * Wraps one device channel. initPlayer sets the device id and channel, and every later call sends
 * them to the DeviceManager singleton. The video status drives what onDraw paints. stopVideo sets
 * the status at once, while openVideo leaves it to a later event passed to ChangeVideoStatus.
 */
package com.pribetra.sunview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.pribetra.sunview.bean.DeviceInfo;
import com.pribetra.sunview.bean.EventInfo;
import com.pribetra.sunview.nativeFuntion.DeviceManager;

/**
 * One channel's live video. The picture comes from the device, which is not here, so the window
 * shows a plain surface whose colour tells the video status.
 */
public class PandaVideoWindow extends View {

    public static final int STATUS_FAILED = 11;
    public static final int STATUS_PLAYING = 13;
    public static final int STATUS_STOPPED = 15;

    /**
     * Stays "" until initPlayer, and a null id from the device info also becomes "".
     */
    private String deviceId = "";
    private int channelId;
    /**
     * Starts as stopped, so a window that was never opened draws black.
     */
    private int videoStatus = STATUS_STOPPED;

    public PandaVideoWindow(Context context) {
        super(context);
    }

    public void initPlayer(DeviceInfo deviceInfo, int channel) {
        deviceId = deviceInfo.getDeviceId() == null ? "" : deviceInfo.getDeviceId();
        channelId = channel;
    }

    /* The outcome arrives as an EventInfo, through ChangeVideoStatus. */
    public void openVideo() {
        DeviceManager.getInstance().openVideo(deviceId, channelId);
    }

    public void stopVideo() {
        DeviceManager.getInstance().stopVideo(deviceId, channelId);
        // Marks the window stopped locally without waiting for an event.
        setVideoStatus(STATUS_STOPPED);
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void ChangeVideoStatus(EventInfo event) {
        setVideoStatus(event.getVideoStatus());
    }

    /**
     * invalidate redraws the window, so the new colour shows after every status change.
     */
    private void setVideoStatus(int status) {
        videoStatus = status;
        invalidate();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getSensorParam() {
        String param = DeviceManager.getInstance().getSensorParam(deviceId, channelId);
        // A null answer from the manager is returned as "".
        return param == null ? "" : param;
    }

    public int setSensorParam(String param) {
        // Only the device id is passed; in the tests the parameter string carries its own
        // channel_id.
        return DeviceManager.getInstance().setSensorParam(deviceId, param);
    }

    public int saveImageAdjustParam(int brightness, int contrast, int saturation, int sharpness) {
        return DeviceManager.getInstance().saveImageAdjustParam(deviceId, channelId, brightness, contrast, saturation, sharpness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (videoStatus == STATUS_PLAYING) {
            canvas.drawColor(Color.rgb(0x1b, 0x5e, 0x20));
        } else if (videoStatus == STATUS_FAILED) {
            canvas.drawColor(Color.rgb(0x8b, 0x1a, 0x1a));
        } else {
            // Stopped and any other value not handled above draw black.
            canvas.drawColor(Color.BLACK);
        }
    }
}
