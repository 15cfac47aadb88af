/*
 * Holds the result of an app update check: whether an upgrade exists, whether it is enforced, the
 * notes, the download url and the version name.
 */
package com.gartador.doctor.entity;

/**
 * App update check; isUpgrade 1 means a new version.
 */
public class VersionInfo {

    /**
     * An integer flag read alongside isUpgrade; this class does not interpret its values.
     */
    private int enforceFlag;
    private int isUpgrade;
    private String updateContent;
    private String url;
    private String versionName;

    public int getEnforceFlag() {
        return enforceFlag;
    }

    public int getIsUpgrade() {
        return isUpgrade;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }
}
