package com.yuntongxun.ecsdk.im;

import java.io.File;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) voice body: the file the recording is
 * written to and its duration in seconds (set when the recording stops).
 */
public class ECVoiceMessageBody extends ECFileMessageBody {

    private int duration;

    public ECVoiceMessageBody(File file, int duration) {
        setLocalUrl(file.getAbsolutePath());
        setFileName(file.getName());
        setFileExt("amr");
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
