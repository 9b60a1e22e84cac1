/*
 * Nested holder for one response: res and msg at the top, and a DataBean with share text, badge
 * counts, an intro, a next flag and lists of about items, books and events.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

public class VoiceGood implements Serializable{
	public String res,msg;
	public DataBean data;
	public static class DataBean{
		public String share;
		public int lnum;
		public BadgesBean badges;
		public IntroBean intro;
		public boolean next;
		public List<AboutBean> about;
		/**
		 * Reuses ExpertBook's detail type, so its fields follow any change to that class.
		 */
		public List<ExpertBook.DataBean.DetailBean> books;
		public List<EventsBean> events;
		public static class BadgesBean{

			/**
			 * Plain ints default to 0 when never set, rather than null.
			 */
			public int dialog_badge;
			public int sns_badge;
			public int consult2_badge;
			public int message_badge;
			public int consult_badge;
		}
		public static class IntroBean{

			public String intro;
			public String stime;
			public String title;
		}
		public static class AboutBean{
			public String cover;
			public String expert;
			public int price;
			public int price2;
			public int pvid;
			public int vid;
			public String image;
			public String title;
			public String stime;


		}

		public static class EventsBean{
			public String info;
			public String uid;
			public String title;
			public String image;
			public String eid;
			public int price;
			public List<DiscountBean> discount;

			public static class DiscountBean{
				public int num;
				public String ptp;
				public int pid;
				public int price;
			}

			/**
			 * The discount list prints through List.toString, and DiscountBean has no toString of
			 * its own, so each entry shows as class name and hash.
			 */
			@Override
			public String toString() {
				return "EventsBean{" +
						"info='" + info + '\'' +
						", uid='" + uid + '\'' +
						", title='" + title + '\'' +
						", image='" + image + '\'' +
						", eid='" + eid + '\'' +
						", price=" + price +
						", discount=" + discount +
						'}';
			}
		}
	}
}
