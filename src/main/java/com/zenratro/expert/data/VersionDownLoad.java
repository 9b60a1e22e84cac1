/*
 * Serializable record that joins version, level and info strings with five int unread counts, each
 * 0 until set.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 新版本与未读角标（"download"）；level "1" 强制更新 "2" 提示更新
 */
public class VersionDownLoad implements Serializable {
	private static final long serialVersionUID = 1L;
	public String version, level, info;
	public int dialog_badge, sns_badge, consult2_badge, message_badge, consult_badge;
}
