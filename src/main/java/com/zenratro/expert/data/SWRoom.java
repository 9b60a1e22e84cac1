/*
 * Room settings that MeetingServer.setSWRoom parses from its room JSON: ice host, port and mount,
 * a record URL, a channel name, a voice id and agoraKey, all strings, all printed by toString.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class SWRoom implements Serializable {

    public String ice_host;

    public String ice_port;

    public String ice_mount;

    public String record_url;

    public String channel_name;

    public String voice_id;

    public String agoraKey;

    @Override
    public String toString() {
        return "SWRoom{" +
                "ice_host='" + ice_host + '\'' +
                ", ice_port='" + ice_port + '\'' +
                ", ice_mount='" + ice_mount + '\'' +
                ", record_url='" + record_url + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", voice_id='" + voice_id + '\'' +
                ", agoraKey='" + agoraKey + '\'' +
                '}';
    }
}
