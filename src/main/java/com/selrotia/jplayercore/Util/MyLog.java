/*
 * Sends each log message to Android's log at debug level.
 */
package com.selrotia.jplayercore.Util;

import android.util.Log;

public class MyLog {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
