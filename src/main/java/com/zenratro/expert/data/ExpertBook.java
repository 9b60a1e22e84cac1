/*
 * Serializable holders for a response with res and msg strings and a data block. Its detail list
 * holds items with name, price, postage, a free flag, images and nested discount entries.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

/*
* 邮递
* */

public class ExpertBook implements Serializable {
    public String res;
    public String msg;
    public DataBean data;

    /**
     * Carries thash, a next flag and the detail item list.
     */
    public static class DataBean implements Serializable {
        public String thash;
        public boolean next;
        public List<DetailBean> detail;

        public static class DetailBean implements Serializable {
            public String name;
            public String info;
            public boolean free;
            public int price;
            public int bid;
            public int postage;
            public String uid;
            public String uname;
            public String timestamp;
            public List<DiscountBean> discount;
            public List<String> image;

            /**
             * One discount on an item, with its own price and pid.
             */
            public static class DiscountBean implements Serializable {
                public String name;
                public String detail;
                public int price;
                public int pid;
            }
        }
    }
}
