/*
 * Serializable holder for a radio listing. radio_data holds a header with owner details, prices
 * and counts, and radio_list holds the items, alongside next and page_size. The item type is also
 * what DSPlayAudioManager keeps in its shared play list.
 */
package com.alvatra.open.bean;

import java.io.Serializable;
import java.util.List;

public class RadioInfo implements Serializable {

    public String res;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {
        public int page_size;
        public boolean next;
        public RadioDataBean radio_data;
        public List<RadioListBean> radio_list;

        /**
         * One header object per reply. Its fields are separate from the per-item fields in
         * RadioListBean even where the names match, such as has_buy and the three prices.
         */
        public static class RadioDataBean implements Serializable{
            /**
             * has_buy : 0  没有购买  1 已购买
             */

            public int uid;
            public String name;
            public String avatar;
            public String tags;
            public String background;
            public String radio_name;
            public int divide_v;
            public int divide_q;
            public int rid;
            public int has_buy;
            public int price_v;
            public int price_r;
            public int price_q;
            public int radio_count;
        }

        /**
         * Element type of DSPlayAudioManager.mListData. progress, max, isPlaying and postion sit
         * in the same object as the fetched fields.
         */
        public static class RadioListBean implements Serializable {
            /**
             * progress //播放到了多少？
             * max //一共有多少？
             * has_buy : 0  //没有购买  1 已购买
             * isPlaying 此时是否播放
             */
            public String url;

            public int max;

            public int progress;
            public int price_q;
            public int price_r;

            public String title;
            public String created_at;
            public int price_v;
            public int tp;
            public String duration;
            public int tid;
            public int id;
            public int has_buy;
            public boolean isPlaying;
            public int postion; //当前的位置
            /**
             * Prints the item for logs. max and postion are left out, and isPlaying appears under
             * the label isPlay.
             */
            @Override
            public String toString() {
                return "RadioListBean{" +
                        "price_q=" + price_q +
                        ", price_r=" + price_r +
                        ", title='" + title + '\'' +
                        ", url='" + url + '\'' +
                        ", created_at='" + created_at + '\'' +
                        ", price_v=" + price_v +
                        ", tp=" + tp +
                        ", duration='" + duration + '\'' +
                        ", tid=" + tid +
                        ", id=" + id +
                        ", has_buy=" + has_buy +
                        ", progress=" + progress +
                        ", isPlay=" + isPlaying +
                        '}';
            }

        }
    }
}
