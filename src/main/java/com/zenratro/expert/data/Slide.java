/*
 * Serializable holder of one jumpto string.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 跳转项：jumpto 为目标 id
 */
public class Slide implements Serializable {
	private static final long serialVersionUID = 1L;
	public String jumpto;
}
