/*
 * Element type of the device lists that ImageAdjustmentActivity and InvadeActivity parse from
 * Intent JSON with Gson. It has getters only, so its values come from that parsing.
 */
package com.pribetra.sunview.bean;

import java.util.List;

public class DeviceInfo {

    private String deviceId;
    private List<Integer> channels;
    private int deviceType;
    private int typeFromDevice;

    public String getDeviceId() {
        return deviceId;
    }

    public List<Integer> getChannels() {
        return channels;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getTypeFromDevice() {
        return typeFromDevice;
    }
}
