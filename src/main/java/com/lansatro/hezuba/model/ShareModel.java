/*
 * Holds the title, description, content, target url and icon url of one share. The copy
 * constructor copies all five fields, so the title, description or url of the copy can be changed
 * without touching the source; content and icon have no setters.
 */
package com.lansatro.hezuba.model;

/**
 * What a share carries: title, description (or content), target url and icon url.
 */
public class ShareModel {

    private String title;
    private String desc;
    private String content;
    private String url;
    private String icon;

    public ShareModel() {
    }

    /**
     * Throws NullPointerException when model is null, since the fields are read straight from it.
     */
    public ShareModel(ShareModel model) {
        this.title = model.title;
        this.desc = model.desc;
        this.content = model.content;
        this.url = model.url;
        this.icon = model.icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }
}
