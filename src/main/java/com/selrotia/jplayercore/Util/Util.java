package com.selrotia.jplayercore.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Util {
	private static final String PREFERENCES = "jplayer";
	private static final String DEFAULT_QC = "default_qc";
	private static final String LAST_VID = "last_vid";
	private static final String LAST_POSITION = "last_position";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The saved default quality, or 3 (super definition) when none is saved.
	 */
	public static int getDefaultQC(Context context) {
		return getPreferences(context).getInt(DEFAULT_QC, 3);
	}

	public static void setDefaultQC(Context context, int qc) {
		getPreferences(context).edit().putInt(DEFAULT_QC, qc).apply();
	}

	/**
	 * Keeps the last video and its position for a later continue-play.
	 */
	public static void setLastVideo(Context context, int vid, long position) {
		getPreferences(context).edit().putInt(LAST_VID, vid)
				.putLong(LAST_POSITION, position).apply();
	}

	/**
	 * The url as the server's fresh-URL request takes it: URL-safe Base64 of its UTF-8 bytes, on
	 * one line.
	 */
	public static String getBase64Url(String url) {
		return Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public static int getUid(Context context) {
		return context.getApplicationInfo().uid;
	}
}
