/*
 * Robolectric tests of VideoPlayerActivity against one VideoSite, started once for the class,
 * whose root goes into jplayer.server so the download classes reach it. Each test starts the
 * activity through open. It then drives the activity with remote keys through Play.press, direct
 * listener calls and virtual time through idleFor. It checks views, toasts, the VideoView log
 * lines naming each opened source, the saved preferences and the history table.
 */
package com.selrotia.jplayercore.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.jplayercore.Util.Util;
import com.selrotia.jplayercore.db.DatabaseManager;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import videosite.VideoSite;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private static VideoSite site;
	private ActivityController<VideoPlayerActivity> controller;
	private VideoPlayerActivity activity;
	private final Context context = RuntimeEnvironment.getApplication();
	private final MediaPlayer mp = new MediaPlayer(context);

	@BeforeClass
	public static void startSite() throws Exception {
		site = new VideoSite();
		System.setProperty("jplayer.server", site.getRoot());
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
	}

	private Intent intent(int vid) {
		return new Intent(context, VideoPlayerActivity.class).putExtra("VID", vid);
	}

	/** Starts the activity and waits until the video's info has arrived and its source is open. */
	private void open(Intent intent) {
		// With zero frame delay, idling the main looper runs frame callbacks without waiting for
		// virtual frame time.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		activity = controller.get();
		activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
		waitUntil(() -> text(R.id.video_name_tv).length() > 0);
	}

	private void waitUntil(BooleanSupplier condition) {
		// Up to 500 rounds of idle plus a real 10 ms sleep, about 5 s, because the downloads run
		// on real threads that the virtual clock does not wait for.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/**
	 * Moves the main looper's virtual clock forward, running the delayed messages that fall due,
	 * with no real waiting.
	 */
	private void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void press(int keyCode) {
		Play.press(activity, keyCode);
	}

	/**
	 * The latest VideoView line; it throws IndexOutOfBoundsException if nothing has been logged
	 * under that tag yet.
	 */
	private String opened() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VideoView");
		return logs.get(logs.size() - 1).msg;
	}

	private TextView text(int id) {
		return activity.findViewById(id);
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private VideoView player() {
		return activity.findViewById(R.id.buffer);
	}

	private String string(int id) {
		return activity.getString(id);
	}

	private int backgroundRes(int id) {
		// The resource id the background drawable was inflated from, so selector backgrounds can
		// be compared by id.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensTheVideoAtTheDefaultQuality() {
		// With no saved preference, Util gives 3, super definition, so vid 1 opens both of its sd
		// files in one open line, in list order.
		open(intent(1));
		assertEquals("Harbour at Dawn", text(R.id.video_name).getText().toString());
		assertEquals("Harbour at Dawn", text(R.id.video_name_tv).getText().toString());
		assertEquals(string(R.string.super_definition), text(R.id.video_current_quilty_tv).getText().toString());
		assertEquals("open http://cdn.example/1/sd-1.flv http://cdn.example/1/sd-2.flv", opened());
		assertTrue(player().isPlaying());
		for (int id : new int[] { R.id.current_qc_sdf, R.id.current_qc_hd }) {
			assertEquals(Color.WHITE, text(id).getCurrentTextColor());
			assertTrue(activity.findViewById(id).isFocusable());
		}
		assertFalse(shown(R.id.current_qc_bl));

		// A default below every quality the video has: the first quality it lists plays.
		Util.setDefaultQC(context, 2);
		open(intent(4));
		assertEquals("open http://cdn.example/4/sd.flv", opened());
	}

	@Test
	public void finishesWithoutVid() {
		// Without a VID extra the activity is already finishing once setup returns.
		activity = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(context, VideoPlayerActivity.class)).setup().get();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void continuesPlayAndConfirmRestartsForFourSeconds() {
		// CP with a positopn of 30000 ms resumes 30 s in and shows the play_beginning toast; a
		// centre press soon after restarts from 0 and keeps playing.
		open(intent(1).putExtra("CP", true).putExtra("positopn", 30000L));
		assertEquals(30000, player().getCurrentPosition());
		assertEquals(string(R.string.play_beginning), ShadowToast.getTextOfLatestToast());
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, player().getCurrentPosition());
		assertTrue(player().isPlaying());
		// After 4 s of virtual time that offer has lapsed, so centre only toggles pause.
		idleFor(4);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(player().isPlaying());
	}

	@Test
	public void showsLoadingFeedbackAndWarnsOfASlowSuperDefinitionSource() {
		open(intent(1));
		assertFalse(shown(R.id.video_info_layout));
		activity.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertFalse(player().isPlaying());
		assertTrue(shown(R.id.download_rate));
		activity.onBufferingUpdate(mp, 40);
		assertTrue(shown(R.id.infoOperating));
		assertEquals("40 %", text(R.id.rate).getText().toString());
		// The rate of 256 is shown with KB/S and two trailing spaces, in both the corner label and
		// the loading panel.
		activity.onInfo(mp, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 256);
		assertEquals("256KB/S  ", text(R.id.download_rate).getText().toString());
		assertEquals("256KB/S  ", text(R.id.rate_tv).getText().toString());
		activity.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(player().isPlaying());
		assertFalse(shown(R.id.infoOperating) || shown(R.id.rate));

		// Paused by the user: buffering end leaves it paused.
		press(KeyEvent.KEYCODE_ENTER);
		activity.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertFalse(player().isPlaying());

		// A new super definition source that never reports buffering.
		player().setOnBufferingUpdateListener(null);
		// Clicking sdf reopens super definition. The click itself brings no toast; only after 30 s
		// with no buffering update does change_info appear.
		activity.findViewById(R.id.current_qc_sdf).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		idleFor(30);
		assertEquals(string(R.string.change_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteKeysSeekPauseOpenTheMenuAndLeave() {
		open(intent(1));
		// Right seeks 5 s forward from 0 and shows the title bar, which hides again after 5 s of
		// virtual time.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(5000, player().getCurrentPosition());
		assertTrue(shown(R.id.video_title_layout));
		idleFor(5);
		assertFalse(shown(R.id.video_title_layout));
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(5000, player().getCurrentPosition());

		// Centre toggles pause; pausing shows the pause icon together with the title bar.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(player().isPlaying());
		assertTrue(shown(R.id.palyer_pause) && shown(R.id.video_title_layout));
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(player().isPlaying());
		assertFalse(shown(R.id.palyer_pause));

		// Menu opens the quality panel focused on the playing quality's button, sdf for vid 1,
		// with the hd button on its unselected right-end background.
		press(KeyEvent.KEYCODE_MENU);
		assertTrue(shown(R.id.quality_control_layout));
		assertTrue(activity.findViewById(R.id.current_qc_sdf).isFocused());
		assertEquals(R.drawable.qc_menu_unselect_right, backgroundRes(R.id.current_qc_hd));
		press(KeyEvent.KEYCODE_MENU);
		assertFalse(shown(R.id.quality_control_layout));

		// Back closes an open menu and does not count towards leaving.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(shown(R.id.quality_control_layout));
		press(KeyEvent.KEYCODE_BACK);
		assertFalse(shown(R.id.quality_control_layout));
		assertNull(ShadowToast.getTextOfLatestToast());
		// With no menu open, the first Back only warns with again_back_video; a second Back
		// finishes.
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(string(R.string.again_back_video), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qualityMenuStylesButtonsAndSwitchesQuality() {
		// Default 2 picks hd for vid 3.
		Util.setDefaultQC(context, 2);
		open(intent(3));
		assertEquals("open http://cdn.example/3/hd.mp4", opened());
		// Ten seconds of play give the 10000 ms position that must survive the quality switch
		// below.
		idleFor(10);
		press(KeyEvent.KEYCODE_MENU);
		assertTrue(shown(R.id.tip_about_720));
		Button hd = activity.findViewById(R.id.current_qc_hd);
		assertTrue(hd.isFocused());
		assertEquals(activity.getColor(R.color.blue), ((ColorDrawable) hd.getBackground()).getColor());

		// Left moves focus to bl, and hd, still the playing quality, turns to qc_menu_select with
		// blue text. Right leaves bl with its unselected left-end background, and the final left
		// puts focus back on bl.
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(activity.findViewById(R.id.current_qc_bl).isFocused());
		assertEquals(R.drawable.qc_menu_select, backgroundRes(R.id.current_qc_hd));
		assertEquals(activity.getColor(R.color.blue), hd.getCurrentTextColor());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(R.drawable.qc_menu_unselect_left, backgroundRes(R.id.current_qc_bl));
		press(KeyEvent.KEYCODE_DPAD_LEFT);

		// Centre on bl stores 3 as the default, closes the panel, opens bl.mkv and keeps the 10 s
		// position.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, Util.getDefaultQC(context));
		assertFalse(shown(R.id.quality_control_layout));
		assertEquals("open http://cdn.example/3/bl.mkv", opened());
		assertEquals(string(R.string.bl), text(R.id.video_current_quilty_tv).getText().toString());
		assertEquals(10000, player().getCurrentPosition());
	}

	@Test
	public void playbackErrorFetchesFreshUrlsAndReplaysSteppingDown() {
		open(intent(2));
		assertEquals("open http://cdn.example/2/hd.mp4", opened());
		// Counts the opens so far, so the wait below can tell a reopen from the first open.
		int opens = ShadowLog.getLogsForTag("VideoView").size();
		// onError returns true. The activity then requests fresh URLs using the Base64 of the
		// video's url, asks for a source refresh and reopens hd.
		assertTrue(activity.onError(mp, 1, 0));
		// The reopen and the updatevid request both come from background threads, so the test
		// polls until both have happened.
		waitUntil(() -> ShadowLog.getLogsForTag("VideoView").size() > opens
				&& site.requests.contains("/updatevid?vid=2"));
		assertTrue(site.requests.contains("/videourl?vid=2&url="
				+ Util.getBase64Url("http://video.example/v/2")));
		assertEquals("open http://cdn.example/2/hd.mp4", opened());

		// Vid 4 with default 2 opens sd, and the replay after the error opens sd again.
		Util.setDefaultQC(context, 2);
		open(intent(4));
		int opensOfFour = ShadowLog.getLogsForTag("VideoView").size();
		activity.onError(mp, 1, 0);
		waitUntil(() -> ShadowLog.getLogsForTag("VideoView").size() > opensOfFour);
		assertEquals("open http://cdn.example/4/sd.flv", opened());
	}

	@Test
	public void pauseSavesTheLastVideoAndOneHistoryRecordADay() throws Exception {
		// Starting from 0 lets the wait below notice when HomePageDownload has stored the server
		// time.
		VideoPlayerActivity.currentTime = 0;
		open(intent(1));
		waitUntil(() -> VideoPlayerActivity.currentTime > 0);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// currentTime is in seconds, and times 1000 gives milliseconds; formatting and then
		// parsing the day drops the time of day, so 13:45 becomes 00:00 of that day in the default
		// zone.
		long midnight = day.parse(day.format(VideoPlayerActivity.currentTime * 1000)).getTime();
		// Pauses after 7 s and again 3 s later: the preferences end at 10000 ms, and the table
		// still holds one row for vid 1 because saving replaces by column_id.
		for (int seconds : new int[] { 7, 3 }) {
			idleFor(seconds);
			controller.pause();
			controller.resume();
		}
		assertEquals(1, context.getSharedPreferences("jplayer", 0).getInt("last_vid", 0));
		assertEquals(10000, context.getSharedPreferences("jplayer", 0).getLong("last_position", 0));
		DatabaseManager history = new DatabaseManager(context);
		try (Cursor row = history.getReadableDatabase().rawQuery(
				"SELECT time, last_position, qc, mins, title, pic, add_time FROM record WHERE column_id = ?",
				new String[] { "1" })) {
			assertEquals(1, row.getCount());
			row.moveToFirst();
			assertEquals(midnight, row.getLong(0));
			assertEquals(10000, row.getLong(1));
			// qc is 3, the default quality the video played at.
			assertEquals(3, row.getInt(2));
			assertEquals("45:10 Harbour at Dawn http://video.example/img/1.jpg 2026-11-02",
					row.getString(3) + " " + row.getString(4) + " " + row.getString(5) + " " + row.getString(6));
		}
		history.close();
	}

	@Test
	public void clockShowsTheTimeEachSecond() throws Exception {
		open(intent(1));
		// Sleeps for real just over a second and then idles, so a clock update posted during that
		// time is run.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		String time = text(R.id.time_tv).getText().toString();
		assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(time, text(R.id.time_tv).getText().toString());

		// Once the activity is destroyed the clock stops.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		time = text(R.id.time_tv).getText().toString();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(time, text(R.id.time_tv).getText().toString());
	}

	@Test
	public void resumeForcesLandscapeStopReleasesAndCompletionFinishes() {
		open(intent(1));
		// Landscape is already requested by the time setup has resumed the activity.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		controller.pause().stop();
		// After stop, start leaves the player not playing.
		player().start();
		assertFalse(player().isPlaying());
		activity.onCompletion(mp);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void blButtonShowsOnlyForAShortVideoThatHasIt() {
		// Each pair is a vid and a Duration extra, and none of these cases shows the bl button;
		// vid 3 without the extra does show it.
		int[][] cases = { { 2, 10 }, { 3, 5 }, { 1, 60 } };
		for (int[] vidAndDuration : cases) {
			open(intent(vidAndDuration[0]).putExtra("Duration", vidAndDuration[1]));
			assertFalse(shown(R.id.current_qc_bl));
		}
		open(intent(3));
		assertTrue(shown(R.id.current_qc_bl));
		// With bl shown, the sdf button has no left margin.
		assertEquals(0, ((LinearLayout.LayoutParams) activity.findViewById(R.id.current_qc_sdf)
				.getLayoutParams()).leftMargin);
	}
}
