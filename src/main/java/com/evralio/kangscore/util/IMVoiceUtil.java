/*
 * Plays one voice message file at a time through a single shared MediaPlayer while animating the
 * ImageView of the message being played. The singleton keeps the Context from its first getInstans
 * call and builds two looping three-frame animations, one for received messages and one for sent
 * ones. palyVoice starts playback and records the view, direction and path. stopVoice, the end of
 * playback and playback errors all go through stopAnimation, which restores the view's static icon
 * and clears the view and path so the next call starts fresh.
 */
package com.evralio.kangscore.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.CoreUtil;
import com.evralio.kangscore.R;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.File;

/**
 * 播放语音、暂停时的效果
 * 
 * 
 */
public class IMVoiceUtil {
	private static IMVoiceUtil instans = null;
	private AnimationDrawable receiveAnimation = null;
	private AnimationDrawable sendAnimation = null;
	/**
	 * Milliseconds each animation frame is shown, so one loop of three frames lasts 900 ms.
	 */
	private final static int mDuration = 300;
	private Context mContext = null;
	private ImageView mTagImageView = null;
	private String mVoicePath = null;
	/**
	 * Chooses which animation plays and which static icon stopAnimation restores; any value other
	 * than RECEIVE is treated as sent.
	 */
	private ECMessage.Direction mDirection = null;

	private IMVoiceUtil(Context context) {
		mContext = context;
		receiveAnimation = new AnimationDrawable();
		Drawable receiveAnimation_1 = mContext.getResources().getDrawable(
				R.drawable.voice_left_03);
		receiveAnimation_1.setBounds(0, 0,
				receiveAnimation_1.getIntrinsicWidth(),
				receiveAnimation_1.getIntrinsicHeight());
		receiveAnimation.addFrame(receiveAnimation_1, mDuration);

		Drawable receiveAnimation_2 = mContext.getResources().getDrawable(
				R.drawable.voice_left_02);
		receiveAnimation_2.setBounds(0, 0,
				receiveAnimation_2.getIntrinsicWidth(),
				receiveAnimation_2.getIntrinsicHeight());
		receiveAnimation.addFrame(receiveAnimation_2, mDuration);

		Drawable receiveAnimation_3 = mContext.getResources().getDrawable(
				R.drawable.voice_left_01);
		receiveAnimation_3.setBounds(0, 0,
				receiveAnimation_3.getIntrinsicWidth(),
				receiveAnimation_3.getIntrinsicHeight());
		receiveAnimation.addFrame(receiveAnimation_3, mDuration);
		receiveAnimation.setOneShot(false);
		receiveAnimation.setVisible(true, true);

		sendAnimation = new AnimationDrawable();
		Drawable sendAnimation_1 = mContext.getResources().getDrawable(
				R.drawable.voice_right_03);
		sendAnimation_1.setBounds(0, 0, sendAnimation_1.getIntrinsicWidth(),
				sendAnimation_1.getIntrinsicHeight());
		sendAnimation.addFrame(sendAnimation_1, mDuration);

		Drawable sendAnimation_2 = mContext.getResources().getDrawable(
				R.drawable.voice_right_02);
		sendAnimation_2.setBounds(0, 0, sendAnimation_2.getIntrinsicWidth(),
				sendAnimation_2.getIntrinsicHeight());
		sendAnimation.addFrame(sendAnimation_2, mDuration);

		Drawable sendAnimation_3 = mContext.getResources().getDrawable(
				R.drawable.voice_right_01);
		sendAnimation_3.setBounds(0, 0, sendAnimation_3.getIntrinsicWidth(),
				sendAnimation_3.getIntrinsicHeight());
		sendAnimation.addFrame(sendAnimation_3, mDuration);
		sendAnimation.setOneShot(false);
		sendAnimation.setVisible(true, true);

		// Created once and reused for every file, so the listeners attached here stay in place for
		// the singleton's whole life.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(meidaPlayerCompletionListener);
		mediaPlayer.setOnErrorListener(meidaPlayerErrorListener);

	}

	private MediaPlayer mediaPlayer = null;

	private MediaPlayer.OnErrorListener meidaPlayerErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			MLog.e("chatDebug", "语音播放有错");
			stopAnimation();
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};

	private MediaPlayer.OnCompletionListener meidaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAnimation();
		}
	};

	/**
	 * Once the instance exists, later calls ignore their context argument.
	 */
	public static IMVoiceUtil getInstans(Context context) {
		synchronized (IMVoiceUtil.class) {
			if (instans == null) {
				instans = new IMVoiceUtil(context);
			}
		}
		return instans;
	}

	/**
	 * Tapping the file that is already playing stops it instead of restarting it. Once playback
	 * ends, stopAnimation clears mVoicePath, so the same file can be played again. Any exception
	 * from setup or playback is printed and dropped.
	 */
	public void palyVoice(ImageView animationView, String voicePath,
			ECMessage.Direction direcrion) {
		try {
			if (TextUtils.isEmpty(voicePath)) {
				Toast mToast = Toast.makeText(mContext, "语音文件已损坏。", Toast.LENGTH_SHORT);
				CoreUtil.setToast(mToast);
				mToast.show();
				return;
			}
			File voicFile = new File(voicePath);
			if (!voicFile.exists()) {
				Toast mToast = Toast.makeText(mContext, "语音文件已损坏。", Toast.LENGTH_SHORT);
				CoreUtil.setToast(mToast);
				mToast.show();
				return;
			}
			if (!TextUtils.isEmpty(mVoicePath)
					&& mVoicePath.equals(voicePath)) {
				stopVoice();
				return;
			}

			// Stopping before the fields are overwritten lets stopAnimation reset the previous
			// view to its static icon.
			if (mediaPlayer.isPlaying()) {
				stopVoice();
			}

			mTagImageView = animationView;
			mDirection = direcrion;
			mVoicePath = voicePath;
			if (mDirection == ECMessage.Direction.RECEIVE) {
				mTagImageView.setImageDrawable(receiveAnimation);
				// Stopping first makes start rewind the shared animation to its first frame even
				// if it was already running.
				receiveAnimation.stop();
				receiveAnimation.start();
			} else {
				mTagImageView.setImageDrawable(sendAnimation);
				sendAnimation.stop();
				sendAnimation.start();
			}

			// reset returns the player to its idle state, which setDataSource needs after an
			// earlier stop or completion.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(voicePath);
			// prepare blocks the calling thread until the file is ready to play.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopVoice() {
		stopAnimation();
		mediaPlayer.stop();
	}

	private void stopAnimation() {
		if (receiveAnimation.isRunning()) {
			receiveAnimation.stop();
		}
		if (sendAnimation.isRunning()) {
			sendAnimation.stop();
		}

		if (mTagImageView != null) {
			if (mDirection == ECMessage.Direction.RECEIVE) {
				mTagImageView.setImageResource(R.drawable.voice_left_01);
			} else {
				mTagImageView.setImageResource(R.drawable.voice_right_01);
			}
			mTagImageView = null;
		}
		mVoicePath = null;
	}
}
