/*
 * Serializable holder for a list of question items (ql), with badge counters, share text, and the
 * next and page_size fields. QlBean also carries its own res and msg strings, and Answer uses
 * QlBean as its data type.
 */
package com.alvatra.open.bean;

import java.io.Serializable;
import java.util.List;

public class VoiceConsult implements Serializable {
    public String res;
    public String msg;
    public DataBean data;

    /**
     * Holds one batch of items; next and page_size sit beside the list, not inside each item.
     */
    public static class DataBean implements Serializable {
        public BadgesBean badges;
        public List<QlBean> ql;
        public int page_size;
        public boolean next;
        public String share;

        /**
         * Five badge counters with the same names as in the other holders' BadgesBean classes.
         */
        public static class BadgesBean implements Serializable {
            public int consult_badge;
            public int consult2_badge;

            public int dialog_badge;
            public int message_badge;
            public int sns_badge;
        }

        /**
         * Prices, counts, state, pay, qid and like_num are ints, while question_at, answer_at and
         * duration are strings.
         */
        public static class QlBean implements Serializable {

            public String u_name;
            public String t_avatar;
            public String title;
            public String url;
            public int audit_num;
            public int price;
            public String question;
            public int state;
            public int pay;
            public String u_avatar;
            public String question_at;
            public String answer_at;
            public int qid;
            public String res;
            public String msg;
            public String duration;

            public String shareSign;
            public int like_num;



            /**
             * Lists all eighteen fields in declaration order. like_num is wrapped in quotes like
             * the string fields.
             */
            @Override
            public String toString() {
                return "QlBean{" +
                        "u_name='" + u_name + '\'' +
                        ", t_avatar='" + t_avatar + '\'' +
                        ", title='" + title + '\'' +
                        ", url='" + url + '\'' +
                        ", audit_num=" + audit_num +
                        ", price=" + price +
                        ", question='" + question + '\'' +
                        ", state=" + state +
                        ", pay=" + pay +
                        ", u_avatar='" + u_avatar + '\'' +
                        ", question_at='" + question_at + '\'' +
                        ", answer_at='" + answer_at + '\'' +
                        ", qid=" + qid +
                        ", res='" + res + '\'' +
                        ", msg='" + msg + '\'' +
                        ", duration='" + duration + '\'' +
                        ", shareSign='" + shareSign + '\'' +
                        ", like_num='" + like_num + '\'' +
                        '}';
            }
        }
    }
}
