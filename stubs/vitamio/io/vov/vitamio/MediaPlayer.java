// Stand-in for Vitamio's native MediaPlayer: it decodes nothing, it only keeps the play state and a
// position that moves with SystemClock.uptimeMillis while playing.
package io.vov.vitamio;

import android.content.Context;
import android.os.SystemClock;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	private OnSeekCompleteListener mOnSeekCompleteListener;
	private boolean mPlaying;
	private long mPosition;
	private long mPlayedFrom;

	public MediaPlayer(Context context) {
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	// The activity only asks for normal speed, the one speed this stand-in plays at.
	public void setPlaybackSpeed(float speed) {
	}

	public long getCurrentPosition() {
		if (!mPlaying) {
			return mPosition;
		}
		return mPosition + SystemClock.uptimeMillis() - mPlayedFrom;
	}

	public void seekTo(long msec) {
		mPosition = Math.max(0, msec);
		mPlayedFrom = SystemClock.uptimeMillis();
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void start() {
		if (!mPlaying) {
			mPlayedFrom = SystemClock.uptimeMillis();
			mPlaying = true;
		}
	}

	public void pause() {
		mPosition = getCurrentPosition();
		mPlaying = false;
	}

	/**
	 * Back to a new source's start: paused at position 0.
	 */
	public void reset() {
		mPlaying = false;
		mPosition = 0;
	}
}
