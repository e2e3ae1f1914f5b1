/*
 * Fetches video?vid=N and copies each top-level text field into a new VideoInfo. It stores the
 * result in BeanList under the vid before sending message 4, so the handler finds it there.
 */
package com.selrotia.jplayercore.download;

import android.os.Handler;

import com.selrotia.jplayercore.bean.BeanList;
import com.selrotia.jplayercore.bean.VideoInfo;

import org.json.JSONObject;

/**
 * Downloads a video's info into BeanList, then sends message 4.
 */
public class VideoInfoDownload extends ServerDownload {
	private final int vid;

	public VideoInfoDownload(Handler handler, int vid) {
		super(handler);
		this.vid = vid;
	}

	@Override
	void request() throws Exception {
		JSONObject object = get("video?vid=" + vid);
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.setTitle(object.optString("title"));
		videoInfo.setImg(object.optString("img"));
		videoInfo.setUrl(object.optString("url"));
		videoInfo.setV_hd(object.optString("v_hd"));
		videoInfo.setV_time(object.optString("v_time"));
		videoInfo.setV_add_time(object.optString("v_add_time"));
		// A missing videoFileInfos array throws here, so neither the BeanList entry nor message 4
		// happens.
		videoInfo.setVideoFileInfos(toVideoFileInfos(object
				.getJSONArray("videoFileInfos")));
		BeanList.getBeanList().putVideoInfo(vid, videoInfo);
		handler.sendEmptyMessage(4);
	}
}
