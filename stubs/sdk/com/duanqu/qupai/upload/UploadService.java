package com.duanqu.qupai.upload;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.bean.QupaiUploadTask;

import java.io.File;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) upload service. Auth is always
 * refused here, so nothing is uploaded: a task without its video file is refused with
 * IllegalArgumentException, any other is refused with a log line.
 */
public class UploadService {

    private static final UploadService instance = new UploadService();

    public static UploadService getInstance() {
        return instance;
    }

    public QupaiUploadTask createTask(Context context, String userId, File video, File cover, String title,
                                      String description, int privacy, String vid, String other) {
        return new QupaiUploadTask(userId, video, cover, title, description, privacy, vid, other);
    }

    public void startUpload(QupaiUploadTask task) {
        if (task == null || task.video == null || !task.video.isFile()) {
            throw new IllegalArgumentException("no video file to upload");
        }
        Log.w("QupaiUpload", "upload refused, not authorised: " + task.video);
    }
}
