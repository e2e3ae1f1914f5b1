package com.selrotia.jplayercore.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the downloaded VideoInfo of each vid for the activity to read.
 */
public class BeanList {
	private static final BeanList beanList = new BeanList();

	private final Map<Integer, VideoInfo> videoInfos = new ConcurrentHashMap<Integer, VideoInfo>();

	public static BeanList getBeanList() {
		return beanList;
	}

	public VideoInfo getVideoInfo(int vid) {
		return videoInfos.get(vid);
	}

	public void putVideoInfo(int vid, VideoInfo videoInfo) {
		videoInfos.put(vid, videoInfo);
	}
}
