/*
 * One quality of a video, as ServerDownload.toVideoFileInfos fills it from JSON: hd is required,
 * playurl becomes empty when absent, and files keeps the server's order.
 */
package com.selrotia.jplayercore.bean;

import java.util.List;

public class VideoFileInfo {
	private String hd;
	private String playurl;
	private List<VideoFileInfoElement> files;

	public String getHd() {
		return hd;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public String getPlayurl() {
		return playurl;
	}

	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}

	public List<VideoFileInfoElement> getFiles() {
		return files;
	}

	public void setFiles(List<VideoFileInfoElement> files) {
		this.files = files;
	}
}
