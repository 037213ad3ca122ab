/*
 * Wraps the Qupai UploadService singleton in two static steps. createUploadTask builds a task from
 * the video file, cover, title, description, privacy value and extra fields. startUpload2 then
 * submits that task, so a task must be created before it is started.
 */
package com.lansatro.hezuba.qupai;

import android.content.Context;

import com.lansatro.hezuba.utils.LogUtils;
import com.duanqu.qupai.bean.QupaiUploadTask;
import com.duanqu.qupai.upload.UploadService;

import java.io.File;

public class QupaiUploadHelper {


    private final static String tag = QupaiUploadHelper.class.getSimpleName();

    public static QupaiUploadTask createUploadTask(Context context, String userIdStr,
                                                   File fileVideo, File cover, String title, String description,
                                                   int privacy, String vid, String other) {
        UploadService uploadService = UploadService.getInstance();
        // Passes every argument straight to UploadService.createTask and returns its task
        // unchanged.
        QupaiUploadTask task = uploadService.createTask(context, userIdStr,
                fileVideo, cover, title, description, privacy, vid, other);
        return task;
    }

    public static void startUpload2(QupaiUploadTask task) {
        // Exceptions other than IllegalArgumentException pass through without being logged here.
        UploadService uploadService = UploadService.getInstance();
        // An IllegalArgumentException from startUpload is logged at verbose level and rethrown, so
        // the caller knows the upload did not start.
        try {
            uploadService.startUpload(task);
        } catch (IllegalArgumentException e) {
            LogUtils.logVerbose(tag, "Missing some arguments. " + e.getMessage());
            throw e;
        }
    }
}
