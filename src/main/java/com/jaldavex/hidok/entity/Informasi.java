/*
 * Holds one information item as a title and an image URL string, with no defaults, so both are
 * null until set.
 */
package com.jaldavex.hidok.entity;

public class Informasi extends BaseEntity {

    private String titleInfo;
    private String urlImg;

    public String getTitleInfo() {
        return titleInfo;
    }

    public void setTitleInfo(String titleInfo) {
        this.titleInfo = titleInfo;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }
}
