/*
 * Serializable pair of SortType and SortIndex strings; their values are not checked.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 活动排序（"sort"）：SortType distance/price/start_time，SortIndex 排序方向
 */
public class Sort implements Serializable {
	private static final long serialVersionUID = 1L;
	public String SortType, SortIndex;
}
