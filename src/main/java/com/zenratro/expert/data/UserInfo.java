/*
 * Serializable logged-in user of fourteen strings, including sesstoken and the location fields;
 * nothing is validated here.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 登录用户（"Userinfo"，来自 data.user）
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** is_pro、is_expert、PostMaster: "1" 为是；gender 1男 2女 **/
	public String sesstoken, user_id, name, avatar, background, gender, is_pro, is_expert, PostMaster;
	public String province_id, province_name, city_id, city_name, location;
}
