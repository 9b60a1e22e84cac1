/*
 * Serializable reply holding res and consults_total as strings; neither is parsed here.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 通用应答 {res, ...}
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	public String res;
	/** 咨询人数 **/
	public String consults_total;
}
