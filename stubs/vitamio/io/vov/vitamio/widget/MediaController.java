// Stand-in for Vitamio's MediaController: it draws no control bar, it only tells whether it shows.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MediaController {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mShowing;
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			mShowing = false;
		}
	};

	public MediaController(Context context) {
	}

	/**
	 * Shows the controller for timeout milliseconds.
	 */
	public void show(int timeout) {
		mShowing = true;
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, timeout);
	}

	public void hide() {
		mHandler.removeCallbacks(mHide);
		mShowing = false;
	}

	public boolean isShown() {
		return mShowing;
	}
}
