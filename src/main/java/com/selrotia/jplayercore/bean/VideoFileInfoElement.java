/*
 * One file URL of a quality, read from the key furl.
 */
package com.selrotia.jplayercore.bean;

public class VideoFileInfoElement {
	private String furl;

	public String getFurl() {
		return furl;
	}

	public void setFurl(String furl) {
		this.furl = furl;
	}
}
