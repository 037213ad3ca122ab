/*
 * Plays one chat voice message per bound click view and keeps its icon, animation and progress
 * views in step with the player. bindVoice stores the views, picks the left or right animation,
 * creates an AudioPlayer registered with the application and attaches the click listener, so it
 * must run before any click. A click toggles on the playing flag. To start, every registered
 * player is stopped, then the voice is played from a local file, or downloaded, stored in
 * MessageRepository under the voice id, and played. PlayerListener callbacks move the views among
 * loading, playing and idle states.
 */
package com.lansatro.hezuba.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.db.MessageRepository;
import com.lansatro.hezuba.model.MessageModel;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * <p>
 * 语音消息处理工具
 */
public class AudioHelper {
    private static final String TAG = AudioHelper.class.getSimpleName();
    public enum LeftRight {LEFT , RIGHT}
	private boolean playing = false;

	private MessageRepository cache = MessageRepository.getInstance();
	private AudioPlayer player;
	private AnimationDrawable animation;
	private ImageView iconView; // idle icon left or right
	private Context context;
	private View clickView;
	private int playingIconRes;
	private ImageView animView;
	private ProgressBar progressBar;
	
	/**
     * 绑定声音相关View的设置
     * 
     * @param context 上下文环境
     * @param voiceUrl 语音URL
     * @param voiceId 语音Id
     * @param clickView 点击播放的View
     * @param idleView 空闲状态图标
     * @param animView 播放动画View
     * @param progressBar 加载进度条
     * @param lr Voice在左边为LEFT，Voice在右边为RIGHT
     */
	public void bindVoice(Context context, String voiceUrl, String voiceId, View clickView,
			ImageView idleView, ImageView animView, ProgressBar progressBar, LeftRight lr) {
		// A null context or voiceUrl is rejected at once with a RuntimeException.
		if (context == null || voiceUrl == null) {
			throw new RuntimeException("context or audiourl can't be null");
		}

		this.animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_anim);
		bindViews(context, clickView, idleView, animView, progressBar);
		// The side choice sets both the static frame used as the idle icon and the looping
		// animation; anything other than LEFT, including null, gets the right-hand pair.
		if (lr == LeftRight.LEFT) {
			playingIconRes = R.drawable.left_chat_voice_node_playing3;
			this.animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_left_anim);// 左边播放动画
		} else {
			playingIconRes = R.drawable.right_chat_voice_node_playing3;
			this.animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_right_anim);// 右边播放动画
		}

		this.player = new AudioPlayer();
		this.player.setListener(new PlayerListener());
		// Registering the player with the application lets release(), which asks the application
		// to stop all players, reach this one too.
		HezubaApplication.getInstance().addPlayer(player);

		// The listener captures voiceId and voiceUrl, so rebinding the same view replaces them
		// with the new message's values.
		clickView.setOnClickListener(new VoiceClickListener(voiceId, voiceUrl));
	}

	private void bindViews(Context context, View clickView, ImageView idleView, ImageView animView, ProgressBar pg) {
		this.context = context;
		this.clickView = clickView;
		this.iconView = idleView;
		this.animView = animView;
		this.progressBar = pg;
	}

	/**
	 * Release audio player
	 */
	public void release() {
		// Stops every player registered with the application, not just this helper's, which is how
		// starting one voice silences the others.
		HezubaApplication.getInstance().stopAllPlayers();
	}

    /**
     * 语音播放
     * 
     * @param voiceId 语音ID
     * @param voiceUrl 语音URL
     */
    private void playVoice(String voiceId, String voiceUrl) {
        File file = null;
        boolean isStoraged = false;
        // A value starting with http is a remote URL. The path saved under voiceId by cacheAndPlay
        // is reused if that file still exists; otherwise the voice is downloaded. Anything else is
        // treated as a local path and must exist, or playback is abandoned with a toast.
        if (voiceUrl.startsWith("http")) {// 语音URL，需要先下载语音文件然后再播放
            String localPath = cache.getMessageContent(voiceId);
            if (!TextUtils.isEmpty(localPath)) {
                file = new File(localPath);
                isStoraged = file.exists();
            }
        } else {// 语音文件本地文件路径，直接加载播放
            file = new File(voiceUrl);
            if (!file.exists()) {
                ToastUtils.showShort("本地语音文件不存在");
                return;
            }
            isStoraged = true;
        }

        if (!isStoraged) {
            // Clicks stay disabled until the download error handler or a player callback moves the
            // views to another state.
            setLoadingState();
            downloadVoice(voiceUrl, voiceId);
        } else {// 语音文件已存在，直接播放
            LogUtils.logVerbose(TAG, "audio url:" + voiceUrl);
            this.player.play(file.getAbsolutePath());
            // This branch sets playing; the download path sets it in cacheAndPlay.
            playing = true;
        }
    }
    
    /**
     * 下载语音文件
     * 
     * @param voiceUrl
     *        语音URL
     * @param fileKey
     *        语音文件Key
     */
    private void downloadVoice(String voiceUrl, final String fileKey) {
        RequestParams params = new RequestParams(voiceUrl);
        // The downloaded file is saved in the voice directory under a name derived from the URL;
        // the directory is created first if missing.
        File targetFile = FileUtils.getVoiceDir();
        if (!targetFile.exists()) {// 文件夹不存在，则创建
            targetFile.mkdirs();
        }
        String targetPath = targetFile.getAbsolutePath() + "/" + FileUtils.getFileName(voiceUrl);
        LogUtils.logVerbose(TAG, "voice save path : " + targetPath);
        params.setSaveFilePath(targetPath);
        x.http().request(HttpMethod.GET, params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Zero values are skipped so the percentage never divides by zero; for example,
                // 512 of 2048 bytes logs 25.
                if (current != 0 && total != 0) {
                    LogUtils.logWarn(TAG, "进度：" + (int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File result) {
                LogUtils.logVerbose(TAG, "语音下载成功，路径：" + result.getAbsolutePath());
                if (result != null && result.exists()) {
                    // Storing the path under the voice id lets a later playVoice find the file
                    // without downloading again.
                    cacheAndPlay(fileKey, result.getAbsolutePath());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, "exception:" + ex.getMessage());
                ToastUtils.showResource(R.string.voice_download_fail);
                // A failed download returns the views to idle so the voice can be tapped again.
                setIdleState();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
	/**
	 * Cache and play voice file
	 * 
	 * @param fileKey
	 * @param filePath
	 */
	public void cacheAndPlay(String fileKey, String filePath) {
		// Records the path with saveMessageText, the same entry playVoice reads back with
		// getMessageContent, then starts playback and marks the helper as playing.
		cache.saveMessageText(fileKey, filePath);
		player.play(filePath);
		playing = true;

	}

	/**
	 * Disables clicks and hides the idle icon while loading
	 */
	private void setLoadingState() {
		// The progress bar is left as is here; setPlayingState and setIdleState are the ones that
		// hide it.
		clickView.setClickable(false);
		iconView.setVisibility(View.GONE);
	}

	/**
	 * Re-enables clicks so a tap during playback can stop it, and starts the animation only if it
	 * is not already running.
	 */
	private void setPlayingState() {
		clickView.setClickable(true);
		animView.setVisibility(View.VISIBLE);
		animView.setBackgroundDrawable(animation);
		if (animation != null && !animation.isRunning()) {
			animation.start();
		}
		progressBar.setVisibility(View.GONE);
	}

	private void setIdleState() {
		// Does nothing until bindVoice has loaded an animation. Once one exists, this clears
		// playing, restores the idle icon, hides the animation and progress views, re-enables
		// clicks and stops the animation.
		if (this.animation != null) {
			playing = false;
			iconView.setImageResource(playingIconRes);
			iconView.setVisibility(View.VISIBLE);
			animView.setBackgroundDrawable(animation);
			animView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			clickView.setClickable(true);
			animation.stop();
		}
	}

    /**
     * Maps player callbacks to view states: preparing shows loading, start shows playing, and
     * stop, completion or error return to idle.
     */
    private class PlayerListener implements AudioPlayer.PlayerCallback {
        @Override
        public void onPrepared2() {
            setLoadingState();
            LogUtils.logVerbose(TAG, "onPrepare");
        }

        @Override
        public void onStart() {
            setPlayingState();
            LogUtils.logVerbose(TAG, "onStart");
        }

        @Override
        public void onPause() {
            LogUtils.logVerbose(TAG, "onPause");
        }

        @Override
        public void onStop() {
            setIdleState();
            LogUtils.logVerbose(TAG, "onStop");
        }

        @Override
        public void onError2(Exception e) {
            // An error also stops every registered player through release().
            setIdleState();
            release();
            LogUtils.logVerbose(TAG, "onException");
        }

        @Override
        public void onCompletion2() {
            setIdleState();
            LogUtils.logVerbose(TAG, "onCompletion");
        }
    }

	private class VoiceClickListener implements View.OnClickListener {
		private String voiceId;
		private String voiceUrl;

		public VoiceClickListener(String fileKey, String voiceUrl) {
			this.voiceId = fileKey;
			this.voiceUrl = voiceUrl;
		}

		@Override
		public void onClick(View view) {
			// Not playing: stop all players first, then start this voice.
			if (playing == false) {
				release();
				// 播放语音
				playVoice(voiceId, voiceUrl);
				LogUtils.logError(TAG, "开始播放");
				// The click view's tag must be a MessageModel or null; a non-null model only
				// triggers a toast here.
				MessageModel model = (MessageModel) view.getTag();
				if(model != null){
				    ToastUtils.showShort("标记当前语音已经收听过");
				}
			} else {
				// The flag is cleared here directly, so the next click takes the play branch
				// whatever callbacks the stopped player sends.
				playing = false;
				release();
				LogUtils.logError(TAG, "停止开始播放");
			}

		}
	}

}
