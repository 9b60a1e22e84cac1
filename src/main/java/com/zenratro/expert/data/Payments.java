/*
 * Serializable payment row; total_fee stays a string, which IncomeAdapter parses.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 支出明细（data.payments 的一行），金额单位为分
 */
public class Payments implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title, total_fee, created_at;
}
