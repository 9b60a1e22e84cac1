/*
 * Serializable holder for a list of meeting entries, with badge counters, share text, and the next
 * and page_size fields.
 */
package com.alvatra.open.bean;

import java.io.Serializable;
import java.util.List;

public class VoiceDate implements Serializable {
    public String res;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {
        public BadgesBean badges;
        public int page_size;
        public boolean next;
        public String share;
        public List<LVoiceVideoMeetingBean> l_voice_video_meeting;

        public static class BadgesBean implements Serializable {
            public int consult_badge;
            public int consult2_badge;

            public int dialog_badge;
            public int message_badge;
            public int sns_badge;
        }

        /**
         * One meeting entry. Like the QlBean classes, it is Serializable.
         */
        public static class LVoiceVideoMeetingBean implements Serializable {
            /**
             * state and ctp are Strings here, while YueKe's QlBean declares both as ints, so
             * values cannot be copied between the two classes without conversion.
             */
            public String state;
            public String uname;
            public String stime;
            public String image;
            public String title;
            public String ctp;
            public String tname;
            /**
             * audit_price, audit_num and cid are the only int fields; everything else, including
             * stime, is a String.
             */
            public int audit_price;
            public int audit_num;
            public int cid;
        }
    }
}
