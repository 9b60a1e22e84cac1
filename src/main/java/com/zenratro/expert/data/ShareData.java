package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 
 * @Title: 会议分享
 */
public class ShareData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String desc;

	/**
	 * desc/desc2, imgUrl/imgurl and shareUrl/shareurl are separate fields; each is filled only
	 * from its own key.
	 */
	public String desc2;
	/** 分享图标 **/
	public String imgUrl;

	public String imgurl;
	/** 分享地址 **/
	public String shareUrl;

	public String shareurl;
	/** 分享类型： 2：分享到会议 1: 分享到班级 **/
	public String dtype;
	/** 分享内容链接 **/
	public String durl;
	/** 分享标题 **/
	public String title;

}
