/*
 * Plain record for one ad_table row as read and written by AdDao: an id plus the server and native
 * URL strings.
 */
package com.zenratro.expert.database;

public class AD {
    private String id;
    private String adServerUrl;
    private String adNativeUrl;

    /**
     * Leaves id null; AdDao.addAD reads only the two URLs and the database assigns the id.
     */
    public AD(String adServerUrl, String adNativeUrl) {
        this.adServerUrl = adServerUrl;
        this.adNativeUrl = adNativeUrl;
    }

    public AD() {
    }

    public String getAdServerUrl() {
        return adServerUrl;
    }

    public void setAdServerUrl(String adServerUrl) {
        this.adServerUrl = adServerUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdNativeUrl() {
        return adNativeUrl;
    }

    public void setAdNativeUrl(String adNativeUrl) {
        this.adNativeUrl = adNativeUrl;
    }

    @Override
    public String toString() {
        // Prints all three fields, each quoted.
        return "Theif{" +
                "id='" + id + '\'' +
                ", adServerUrl='" + adServerUrl + '\'' +
                ", adNativeUrl='" + adNativeUrl + '\'' +
                '}';
    }
}
