/*
 * Serializable holder of a uuid and a name, with a toString that prints both.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class MeetingSoc implements Serializable {
    public String uuid;

    public String name;

    @Override
    public String toString() {
        return "MeetingSoc{" +
                "speaker='" + uuid + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
