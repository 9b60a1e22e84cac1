/*
 * Serializable server record of eight strings; port and total_listeners stay text.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 直播推流服务器
 */
public class SourceServer implements Serializable {
	private static final long serialVersionUID = 1L;
	public String server, port, point, name, pwd, auth, token, total_listeners;
}
