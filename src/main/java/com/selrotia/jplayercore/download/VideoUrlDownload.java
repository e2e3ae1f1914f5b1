package com.selrotia.jplayercore.download;

import android.os.Handler;

import com.selrotia.jplayercore.bean.BeanList;

/**
 * Fetches fresh play URLs for a video whose playback failed. They replace the file list of the
 * VideoInfo that BeanList holds for the vid, then message 10 is sent.
 */
public class VideoUrlDownload extends ServerDownload {
	private final int vid;
	private final String url;

	public VideoUrlDownload(Handler handler, int vid, String url) {
		super(handler);
		this.vid = vid;
		this.url = url;
	}

	@Override
	void request() throws Exception {
		BeanList.getBeanList().getVideoInfo(vid).setVideoFileInfos(
				toVideoFileInfos(get("videourl?vid=" + vid + "&url=" + url)
						.getJSONArray("videoFileInfos")));
		handler.sendEmptyMessage(10);
	}
}
