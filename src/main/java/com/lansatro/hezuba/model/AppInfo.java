package com.lansatro.hezuba.model;

/**
 * Version information of the installed app.
 */
public class AppInfo {

    private String versionName;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
