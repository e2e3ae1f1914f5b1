/*
 * Subclasses implement request, and download runs it once on a new thread, so request may block on
 * the network and reports only through the handler. get builds the URL from jplayer.server,
 * falling back to a localhost root, and parses a 200 answer as a JSON object. toVideoFileInfos
 * turns the videoFileInfos arrays of those answers into beans.
 */
package com.selrotia.jplayercore.download;

import android.os.Handler;

import com.selrotia.jplayercore.Util.MyLog;
import com.selrotia.jplayercore.bean.VideoFileInfo;
import com.selrotia.jplayercore.bean.VideoFileInfoElement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What the downloads share: one GET to the server, off the main thread. The server root is the
 * system property jplayer.server, read at each request. A failed request is logged and nothing is
 * sent to the handler.
 */
abstract class ServerDownload {
	private static final String TAG = "ServerDownload";

	protected final Handler handler;

	ServerDownload(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Runs on the download thread: sends the request and hands on its answer.
	 */
	abstract void request() throws Exception;

	/**
	 * Each call starts its own thread, so two calls run request twice, possibly at the same time.
	 */
	public void download() {
		new Thread() {
			@Override
			public void run() {
				try {
					request();
				} catch (Exception e) {
					MyLog.log(TAG, ServerDownload.this.getClass().getSimpleName()
							+ " failed: " + e);
				}
			}
		}.start();
	}

	static JSONObject get(String path) throws Exception {
		URL url = new URL(System.getProperty("jplayer.server",
				"http://localhost:8080/") + path);
		MyLog.log(TAG, "GET " + url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Any status other than 200 becomes an IOException before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered "
						+ connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The whole body is buffered and then decoded as UTF-8; a body that is not a JSON
			// object throws JSONException.
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	static List<VideoFileInfo> toVideoFileInfos(JSONArray array) throws Exception {
		List<VideoFileInfo> videoFileInfos = new ArrayList<VideoFileInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			VideoFileInfo videoFileInfo = new VideoFileInfo();
			videoFileInfo.setHd(object.getString("hd"));
			videoFileInfo.setPlayurl(object.optString("playurl"));
			List<VideoFileInfoElement> files = new ArrayList<VideoFileInfoElement>();
			JSONArray fileArray = object.getJSONArray("files");
			for (int j = 0; j < fileArray.length(); j++) {
				VideoFileInfoElement element = new VideoFileInfoElement();
				element.setFurl(fileArray.getJSONObject(j).getString("furl"));
				files.add(element);
			}
			videoFileInfo.setFiles(files);
			videoFileInfos.add(videoFileInfo);
		}
		return videoFileInfos;
	}
}
