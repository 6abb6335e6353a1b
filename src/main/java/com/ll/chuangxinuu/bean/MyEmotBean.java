package com.ll.chuangxinuu.bean;

/**
 * One of the user's own emoticons.
 */
public class MyEmotBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
