/*
 * Holds one collected picture's url, exposed through a getter only.
 */
package com.ll.chuangxinuu.bean.collection;

/**
 * A collected picture.
 */
public class Collectiion {
    private String url;

    public String getUrl() {
        return url;
    }
}
