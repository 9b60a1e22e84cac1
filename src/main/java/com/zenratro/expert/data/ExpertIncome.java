/*
 * Serializable income row; revenues stays a string, which IncomeAdapter parses.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 收入明细（data.voices 的一行），金额单位为分
 */
public class ExpertIncome implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title, revenues, created_at;
}
