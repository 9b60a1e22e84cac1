/*
 * Serializable record of five strings holding both province and city id and name fields.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 省或市；cities 为下级城市的 JSON 数组文本
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;
	public String province_id, province_name, city_id, name, cities;
}
