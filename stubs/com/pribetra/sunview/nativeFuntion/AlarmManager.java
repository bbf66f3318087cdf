/*
 * Stand-in for the device SDK's native alarm store, which cannot be had here. It turns the push
 * server's cached-message reply into local alarm events, kept in memory.
 */
package com.pribetra.sunview.nativeFuntion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AlarmManager {

    private static AlarmManager instance;

    private final List<String> localEvents = new ArrayList<>();

    public static synchronized AlarmManager getInstance() {
        if (instance == null) {
            instance = new AlarmManager();
        }
        return instance;
    }

    /**
     * Parses {"AppToken":..., "MsgList":["message", ...]} and keeps each message as a local event.
     * Returns how many were kept, -1 for a reply it can't parse.
     */
    public synchronized int changeNotifyToLocalEvent(String reply) {
        try {
            JSONArray msgList = new JSONObject(reply).getJSONArray("MsgList");
            for (int i = 0; i < msgList.length(); i++) {
                localEvents.add(msgList.getString(i));
            }
            return msgList.length();
        } catch (JSONException e) {
            return -1;
        }
    }

    public synchronized List<String> getLocalEvents() {
        return new ArrayList<>(localEvents);
    }
}
