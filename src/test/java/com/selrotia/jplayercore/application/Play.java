/*
 * A Robolectric test used as a manual driver. It starts a local VideoSite, points the app at it
 * and starts VideoPlayerActivity from system properties. After waiting for the player to open a
 * source, it presses each key in turn and prints the visible texts, the latest toast, the player
 * state and whether the activity is finishing. VideoPlayerActivityTest reuses press.
 */
package com.selrotia.jplayercore.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.vov.vitamio.widget.VideoView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import videosite.VideoSite;

/**
 * The start: plays a video from the server replacement in the activity under Robolectric, presses
 * the given remote keys one by one and prints what the screen shows after each.
 * mvn -q test -Dtest=Play -Dvid=1 [-Dkeys=22,23,82] [-Dduration=60] [-Dposition=30000]
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	private VideoPlayerActivity activity;

	@Test
	public void play() throws Exception {
		VideoSite site = new VideoSite();
		System.setProperty("jplayer.server", site.getRoot());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
		// Each extra is added only when its property is set; without -Dvid the activity finishes
		// at once, as finishesWithoutVid shows.
		if (System.getProperty("vid") != null) {
			intent.putExtra("VID", Integer.parseInt(System.getProperty("vid")));
		}
		if (System.getProperty("duration") != null) {
			intent.putExtra("Duration", Integer.parseInt(System.getProperty("duration")));
		}
		if (System.getProperty("position") != null) {
			// Same key as the continue-play test uses; the position is in milliseconds, so 30000
			// starts 30 s in.
			intent.putExtra("CP", true).putExtra("positopn", Long.parseLong(System.getProperty("position")));
		}
		activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
		// Waits at most 300 rounds of idle plus a 10 ms sleep, about 3 s, for the first VideoView
		// log line. The info comes from a download thread, so the main looper must be idled to run
		// the message it posts.
		for (int i = 0; i < 300 && ShadowLog.getLogsForTag("VideoView").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		show("started");
		// Keys are decimal KeyEvent codes, for example 22 for DPAD_RIGHT, 23 for DPAD_CENTER and
		// 82 for MENU; blank entries such as an empty -Dkeys are skipped.
		for (String key : System.getProperty("keys", "").split(",")) {
			if (!key.trim().isEmpty()) {
				press(activity, Integer.parseInt(key.trim()));
				show("key " + key.trim());
			}
		}
		site.stop();
	}

	/** A remote key, through the window as the device delivers it. */
	static void press(Activity activity, int keyCode) {
		// Down and up share one timestamp and go through the view root as a device's keys do;
		// idling afterwards runs whatever the keys posted.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			activity.getWindow().getDecorView().getViewRootImpl()
					.dispatchInputEvent(new KeyEvent(now, now, action, keyCode, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(String when) {
		System.out.println("== " + when);
		printTexts(activity.getWindow().getDecorView());
		System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> opened = ShadowLog.getLogsForTag("VideoView");
		VideoView player = activity.findViewById(R.id.buffer);
		System.out.println("  player: " + (opened.isEmpty() ? "nothing opened" : opened.get(opened.size() - 1).msg)
				+ (player.isPlaying() ? ", playing at " : ", not playing at ") + player.getCurrentPosition() + " ms");
		System.out.println("  finishing: " + activity.isFinishing());
	}

	private void printTexts(View view) {
		// Only shown, non-empty TextViews print, named by their resource entry; Buttons are
		// TextViews, so their labels print too.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			System.out.println("  " + activity.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
