/*
 * Serializable holder for a list of users with badge counters, two share strings, a page string,
 * and the next and page_size fields. Here page is a String while page_size is an int.
 */
package com.alvatra.open.bean;

import java.io.Serializable;
import java.util.List;

public class UserData implements Serializable {
    public String res;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable{
        public BadgesBean badges;
        public List<UsersBean> users;

        public boolean next;
        public int page_size;
        public String share;
        public String share2;
        public String page;

        public static class BadgesBean implements Serializable {
            public int consult_badge;
            public int consult2_badge;
            public int dialog_badge;
            public int message_badge;
            public int sns_badge;
        }

        public static class UsersBean implements Serializable {
            public int uid;
            public String name;
            public String avatar;

            /**
             * Two users match when their uid values are equal and name and avatar are ignored, so
             * list lookups such as contains match users by uid.
             */
            @Override
            public boolean equals(Object obj) {
                UsersBean p=(UsersBean)obj;
                if(this.uid==p.uid){
                    return true;
                }else{
                    return false;
                }
            }

        }
    }
}
