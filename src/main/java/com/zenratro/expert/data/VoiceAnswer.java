/*
 * Serializable flat record of public String fields, all null until assigned.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class VoiceAnswer implements Serializable {

	private static final long serialVersionUID = 1L;
	public String avatar, act, qid,snm, que, qat, owner, name, lat, lid, lurl, lname, lnum, vid, stime, url, endtime,body;

	/**
	 * Lists every field in declaration order except body, which the output leaves out, and prints
	 * values without quotes.
	 */
	@Override
	public String toString() {
		return "VoiceAnswer [avatar=" + avatar + ", act=" + act + ", qid="
				+ qid + ", snm=" + snm + ", que=" + que + ", qat=" + qat
				+ ", owner=" + owner + ", name=" + name + ", lat=" + lat
				+ ", lid=" + lid + ", lurl=" + lurl + ", lname=" + lname
				+ ", lnum=" + lnum + ", vid=" + vid + ", stime=" + stime
				+ ", url=" + url + ", endtime=" + endtime + "]";
	}

}
