package com.alvatra.open.bean;

/**
 * Reply envelope whose data reuses the question item shape from VoiceConsult.
 */
public class Answer {
	public String res;
	public String msg;
	public VoiceConsult.DataBean.QlBean data;

}
