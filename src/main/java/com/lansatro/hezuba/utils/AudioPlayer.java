/*
 * Wraps one MediaPlayer to play audio from a URL and reports each state change to an optional
 * PlayerCallback. play resets the player and prepares the new source, and the onPrepared callback
 * starts playback. When the player is built with a SeekBar, a Timer fires once a second and hands
 * off to a Handler that maps the current position onto the bar; buffering updates fill the bar's
 * secondary progress. pause and stop save the position in pausedPosition so that resume can seek
 * back to it. stop also releases and nulls the player, and play rebuilds it on demand.
 */
package com.lansatro.hezuba.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private SeekBar seekBar;
    public MediaPlayer mediaPlayer;

    private PlayerCallback listener;
    private static final String TAG = "Player";
    /**
     * The shared instance comes from the no-argument constructor, so it has no SeekBar and never
     * schedules the progress timer.
     */
    private static AudioPlayer instance = new AudioPlayer();

    private Timer timer = new Timer();
    /**
     * Milliseconds. A value of 0 means no position was saved, and resume then leaves the playback
     * position unchanged.
     */
    private int pausedPosition;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public AudioPlayer(SeekBar seekBar) {
        super();
        this.seekBar = seekBar;
        initPlayer();
        // Runs at time 0 and every 1000 ms after that on the Timer's background thread;
        // progressTask only forwards to progressHandler.
        timer.schedule(progressTask, 0, 1000);
    }

    public AudioPlayer() {
        super();
        initPlayer();
    }

    private void initPlayer() { // 初始化多媒体播放器
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 设置多媒体流缓冲监听
            mediaPlayer.setOnBufferingUpdateListener(this);
            // 设置一些listener
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError2(e);
            }
            Log.e("mediaPlayer", "error", e);
        }
    }

    public void start() {
        mediaPlayer.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void play(String url) {
        try {
            // stop releases the player and sets it to null, so it is rebuilt here before reuse.
            if (mediaPlayer == null) {
                initPlayer();
                LogUtils.logWarn(TAG, "mediaPlayer is null,mediaplayer reinit ...");
            }
            // stop followed by reset returns the player to the idle state that setDataSource
            // requires, and drops whatever source was loaded before.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url); // 设置数据源
            // prepare blocks until preparation finishes; the actual start of playback happens in
            // onPrepared.
            mediaPlayer.prepare(); // prepare自动播放
            if (listener != null) {
                listener.onStart();
            }
        } catch (IllegalArgumentException e) {
            if (listener != null) {
                listener.onError2(e);
            }
            e.printStackTrace();
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onError2(e);
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (listener != null) {
                listener.onError2(e);
            }
            e.printStackTrace();
        }
    }

    public void pause() {
        pausedPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
        if (listener != null) {
            listener.onPause();
        }
    }

    public void stop() {
        // Acts only while the player is playing: a paused player is neither released nor reported
        // through onStop.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    public void resume() {
        // resume only seeks to the saved position; it does not start playback itself.
        if (pausedPosition > 0) {
            mediaPlayer.seekTo(pausedPosition);
        }
    }

    TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            // Only posts a message from the Timer thread. Ticks are skipped while the user holds
            // the SeekBar, so a drag in progress is not overwritten.
            if (mediaPlayer != null && seekBar != null) {
                if (mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                    progressHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the AudioPlayer, so SeekBar updates happen
     * on that thread.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // Scales milliseconds to the bar's range. For example, 30000 ms of a 120000 ms
                // track with max 100 gives 30000 * 100 / 120000 = 25. A duration of 0 or less
                // skips the update.
                long pos = position * seekBar.getMax() / duration;
                seekBar.setProgress((int) pos);
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation completes, so play needs no separate start call.
        mp.start();
        Log.e("mediaPlayer", "onPrepared");
        if (listener != null) {
            listener.onPrepared2();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "onCompletion");
        if (listener != null) {
            listener.onCompletion2();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (seekBar != null && mediaPlayer != null) {
            // The raw buffer percentage is set as secondary progress unscaled, while primary
            // progress is scaled by getMax. currentProgress here feeds only the log line.
            seekBar.setSecondaryProgress(percent);
            int duration = mediaPlayer.getDuration();
            int currentProgress = duration > 0 ? seekBar.getMax()
                    * mediaPlayer.getCurrentPosition()
                    / duration : 0;
            Log.e(currentProgress + "% play", percent + "% buffer");
        }
        Log.e(TAG, percent + "% buffer");
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fired by the player. onError2 receives exceptions from init and play, and onStart
     * fires both from start and after play's prepare returns.
     */
    public interface PlayerCallback {

        public void onStart();

        public void onError2(Exception e);

        public void onPrepared2();

        public void onPause();

        public void onStop();

        public void onCompletion2();

    }
}
