/*
 * Message record with int act, status and type and a nested BodyBean holding playback and RTMP
 * URLs plus int stime, endtime and order.
 */
package com.zenratro.expert.data;

/**
 * 聊天发送consult及回复的bean
 */
public class Websocket2 {

    private static final long serialVersionUID = 1L;

    public int act;
    public BodyBean body;
    public String mid;
    public int status;
    public int type;
    public String uid;

    public static class BodyBean {
        public String playback_url;
        public int stime;
        public int endtime;
        public int order;
        public String rtmp_play_url;
        public String rtmp_publish_url;
    }
}
