/*
 * Unlike VoiceAnswer, holds type, act and status as ints and nests the question fields in
 * BodyBean; neither class is Serializable.
 */
package com.zenratro.expert.data;

/**
 * 语音问答聊天bean
 */
public class VoiceAnswer2 {
    public String mid;
    public String uid;
    public int type;
    public int act;
    public BodyBean body;
    public int status;

    public static class BodyBean{
        public int ts;
        public String que;
        public String qat;
        public int qid;
        public int owner;
        public String snm;
        public String avatar;
    }


}
