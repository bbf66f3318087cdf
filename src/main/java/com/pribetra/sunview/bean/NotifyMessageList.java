/*
 * Wrapper around a list of alarm messages. Each MessageList entry holds a time, device and channel
 * names, an optional temperature reading and a name.
 */
package com.pribetra.sunview.bean;

import java.util.List;

public class NotifyMessageList {

    private List<MessageList> messageList;

    public List<MessageList> getMessageList() {
        return messageList;
    }

    public static class MessageList {
        private String time;
        private String device_id;
        private String device_name;
        private String channel_name;
        /* -1 when the push carries no temperature */
        private int temp_type = -1;
        private float temp_value;
        private int temp_unit;
        /**
         * Starts as an empty string, so an entry built without a name returns "" from getName.
         */
        private String name = "";

        public String getTime() {
            return time;
        }

        /**
         * time is the only field with a setter, so it can be rewritten after the entry is built.
         */
        public void setTime(String time) {
            this.time = time;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getDevice_name() {
            return device_name;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public int getTemp_type() {
            return temp_type;
        }

        public float getTemp_value() {
            return temp_value;
        }

        public int getTemp_unit() {
            return temp_unit;
        }

        public String getName() {
            return name;
        }
    }
}
