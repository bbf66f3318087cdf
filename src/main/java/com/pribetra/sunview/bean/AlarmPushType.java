/*
 * Read-only holder of one alarm push's type, channel, source id and image url. It has getters but
 * no setters, so its fields are filled by reflection, for example by Gson parsing.
 */
package com.pribetra.sunview.bean;

public class AlarmPushType {

    public static class PushType {
        private int main_type;
        private int sub_type;
        private int chn;
        /* -1 when the push carries no source id */
        private int src_id = -1;
        private String img_url;

        public int getMain_type() {
            return main_type;
        }

        public int getSub_type() {
            return sub_type;
        }

        public int getChn() {
            return chn;
        }

        public int getSrc_id() {
            return src_id;
        }

        public String getImg_url() {
            return img_url;
        }
    }
}
