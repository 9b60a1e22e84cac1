/*
 * Serializable holder for a list of items (ql), with badge counters, share text, and the next and
 * page_size fields. It is shaped like VoiceConsult but has its own BadgesBean and QlBean classes.
 */
package com.alvatra.open.bean;

import java.io.Serializable;
import java.util.List;

public class YueKe implements Serializable {
    public String res;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {
        public BadgesBean badges;
        public List<QlBean> ql;
        public int page_size;
        public boolean next;
        public String share;

        /**
         * Same five counters as the other BadgesBean classes, declared in a different order.
         */
        public static class BadgesBean implements Serializable {

            public int dialog_badge;
            public int consult2_badge;
            public int consult_badge;

            public int message_badge;
            public int sns_badge;
        }

        /**
         * Carries two price fields, price and price_audit, two ids, aid and cid, and two titles,
         * title and title2. state, pay and ctp are ints.
         */
        public static class QlBean implements Serializable {

            public String t_avatar;
            public int price_audit;
            public String start_at;
            public int audit_num;
            public String u_name;
            public String url;
            public String title;
            public int price;
            public String question;
            public int state;
            public int pay;
            public String t_name;
            public String agree_at;
            public String question_at;
            public int aid;
            public int cid;
            public int ctp;
            public String u_avatar;


            /**
             * image and title2 are fields that VoiceConsult's QlBean does not have.
             */
            public String image;
            public String title2;

            /**
             * Prints all twenty fields, but in an order that differs from the declarations. For
             * example, title2 sits between agree_at and pay.
             */
            @Override
            public String toString() {
                return "QlBean{" +
                        "t_avatar='" + t_avatar + '\'' +
                        ", price_audit=" + price_audit +
                        ", start_at='" + start_at + '\'' +
                        ", u_name='" + u_name + '\'' +
                        ", url='" + url + '\'' +
                        ", audit_num=" + audit_num +
                        ", price=" + price +
                        ", title='" + title + '\'' +
                        ", question='" + question + '\'' +
                        ", state=" + state +
                        ", t_name='" + t_name + '\'' +
                        ", agree_at='" + agree_at + '\'' +
                        ", title2='" + title2 + '\'' +
                        ", pay=" + pay +
                        ", question_at='" + question_at + '\'' +
                        ", aid=" + aid +
                        ", cid=" + cid +
                        ", ctp=" + ctp +
                        ", u_avatar='" + u_avatar + '\'' +
                        ", image='" + image + '\'' +
                        '}';
            }


        }

    }
}
