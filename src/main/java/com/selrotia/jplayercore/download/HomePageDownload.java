/*
 * Fetches the server time on the download thread, stores it in the activity's static currentTime,
 * then notifies the handler with the code given to downloadCurrentTime.
 */
package com.selrotia.jplayercore.download;

import android.os.Handler;

import com.selrotia.jplayercore.application.VideoPlayerActivity;

/**
 * Downloads the server's current time, in seconds, into VideoPlayerActivity.currentTime.
 */
public class HomePageDownload extends ServerDownload {
	private int what;

	public HomePageDownload(Handler handler) {
		super(handler);
	}

	public void downloadCurrentTime(int what) {
		this.what = what;
		download();
	}

	@Override
	void request() throws Exception {
		VideoPlayerActivity.currentTime = get("time").getLong("time");
		handler.sendEmptyMessage(what);
	}
}
