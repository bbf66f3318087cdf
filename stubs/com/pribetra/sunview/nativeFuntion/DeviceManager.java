/*
 * Stand-in for the device SDK's DeviceManager, a native library that cannot be had here. It keeps
 * in memory what a device would keep (push client id, known devices' names, open streams, image
 * parameters, perimeter parameters) and answers as the app expects; there is no camera behind it.
 */
package com.pribetra.sunview.nativeFuntion;

import com.pribetra.sunview.bean.EventInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceManager {

    /* Image parameter ids: brightness, contrast, saturation, sharpness. */
    private static final int[] SENSOR_IDS = {34, 2353, 2337, 2321};
    private static final Pattern SENSOR_PAIR = Pattern.compile("\\((\\d+),([+-]?\\d+)\\)");

    private static DeviceManager instance;

    private final Map<Integer, String> apnsClientIds = new HashMap<>();
    private final Map<String, String> localDevices = new HashMap<>();
    private final Set<String> openStreams = new HashSet<>();
    private final Map<String, Map<Integer, Integer>> sensorParams = new HashMap<>();
    private final Map<String, String> perimeterParams = new HashMap<>();

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public synchronized int setAPNSClientID(int type, String clientId) {
        apnsClientIds.put(type, clientId);
        return 0;
    }

    /* Adds a device channel to the local device table, as adding a device in the app would. */
    public synchronized void setNickNameAndChannelName(String deviceId, int chn, String nickName, String channelName) {
        localDevices.put(deviceId + "/" + chn, nickName + "~" + channelName);
    }

    /* "nickname~channelName" of a locally known device, "" for any other. */
    public synchronized String getNickNemAndChannelNameByFromDeviceID(String deviceId, int chn) {
        String names = localDevices.get(deviceId + "/" + chn);
        return names == null ? "" : names;
    }

    /* Opens a live stream; the outcome arrives as an EventInfo on EventBus: 13 playing, 11 failed. */
    public int openVideo(String deviceId, int channel) {
        boolean opened = deviceId != null && deviceId.length() > 0;
        if (opened) {
            synchronized (this) {
                openStreams.add(deviceId + "/" + channel);
            }
        }
        EventBus.getDefault().post(new EventInfo(deviceId, channel, opened ? 13 : 11));
        return opened ? 0 : -1;
    }

    public synchronized int stopVideo(String deviceId, int channel) {
        return openStreams.remove(deviceId + "/" + channel) ? 0 : -1;
    }

    private Map<Integer, Integer> sensorValues(String deviceId, int channel) {
        String key = deviceId + "/" + channel;
        Map<Integer, Integer> values = sensorParams.get(key);
        if (values == null) {
            values = new HashMap<>();
            for (int id : SENSOR_IDS) {
                values.put(id, 50);
            }
            sensorParams.put(key, values);
        }
        return values;
    }

    /* {"channel_id":n,"param":"(34,v)(2353,v)(2337,v)(2321,v)"} */
    public synchronized String getSensorParam(String deviceId, int channel) {
        Map<Integer, Integer> values = sensorValues(deviceId, channel);
        StringBuilder param = new StringBuilder();
        for (int id : SENSOR_IDS) {
            param.append('(').append(id).append(',').append(values.get(id)).append(')');
        }
        return "{\"channel_id\":" + channel + ",\"param\":" + JSONObject.quote(param.toString()) + "}";
    }

    /* Sets the "(id,+value)" pairs of the request's "param"; 0 for success, -1 for a request it can't parse. */
    public synchronized int setSensorParam(String deviceId, String request) {
        try {
            JSONObject jsonObject = new JSONObject(request);
            int channel = jsonObject.getInt("channel_id");
            Matcher matcher = SENSOR_PAIR.matcher(jsonObject.getString("param"));
            Map<Integer, Integer> values = sensorValues(deviceId, channel);
            Map<Integer, Integer> changes = new HashMap<>();
            while (matcher.find()) {
                int id = Integer.parseInt(matcher.group(1));
                if (!values.containsKey(id)) {
                    return -1;
                }
                changes.put(id, Integer.parseInt(matcher.group(2)));
            }
            values.putAll(changes);
            return 0;
        } catch (JSONException | NumberFormatException e) {
            return -1;
        }
    }

    public synchronized int saveImageAdjustParam(String deviceId, int channel, int brightness, int contrast, int saturation, int sharpness) {
        Map<Integer, Integer> values = sensorValues(deviceId, channel);
        int[] saved = {brightness, contrast, saturation, sharpness};
        for (int i = 0; i < SENSOR_IDS.length; i++) {
            values.put(SENSOR_IDS[i], saved[i]);
        }
        return 0;
    }

    /* Keeps the perimeter (or single virtual fence) parameter JSON; -1 when it is not valid JSON. */
    public synchronized int setIaPerimeterOrSvfParam(String deviceId, int channelId, int type, String json) {
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            return -1;
        }
        perimeterParams.put(deviceId + "/" + channelId + "/" + type, json);
        return 0;
    }

    public synchronized String getIaPerimeterOrSvfParam(String deviceId, int channelId, int type) {
        String json = perimeterParams.get(deviceId + "/" + channelId + "/" + type);
        return json == null ? "" : json;
    }
}
