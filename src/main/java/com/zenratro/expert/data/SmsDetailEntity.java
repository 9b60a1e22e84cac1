/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 消息详情
 */
public class SmsDetailEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
