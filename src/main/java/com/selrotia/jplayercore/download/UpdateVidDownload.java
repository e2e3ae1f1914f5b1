package com.selrotia.jplayercore.download;

import android.os.Handler;

/**
 * Asks the server to refresh a video's sources; nothing goes back to the handler.
 */
public class UpdateVidDownload extends ServerDownload {
	private final int vid;

	public UpdateVidDownload(Handler handler, int vid) {
		super(handler);
		this.vid = vid;
	}

	@Override
	void request() throws Exception {
		get("updatevid?vid=" + vid);
	}
}
