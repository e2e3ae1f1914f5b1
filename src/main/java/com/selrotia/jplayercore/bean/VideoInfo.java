/*
 * A video's details as VideoInfoDownload reads them from the server; each text field is an empty
 * string, not null, when the server omits it. BeanList keeps one per vid, and VideoUrlDownload
 * later sets a fresh videoFileInfos list on that same object, so whoever holds it sees the new
 * list.
 */
package com.selrotia.jplayercore.bean;

import java.util.List;

public class VideoInfo {
	private String title;
	private String img;
	private String url;
	private String v_hd;
	private String v_time;
	private String v_add_time;
	private List<VideoFileInfo> videoFileInfos;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getV_hd() {
		return v_hd;
	}

	public void setV_hd(String v_hd) {
		this.v_hd = v_hd;
	}

	public String getV_time() {
		return v_time;
	}

	public void setV_time(String v_time) {
		this.v_time = v_time;
	}

	public String getV_add_time() {
		return v_add_time;
	}

	public void setV_add_time(String v_add_time) {
		this.v_add_time = v_add_time;
	}

	public List<VideoFileInfo> getVideoFileInfos() {
		return videoFileInfos;
	}

	public void setVideoFileInfos(List<VideoFileInfo> videoFileInfos) {
		this.videoFileInfos = videoFileInfos;
	}
}
