/*
 * Serializable message record of seven String fields; toString prints all but token, so logging it
 * keeps the token out.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class Websocket implements Serializable{

	public String vid,uid,act,type,body,status,token;

    @Override
    public String toString() {
        return "Websocket [vid=" + vid + ", uid=" + uid + ", act=" + act
                + ", type=" + type + ", body=" + body + ", status=" + status
                + "]";
    }

}
