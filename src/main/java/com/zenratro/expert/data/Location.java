/*
 * Serializable location cache; Latitude and Longitude are strings, not numbers.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 定位缓存（"location"）
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Latitude, Longitude, SelectCity;
}
