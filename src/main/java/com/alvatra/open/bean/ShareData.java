/*
 * Serializable set of six strings describing shareable content: two urls, a title, a type, an
 * image url and a description.
 */
package com.alvatra.open.bean;

import java.io.Serializable;

public class ShareData implements Serializable {
    public String durl;
    public String title;
    public String dtype;
    public String shareUrl;
    public String imgUrl;
    public String desc;

    /**
     * Prints all six fields in declaration order, each in quotes.
     */
    @Override
    public String toString() {
        return "ShareData{" +
                "durl='" + durl + '\'' +
                ", title='" + title + '\'' +
                ", dtype='" + dtype + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
