/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 版本信息（"Version"）
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
}
