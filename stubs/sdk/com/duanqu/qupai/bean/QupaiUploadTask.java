/*
 * Holds one upload task's values as final fields, which the constructor stores unchecked.
 */
package com.duanqu.qupai.bean;

import java.io.File;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) upload task: what to upload.
 */
public class QupaiUploadTask {

    public final String userId;
    public final File video;
    public final File cover;
    public final String title;
    public final String description;
    public final int privacy;
    public final String vid;
    public final String other;

    public QupaiUploadTask(String userId, File video, File cover, String title, String description,
                           int privacy, String vid, String other) {
        this.userId = userId;
        this.video = video;
        this.cover = cover;
        this.title = title;
        this.description = description;
        this.privacy = privacy;
        this.vid = vid;
        this.other = other;
    }
}
