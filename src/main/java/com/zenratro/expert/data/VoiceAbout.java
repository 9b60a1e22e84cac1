/*
 * Serializable flat record whose every field is a public String, null until assigned, with a
 * toString for logging.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class VoiceAbout implements Serializable{
	private static final long serialVersionUID = 1L;
	public String audit_num,image,audit_price,stime,duration,ctp,cid,url,pay,title,state,tname,aid;
	public String cover;
	/**
	 * Prints every field except cover, quoting each value, so a null shows as 'null'.
	 */
	@Override
	public String toString() {
		return "VoiceAbout{" +
				"audit_num='" + audit_num + '\'' +
				", image='" + image + '\'' +
				", audit_price='" + audit_price + '\'' +
				", stime='" + stime + '\'' +
				", duration='" + duration + '\'' +
				", ctp='" + ctp + '\'' +
				", cid='" + cid + '\'' +
				", url='" + url + '\'' +
				", pay='" + pay + '\'' +
				", title='" + title + '\'' +
				", state='" + state + '\'' +
				", tname='" + tname + '\'' +
				", aid='" + aid + '\'' +
				'}';
	}
}
