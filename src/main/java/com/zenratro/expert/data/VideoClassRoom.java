/*
 * Serializable data holder for one video room record: a flat set of public String fields plus
 * lists of TimeLine and Product entries, with list accessors and a toString that prints everything
 * for logging.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

public class VideoClassRoom implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable after compatible field changes, since Java
	 * checks this value when deserializing.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every scalar field is a String, including price and the buy_* fields, so callers must parse
	 * before any numeric comparison, and a field never assigned stays null.
	 */
	public String start_time, jumpto, last_time, share, outline, vid, image,
			intro, stime, owner, tl, expert, title, url, cover, ltime, state,
			avatar, price, price2, has_buy_live,has_buy_replay,has_buy_v2_replay,has_buy_v2_live,vtp,buy_total_num,buy_live_max_num,buy_replay_max_num,buy_live_num,buy_replay_num,uid,mid,uname,gid,gname,htime,timelinecover;
	/**
	 * Both lists start null and are set directly or through the setters below.
	 */
	public List<TimeLine> mTimeLines;
	public List<Product> mProducts;
	public String adtype,adurl,adtime,adjump;
	public String total_listeners;

	/**
	 * Returns the held list itself, so changes made by the caller show up in this object.
	 */
	public List<TimeLine> getmTimeLines() {
		return mTimeLines;
	}

	public void setmTimeLines(List<TimeLine> mTimeLines) {
		this.mTimeLines = mTimeLines;
	}

	public List<Product> getmProducts() {
		return mProducts;
	}

	public void setmProducts(List<Product> mProducts) {
		this.mProducts = mProducts;
	}

	@Override
	public String toString() {
		// Quotes each String field and prints the two lists through their own toString, so a null
		// field shows as 'null'.
		return "VideoClassRoom{" +
				"start_time='" + start_time + '\'' +
				", jumpto='" + jumpto + '\'' +
				", last_time='" + last_time + '\'' +
				", share='" + share + '\'' +
				", outline='" + outline + '\'' +
				", vid='" + vid + '\'' +
				", image='" + image + '\'' +
				", intro='" + intro + '\'' +
				", stime='" + stime + '\'' +
				", owner='" + owner + '\'' +
				", tl='" + tl + '\'' +
				", expert='" + expert + '\'' +
				", title='" + title + '\'' +
				", url='" + url + '\'' +
				", cover='" + cover + '\'' +
				", ltime='" + ltime + '\'' +
				", state='" + state + '\'' +
				", avatar='" + avatar + '\'' +
				", price='" + price + '\'' +
				", price2='" + price2 + '\'' +
				", has_buy_live='" + has_buy_live + '\'' +
				", has_buy_replay='" + has_buy_replay + '\'' +
				", has_buy_v2_replay='" + has_buy_v2_replay + '\'' +
				", has_buy_v2_live='" + has_buy_v2_live + '\'' +
				", vtp='" + vtp + '\'' +
				", buy_total_num='" + buy_total_num + '\'' +
				", buy_live_max_num='" + buy_live_max_num + '\'' +
				", buy_replay_max_num='" + buy_replay_max_num + '\'' +
				", buy_live_num='" + buy_live_num + '\'' +
				", buy_replay_num='" + buy_replay_num + '\'' +
				", uid='" + uid + '\'' +
				", mid='" + mid + '\'' +
				", uname='" + uname + '\'' +
				", gid='" + gid + '\'' +
				", gname='" + gname + '\'' +
				", htime='" + htime + '\'' +
				", timelinecover='" + timelinecover + '\'' +
				", mTimeLines=" + mTimeLines +
				", mProducts=" + mProducts +
				", adtype='" + adtype + '\'' +
				", adurl='" + adurl + '\'' +
				", adtime='" + adtime + '\'' +
				", adjump='" + adjump + '\'' +
				", total_listeners='" + total_listeners + '\'' +
				'}';
	}
}
