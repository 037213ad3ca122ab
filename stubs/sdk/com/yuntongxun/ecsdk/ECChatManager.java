package com.yuntongxun.ecsdk;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) chat manager of one signed-in client.
 * Sending goes through the in-process hub of ECDevice: a file body is "uploaded" by copying its
 * local file into the hub's store (its remote url becomes that copy's url on the hub's file server), and the
 * receiver gets a copy of the message. The send listener then gets the real outcome (code 200,
 * or the reason it failed). Voice recording stands in for the device: there is no microphone,
 * so it writes a silent AMR file as long as the recording ran, reports silence as amplitude and
 * stops itself after MAX_RECORD_MS.
 */
public class ECChatManager {

    private static final String TAG = "ECSDK";
    public static final long MAX_RECORD_MS = 60 * 1000;
    private static final long AMPLITUDE_INTERVAL_MS = 200;

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int total, int progress);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int total, int progress);
    }

    public interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    private final ECDevice.Session session;
    private ECVoiceMessageBody recordingBody;
    private OnRecordTimeoutListener recordListener;
    private long recordStart;

    private final Runnable amplitudeTick = new Runnable() {
        @Override
        public void run() {
            if (recordListener != null) {
                recordListener.onRecordingAmplitude(0.0);
                ECDevice.handler().postDelayed(this, AMPLITUDE_INTERVAL_MS);
            }
        }
    };

    private final Runnable recordTimeout = new Runnable() {
        @Override
        public void run() {
            OnRecordTimeoutListener listener = recordListener;
            long duration = finishRecording();
            if (listener != null) {
                listener.onRecordingTimeOut(duration);
            }
        }
    };

    ECChatManager(ECDevice.Session session) {
        this.session = session;
    }

    public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
        ECError error;
        if (msg == null) {
            error = new ECError(ECDevice.ERROR_PARAM, "no message");
        } else if (!ECDevice.isOnline(session)) {
            error = new ECError(ECDevice.ERROR_NOT_LOGGED_IN, "not logged in");
        } else if (TextUtils.isEmpty(msg.getTo())) {
            error = new ECError(ECDevice.ERROR_NO_RECIPIENT, "no recipient");
        } else {
            msg.setForm(session.userId);
            error = upload(msg, listener);
        }
        if (error.errorCode == ECError.SUCCESS) {
            ECMessage received = msg.copy();
            received.setDirection(ECMessage.Direction.RECEIVE);
            if (received.getBody() instanceof ECFileMessageBody) {
                ((ECFileMessageBody) received.getBody()).setLocalUrl(null);
            }
            ECDevice.deliver(received);
        }
        Log.d(TAG, "send " + msg + ": " + error);
        if (listener != null) {
            final ECError result = error;
            ECDevice.post(() -> listener.onSendMessageComplete(result, msg));
        }
    }

    private ECError upload(ECMessage msg, final OnSendMessageListener listener) {
        if (!(msg.getBody() instanceof ECFileMessageBody)) {
            return new ECError(ECError.SUCCESS, "sent");
        }
        ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
        File source = body.getLocalUrl() == null ? null : new File(body.getLocalUrl());
        File stored = new File(ECDevice.storeDir(), msg.getMsgId() + "." + body.getFileExt());
        if (source == null || !source.isFile() || !copy(source, stored)) {
            return new ECError(ECDevice.ERROR_FILE, "cannot read " + source);
        }
        body.setLength(stored.length());
        try {
            body.setRemoteUrl(ECDevice.fileUrl(stored));
        } catch (IOException e) {
            return new ECError(ECDevice.ERROR_FILE, "cannot serve " + stored);
        }
        final String msgId = msg.getMsgId();
        final int total = (int) stored.length();
        if (listener != null && total > 0) {
            ECDevice.post(() -> listener.onProgress(msgId, total, total));
        }
        return new ECError(ECError.SUCCESS, "sent");
    }

    public void startVoiceRecording(ECVoiceMessageBody body, OnRecordTimeoutListener listener) {
        finishRecording();
        recordingBody = body;
        recordListener = listener;
        recordStart = SystemClock.uptimeMillis();
        ECDevice.handler().postDelayed(amplitudeTick, AMPLITUDE_INTERVAL_MS);
        ECDevice.handler().postDelayed(recordTimeout, MAX_RECORD_MS);
    }

    /** Ends the recording and writes its file; the listener hears nothing when none is running. */
    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        if (recordingBody == null) {
            return;
        }
        finishRecording();
        if (listener != null) {
            ECDevice.post(listener::onRecordingComplete);
        }
    }

    /** Writes the recording as silent AMR-NB (one 20 ms no-data frame per 20 ms) and returns its length in ms. */
    private long finishRecording() {
        ECVoiceMessageBody body = recordingBody;
        if (body == null) {
            return 0;
        }
        recordingBody = null;
        recordListener = null;
        ECDevice.handler().removeCallbacks(amplitudeTick);
        ECDevice.handler().removeCallbacks(recordTimeout);
        long duration = Math.min(SystemClock.uptimeMillis() - recordStart, MAX_RECORD_MS);
        File file = new File(body.getLocalUrl());
        file.getParentFile().mkdirs();
        byte[] frames = new byte[(int) (duration / 20)];
        Arrays.fill(frames, (byte) 0x7C);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(frames);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        }
        body.setDuration((int) ((duration + 500) / 1000));
        body.setLength(file.length());
        return duration;
    }

    private static boolean copy(File from, File to) {
        if (!from.isFile()) {
            return false;
        }
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot copy " + from + " to " + to, e);
            return false;
        }
    }
}
