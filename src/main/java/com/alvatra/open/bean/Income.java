/*
 * Serializable holder for one expert's profile, with the top-level res and msg strings. It carries
 * avatar, name, prices, counts, share text, radio fields and a nested set of badge counters.
 */
package com.alvatra.open.bean;

import java.io.Serializable;
import java.util.List;

public class Income implements Serializable {
    public String res;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {
        public int total_revenues;
        public int withdraw;

        public int page_size;
        public boolean next;
        public List<RevenuesListBean> revenues_list;

        /**
         * Each category pairs an int count with an int revenue. question_revenues has no matching
         * count field, and created_at is kept as a string.
         */
        public static class RevenuesListBean implements Serializable{

            public String type;
            public String title;

            public int gift_revenues;
            public String created_at;

            public int radio_count;
            public int radio_revenues;
            public int agree_count;
            public int agree_revenues;
            public int audit_count;
            public int audit_revenues;
            public int event_count;
            public int event_revenues;
            public int book_count;
            public int book_revenues;
            public int question_revenues;
            public int gift_count;
        }
    }

}
