/*
 * Pairs res and msg with one VoiceConsult question item as its data.
 */
package com.alvatra.open.bean;

import java.io.Serializable;

public class ExpertMain implements Serializable {
    public String res;
    public String msg;
    public ExpertMainBean data;

    public static class ExpertMainBean implements Serializable {
        public String avatar;
        public String name;
        public int q_num;
        /**
         * 音频价格
         */
        public int price_r;
        /**
         * 视频价格
         */
        public int price_v;
        public String background;
        /**
         * 粉丝数
         */
        public int follow_num;
        public int v_num;

        public BadgesBean badges;
        public String share;

        public int has_radio; //0 没有直播内容  1 有

        public String radio_name; //直播里面的最新的名称

        public int price_q; //是否有提问功能


        /**
         * Same five badge counters as the BadgesBean nested in MsgNum, UserData and VoiceConsult,
         * but it is a separate class, so values are not assignable between them.
         */
        public static class BadgesBean implements Serializable {
            public int consult_badge;
            public int consult2_badge;
            public int dialog_badge;
            public int message_badge;
            public int sns_badge;
        }
    }


}
