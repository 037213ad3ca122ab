/*
 * Carries one picture's id, url, optional video url, description and pixel size. Every field
 * except desc has a setter, so desc only gets a value when a whole object is parsed from JSON,
 * such as the picture list that UserInfoModel's Gson round trip rebuilds.
 */
package com.lansatro.hezuba.model;

/**
 * A picture: its id, url, size and description; videoUrl is set for a video cover.
 */
public class PicModel {

    private String id;
    private String url;
    private String videoUrl;
    private String desc;
    /**
     * Width and height are ints that stay 0 when no size is given.
     */
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Leaves out videoUrl and desc, so a printed picture does not show whether it is a video
        // cover.
        return "PicModel{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
