package com.gartador.doctor.entity;

/**
 * A signed protocol; signImgUrl is a comma-separated list.
 */
public class ProtocolInfo {

    private String content;
    private String signImgUrl;

    public String getContent() {
        return content;
    }

    public String getSignImgUrl() {
        return signImgUrl;
    }
}
