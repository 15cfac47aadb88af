/*
 * Carries one banner advert, built from a JSON object by parseBean, which fills the push type, the
 * image and the URL.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class AdvertEntity implements Serializable {
    private int pushType;
    private String bannerImg;
    private String bannerUrl;

    /**
     * Uses org.json opt reads, so a missing key yields 0 for pushType and an empty string for the
     * two strings instead of throwing. A null argument throws NullPointerException.
     */
    public static AdvertEntity parseBean(JSONObject jsonObject) {
        AdvertEntity advertEntity = new AdvertEntity();
        advertEntity.setPushType(jsonObject.optInt("pushType"));
        advertEntity.setBannerImg(jsonObject.optString("bannerImg"));
        advertEntity.setBannerUrl(jsonObject.optString("bannerUrl"));
        return advertEntity;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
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

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
