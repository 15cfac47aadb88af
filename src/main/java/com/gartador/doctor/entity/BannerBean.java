/*
 * Read-only banner record holding an image, a link, article fields and a pushType int; only
 * bannerImg can be replaced after creation.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

/**
 * Home banner; pushType 0 article, 2 goods, 4 coupon, other H5.
 */
public class BannerBean implements Serializable {

    /**
     * Here articleId is a String, unlike the int articleId in ArticleInfo.ArticleBean.
     */
    private String articleId;
    private String articleTitle;
    private String bannerImg;
    private String bannerUrl;
    private String content;
    private int pushType;

    public String getArticleId() {
        return articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getContent() {
        return content;
    }

    public int getPushType() {
        return pushType;
    }
}
