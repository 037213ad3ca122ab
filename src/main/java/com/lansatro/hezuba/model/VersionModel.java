/*
 * Holds the name, code and download url of the newest version; versionCode is a String, so
 * comparing it with an installed code needs parsing.
 */
package com.lansatro.hezuba.model;

/**
 * The newest app version offered for download.
 */
public class VersionModel {

    private String versionName;
    private String versionCode;
    private String downloadUrl;

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
