// Stand-in for Vitamio's VideoView: it renders nothing. A new source replaces the old one at
// position 0 and is logged; then, on the main looper, the listeners hear that it is prepared,
// buffered to 100% and done buffering, as they would from the native player.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	private static final String TAG = "VideoView";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mMediaPlayer;
	private String[] mSources;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMediaPlayer = new MediaPlayer(context);
	}

	public void setMediaController(MediaController controller) {
	}

	/**
	 * This setter and the two below ignore their argument, while Vitamio's VideoView hands chroma
	 * and quality to its player and resizes the surface for the layout.
	 */
	public void setVideoChroma(int chroma) {
	}

	public void setVideoQuality(int quality) {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	// The stand-in knows no length and meets no broken stream: it never completes or fails.
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mMediaPlayer.setOnSeekCompleteListener(listener);
	}

	public void setVideoURI(Uri uri) {
		open(new String[] { uri.toString() });
	}

	public void setVideos(String[] paths) {
		open(paths);
	}

	private void open(final String[] sources) {
		mSources = sources;
		mMediaPlayer.reset();
		Log.i(TAG, "open " + TextUtils.join(" ", sources));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mSources != sources) {
					return;
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mMediaPlayer);
				}
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
				}
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mMediaPlayer,
							MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
				}
			}
		});
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public void start() {
		if (mSources != null) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		mMediaPlayer.pause();
	}

	public long getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	public void seekTo(long msec) {
		mMediaPlayer.seekTo(msec);
	}

	/**
	 * Only drops the sources and resets the player; Vitamio's VideoView stops and releases its
	 * native player instead.
	 */
	public void stopPlayback() {
		mSources = null;
		mMediaPlayer.reset();
	}
}
