/*
 * Serializable holder for one comment or leaf-gift record of a class, with every field a public
 * string.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 课程的评论或送叶子记录；act "6" 送叶子 "7" 评论
 */
public class VoicePinglun implements Serializable {
	private static final long serialVersionUID = 1L;
	public String act, avatar, name, content, lid, lname, lnum, lurl, que, snm, star, t;
}
