/*
 * Serializable pair of num and value strings, neither parsed here.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 课程套餐：num 节，每节 value 分
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	public String num, value;
}
