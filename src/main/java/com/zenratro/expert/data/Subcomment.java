/*
 * Serializable reply record of seven strings, naming both the replying user and the user replied
 * to.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 二级评论
 */
public class Subcomment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String post_subcomment_id, content, friendly_time;
	public String subcomment_user_id, subcomment_user_name, reply_user_id, reply_user_name;
}
