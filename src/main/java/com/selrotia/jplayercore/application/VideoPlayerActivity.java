/*
 * Plays one video full screen with the Vitamio player, driven by remote-control keys. onCreate
 * reads the video id, resume position and duration limit from the intent, then starts two
 * downloads that report back through the shared handler. Message 4 takes the VideoInfo from the
 * BeanList cache, picks a quality, loads its stream URLs and starts the clock thread; message 10
 * picks the streams again. Player callbacks then drive the loading spinner, the buffering
 * percentage and the resume seek. The quality menu switches streams while keeping the position,
 * and onPause stores the position and a Record in the database.
 */
package com.selrotia.jplayercore.application;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrotia.jplayercore.Util.MyLog;
import com.selrotia.jplayercore.Util.Util;
import com.selrotia.jplayercore.bean.BeanList;
import com.selrotia.jplayercore.bean.Record;
import com.selrotia.jplayercore.bean.VideoFileInfo;
import com.selrotia.jplayercore.bean.VideoFileInfoElement;
import com.selrotia.jplayercore.bean.VideoInfo;
import com.selrotia.jplayercore.db.DatabaseManager;
import com.selrotia.jplayercore.download.HomePageDownload;
import com.selrotia.jplayercore.download.UpdateVidDownload;
import com.selrotia.jplayercore.download.VideoInfoDownload;
import com.selrotia.jplayercore.download.VideoUrlDownload;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnSeekCompleteListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoPlayerActivity extends Activity implements OnInfoListener,
		OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener,
		OnErrorListener, OnSeekCompleteListener {
	private static final String TAG = "VideoPlayerActivity";	
	/**
	 * Read in onPause as a count of seconds; it is multiplied by 1000 to get milliseconds before
	 * formatting.
	 */
	static public long currentTime;

	/**
	 * URL used by setVideoUri when the chosen quality has a single file; multi-file qualities use
	 * mPaths instead.
	 */
	private String mPath = "";
	private Button mCurrentQCBLButton;
	private Button mCurrentQCSDFButton;
	private Button mCurrentQCHQButton;
	private TextView mReteTextView;
	private TextView mVideoNameTextView;
	private TextView mCurrentQuailtyTextView;
	private TextView mTimeTextView;
	/**
	 * Message codes for the handler, which also handles the codes 10 and 4.
	 */
	private static final int TIME_CHANGE = 255;
	private static final int SHOW_CHANGE_INFO = 256;
	private ImageView mPalyerPauseImageView;
	/**
	 * Set by the center key when it pauses, so a later BUFFERING_END does not restart a video the
	 * user paused.
	 */
	private Boolean mNeedPause = false;

	/**
	 * True while the quality menu is open; it turns off left/right seeking and the center toggle,
	 * and lets up/down move focus.
	 */
	private Boolean mMenuState = false;

	private RelativeLayout mVideoInfoLayout;

	private int projectId;
	private TextView mViewNameTextView;

	/**
	 * Lets startLoadingAnm show the spinner on its first call even if the view already reports
	 * itself as shown.
	 */
	private Boolean mIsFirstEnter = true;

	/**
	 * Reset by initChangeUri on each stream change and set at BUFFERING_END.
	 */
	private Boolean mIsShowMenu = false;

	private VideoView mVideoView;
	private TextView downloadRateView;
	private ImageView infoOperatingIV;
	private LinearLayout mBgLayout;

	private MediaController mMediaController;
	private Uri uri;
	private final int flag = 2;
	/**
	 * Time of the last back press that showed the exit toast; zero at start, so the first press
	 * always shows the toast.
	 */
	private long mExitTime = 0;
	/**
	 * Position in ms that onPrepared seeks to; zero means play from the start. It comes from the
	 * intent when resuming, or is captured just before a quality switch.
	 */
	private long mCurrentPosition = 0;
	private int mVid;
	private int mDuration;
	/**
	 * Holds 2, 3 or 5, compared against each VideoFileInfo's hd value; 3 goes with the sdf button,
	 * 2 with the hd button and 5 with the bl button.
	 */
	private int mCurrentQC;// 当前的画质
	private TimeThread mTimeThread;
	private VideoInfo mVideoInfo;
	/**
	 * False after each stream change and true after the first buffering update; the 30-second
	 * check reads it.
	 */
	private Boolean mIsConnect = false;
	/**
	 * newByte, oldByte and mConnectRate hold getConnectRate's byte counts between calls.
	 */
	private long newByte;
	private long oldByte;
	private long mConnectRate;
	private String[] mPaths;
	/**
	 * True for 4 seconds after onPrepared does a resume seek; a center press in that window
	 * restarts from 0 instead of pausing.
	 */
	private boolean mIsPlayBegin = false;

	/**
	 * Posted 5 seconds after a seek key shows the title bar; callers remove it before posting, so
	 * only the latest timer hides the bar.
	 */
	Runnable videoInfoLayoutGone = new Runnable() {

		@Override
		public void run() {
			mVideoInfoLayout.setVisibility(View.GONE);
		}
	};
	
	// 连接超时仍未缓冲时提示切换画质
	Runnable showChangeInfoLayout = new Runnable() {

		@Override
		public void run() {

			// The hint appears only for quality 3, and only if no buffering update arrived in the
			// 30 seconds.
			if(!mIsConnect&&mCurrentQC==3){
				handler.sendEmptyMessage(SHOW_CHANGE_INFO);
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Stops here when the Vitamio libraries are not ready, before any view is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		projectId = getIntent().getIntExtra("project_id", 0);

		MyLog.log(TAG, "projectId" + projectId);

		// The no-title feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.video_payer);

		initView();// 初始化控件

		boolean isContinuePlay = getIntent().getBooleanExtra("CP", false);
		mVid = getIntent().getIntExtra("VID", -1);

		if (mVid == -1) {
			MyLog.log(TAG, "vid == -1  finsh");
			finish();
		}
		if (isContinuePlay) {
			mCurrentPosition = getIntent().getLongExtra("positopn", 0);
		}
		// Defaults to 10. setBLMenu compares it with the leading field of the video's v_time.
		mDuration = getIntent().getIntExtra("Duration", 10);

		downLoadVideoinfo();// 加载视频下载需要的数据

		downloadCurrentTime();// 下载当前时间
		 
		initVideoView();// 初始化VideiView控件

		// The background layout covers the video view until BUFFERING_END hides it.
		mBgLayout.bringToFront();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// This is the same view, video_info_layout, that onInfo hides when buffering ends.
		mBgLayout = findViewById(R.id.video_info_layout);
		mBgLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.player_bg));
		mVideoView = findViewById(R.id.buffer);
		downloadRateView = findViewById(R.id.download_rate);
		
		mViewNameTextView = findViewById(R.id.video_name);
		infoOperatingIV = findViewById(R.id.infoOperating);
		mPalyerPauseImageView = findViewById(R.id.palyer_pause);
		mMediaController = new MediaController(this);

		mVideoInfoLayout = findViewById(R.id.video_title_layout);

		mReteTextView = findViewById(R.id.rate_tv);
		mVideoNameTextView = findViewById(R.id.video_name_tv);
		mCurrentQuailtyTextView = findViewById(R.id.video_current_quilty_tv);

		mTimeTextView = findViewById(R.id.time_tv);
		mCurrentQCBLButton = findViewById(R.id.current_qc_bl);
		mCurrentQCSDFButton = findViewById(R.id.current_qc_sdf);
		mCurrentQCHQButton = findViewById(R.id.current_qc_hd);

		// The focus listener reads each button's tag as an integer, so the tags must be numeric
		// strings.
		mCurrentQCBLButton.setOnFocusChangeListener(currQcMenuFocus);
		mCurrentQCSDFButton.setOnFocusChangeListener(currQcMenuFocus);
		mCurrentQCHQButton.setOnFocusChangeListener(currQcMenuFocus);

		mCurrentQCBLButton.setOnClickListener(currentQCOnClickListener);
		mCurrentQCSDFButton.setOnClickListener(currentQCOnClickListener);
		mCurrentQCHQButton.setOnClickListener(currentQCOnClickListener);

	}

	private void downLoadVideoinfo() {
		VideoInfoDownload videoInfoDownload = new VideoInfoDownload(handler,
				mVid);
		videoInfoDownload.download();
	}

	private void downloadCurrentTime() {

		new HomePageDownload(handler).downloadCurrentTime(2);
	}

	private void initVideoView() {

		// Every player callback is routed to this activity, which implements each listener.
		mVideoView.setMediaController(mMediaController);
		mVideoView.requestFocus();

		mVideoView.setVideoChroma(0);
		mVideoView.setVideoQuality(16);
		mVideoView.setVideoLayout(2, 0);

		// set listener

		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(this);

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);

		mVideoView.setOnSeekCompleteListener(this);

	}

	/**
	 * Both setters go through initChangeUri, so every stream change restarts the spinner and the
	 * 30-second hint timer.
	 */
	private void setVideoUri() {
		uri = Uri.parse(mPath);
		mVideoView.setVideoURI(uri);
		initChangeUri();
		
	}

	private void setVideoUris() {
		mVideoView.setVideos(mPaths);
        initChangeUri();
		
	}
	
	/**
	 * removeCallbacks comes before postDelayed, so quick repeated switches leave one pending hint
	 * check, timed from the latest switch.
	 */
	private void initChangeUri(){

		startLoadingAnm();
		mIsConnect=false;
		mIsShowMenu=false;
		// Any value other than 3, 2 or 5 leaves the quality label unchanged.
		if (mCurrentQC == 3) {
			mCurrentQuailtyTextView.setText(getString(R.string.super_definition));
		} else if (mCurrentQC == 2) {
			mCurrentQuailtyTextView.setText(getString(R.string.hd));
		} else if (mCurrentQC == 5) {
			mCurrentQuailtyTextView.setText(getString(R.string.bl));
		}

		handler.removeCallbacks(showChangeInfoLayout);
		handler.postDelayed(showChangeInfoLayout, 30000);
	
	}

	/**
	 * Makes each button listed in the comma-separated v_hd focusable with white text. For "2,3"
	 * only the hd and sdf buttons are enabled, and the bl button keeps its layout state.
	 */
	private void initQCLayout() {

		String[] vHd = mVideoInfo.getV_hd().split(",");
		int len = vHd.length;
		Util.getDefaultQC(getApplicationContext());
		for (int i = 0; i < len; i++) {

			if (vHd[i].equals("2")) {
				mCurrentQCHQButton.setTextColor(Color.WHITE);
				mCurrentQCHQButton.setFocusable(true);
			} else if (vHd[i].equals("3")) {
				mCurrentQCSDFButton.setTextColor(Color.WHITE);
				mCurrentQCSDFButton.setFocusable(true);
			} else if (vHd[i].equals("5")) {
				mCurrentQCBLButton.setTextColor(Color.WHITE);
				mCurrentQCBLButton.setFocusable(true);
			}
		}

	}

	/**
	 * 监听视屏源更新的进度
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		// The spinner and percent show only while the view is not playing, so they disappear once
		// playback runs. The flag at the end stops the 30-second hint.
		if (!mVideoView.isPlaying()) {
			startLoadingAnm();
			openRate(percent);

		} else {
			stopLoadingAnm();
			closeRate();

		}
		mIsConnect = true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion called");
		// Finishes the activity when playback completes.
		finish();
	}

	@Override
	protected void onPause() {

		// onPause runs before onStop, so the position is read here before onStop stops playback.
		Util.setLastVideo(getApplicationContext(), mVid,
				mVideoView.getCurrentPosition());

		if (mVideoInfo != null) {

			Record bean = new Record();
			bean.setColumn_id(mVid);

			// Formatting to yyyy-MM-dd and parsing back drops the hours, minutes and seconds, so
			// the saved time is midnight of that day in the default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			MyLog.log(TAG, "time long " + currentTime);
			MyLog.log(TAG, "time " + format.format(currentTime * 1000));
			try {
				bean.setTime(format.parse(format.format(currentTime * 1000)).getTime());

			} catch (ParseException e) {
				e.printStackTrace();
			}
			bean.setLastPosition(mVideoView.getCurrentPosition());
			bean.setQc(mCurrentQC);
			bean.setMins(mVideoInfo.getV_time());
			bean.setTitle(mVideoInfo.getTitle());
			bean.setPic(mVideoInfo.getImg());
			bean.setAdd_time(mVideoInfo.getV_add_time());

			// A DatabaseManager is opened for one save and closed right after it.
			DatabaseManager dbm = new DatabaseManager(this);
			dbm.saveRecord(bean);
			dbm.close();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The interrupt breaks the thread's sleep, and its catch returns; without it the thread
		// would keep posting clock messages.
		if (mTimeThread != null) {
			mTimeThread.interrupt();
		}
		super.onDestroy();
	}

	/*
	 * 播放信息更新回调
	 */

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

		switch (what) {
		// Buffering start pauses only a playing video and shows an empty rate view, which later
		// rate-change events fill in.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			Log.d(TAG, "MEDIA_INFO_BUFFERING_START =  ");
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				downloadRateView.setText("");
                downloadRateView.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			Log.d(TAG, "MEDIA_INFO_BUFFERING_END =  ");

			findViewById(R.id.video_info_layout).setVisibility(View.GONE);
			stopLoadingAnm();
			closeRate();
			mIsShowMenu = true;
			// When the user has paused, the method returns here, so the rate text below is not
			// updated.
			if (!mNeedPause) {
				mVideoView.start();
				findViewById(R.id.menu_layout)
						.setVisibility(View.INVISIBLE);
			} else {
				return true;

			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:

			Log.d(TAG, "MEDIA_INFO_DOWNLOAD_RATE_CHANGED =  " + extra);
			downloadRateView.setText(extra + "KB/S" + "  ");
			break;
		}
		// Runs for every info code that reaches it, not just rate changes, and writes extra as a
		// KB/S figure.
		mReteTextView.setText(extra + "KB/S" + "  ");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MyLog.log(TAG, "onKeyDown = " + keyCode + " mMenuState " + mMenuState);

		// D-pad left and right seek 5 seconds; center and enter confirm. Seeking is disabled while
		// the quality menu is open.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mMenuState == false) {// 向左键
			// Seeks back 5000 ms, for example from 60000 to 55000. The right key does the same
			// forward.
			long currentPostion = mVideoView.getCurrentPosition();
			mVideoView.seekTo(currentPostion - (5 * 1000));

			// The controller and title are shown for 5 seconds only if the controller is not
			// already visible.
			if (!mMediaController.isShown()) {
				mMediaController.show(5000);// 不管遥控器在哪个view内，按左右键正常唤出控制条
				mVideoInfoLayout.setVisibility(View.VISIBLE);
				handler.removeCallbacks(videoInfoLayoutGone);
				handler.postDelayed(videoInfoLayoutGone, 5000);

			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mMenuState == false) {// 向右健
			long currentPostion = mVideoView.getCurrentPosition();
			mVideoView.seekTo(currentPostion + (5 * 1000));
			if (!mMediaController.isShown()) {
				mMediaController.show(5000); // 不管遥控器在哪个view内，按左右键正常唤出控制条
				mVideoInfoLayout.setVisibility(View.VISIBLE);
				handler.removeCallbacks(videoInfoLayoutGone);
				handler.postDelayed(videoInfoLayoutGone, 5000);
			}
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
				&& mMenuState == false) {// 确认键
			// Pairs with the synchronized block in onPrepared that opens and closes the 4-second
			// restart window.
			synchronized (this) {
				MyLog.log(TAG, "mIsPlayBegin = " + mIsPlayBegin);
				if (mIsPlayBegin) {
					mVideoView.seekTo(0);
					return true;
				}
			}

			// This branch has no return, so after toggling, the key also falls through to
			// super.onKeyDown at the end.
			if (mVideoView.isPlaying()) {
				mNeedPause = true;
				mVideoView.pause();
				// The controller stays up for 60 seconds while paused.
				mMediaController.show(60000);
				mPalyerPauseImageView.setVisibility(View.VISIBLE);
				mVideoInfoLayout.setVisibility(View.VISIBLE);
			}

			else {
				mNeedPause = false;
				mVideoView.start();
				mMediaController.hide();
				mPalyerPauseImageView.setVisibility(View.GONE);
				mVideoInfoLayout.setVisibility(View.GONE);

			}

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the menu open, back only closes the menu and is consumed, even if the layout
			// was not showing.
			if (mMenuState) {
				if (findViewById(R.id.quality_control_layout).isShown()) {

					findViewById(R.id.quality_control_layout).setVisibility(
							View.GONE);

					mMenuState = false;
				}
				return true;
			}
			// A second back press within 5 seconds exits. A press at t shows the toast, a press at
			// t+3000 finishes, and a press at t+6000 shows the toast again.
			if (System.currentTimeMillis() - mExitTime > 5 * 1000) {// 5 second

				Toast.makeText(this, getString(R.string.again_back_video),
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
				return true;

			} else {
				finish();
				return true;
			}
			
			 
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP && mMenuState)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mMenuState)) {
			// Up and down go to super while the menu is open, so focus moves between the quality
			// buttons.
			return super.onKeyDown(keyCode, event);
			
		} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Menu, or up/down with the menu closed, toggles the quality menu; opening it focuses
			// the button for the current quality.
			if (findViewById(R.id.quality_control_layout).isShown()) {
				closeMenu();
				return true;
			}
			setVideoInfoLayout();
			setCurrenQCBackgroud();
			findViewById(R.id.quality_control_layout).setVisibility(
					View.VISIBLE);

			findViewById(R.id.quality_control_layout).bringToFront();
			if (mCurrentQC == 3) {
				mCurrentQCSDFButton.requestFocus();

			} else if (mCurrentQC == 2) {
				mCurrentQCHQButton.requestFocus();
			} else if (mCurrentQC == 5) {
				mCurrentQCBLButton.requestFocus();

			}
			mMenuState = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeMenu() {

		findViewById(R.id.quality_control_layout).setVisibility(View.GONE);
		mMenuState = false;
	}

	/**
	 * Gives the current quality the selected drawable and blue text. Others with a higher number
	 * get the left drawable and lower ones the right, which matches the focus listener when each
	 * tag equals its quality number.
	 */
	private void setCurrenQCBackgroud() {
		MyLog.log(TAG, "setCurrenQCBackgroud mCurrentQC = " + mCurrentQC);
		if (mCurrentQC == 5) {// bl
			mCurrentQCBLButton.setBackgroundResource(R.drawable.qc_menu_select);
			mCurrentQCSDFButton
					.setBackgroundResource(R.drawable.qc_menu_unselect_right);
			mCurrentQCHQButton
					.setBackgroundResource(R.drawable.qc_menu_unselect_right);
			mCurrentQCBLButton.setTextColor(getResources()
					.getColor(R.color.blue));
			mCurrentQCSDFButton.setTextColor(Color.WHITE);
			mCurrentQCHQButton.setTextColor(Color.WHITE);

		} else if (mCurrentQC == 3) {
			mCurrentQCBLButton
					.setBackgroundResource(R.drawable.qc_menu_unselect_left);
			mCurrentQCSDFButton.setBackgroundResource(R.drawable.qc_menu_select);
			mCurrentQCHQButton
					.setBackgroundResource(R.drawable.qc_menu_unselect_right);
			mCurrentQCBLButton.setTextColor(Color.WHITE);
			mCurrentQCSDFButton.setTextColor(getResources()
					.getColor(R.color.blue));
			mCurrentQCHQButton.setTextColor(Color.WHITE);

		} else if (mCurrentQC == 2) {
			mCurrentQCBLButton
					.setBackgroundResource(R.drawable.qc_menu_unselect_left);
			mCurrentQCSDFButton
					.setBackgroundResource(R.drawable.qc_menu_unselect_left);
			mCurrentQCHQButton.setBackgroundResource(R.drawable.qc_menu_select);
			mCurrentQCBLButton.setTextColor(Color.WHITE);
			mCurrentQCSDFButton.setTextColor(Color.WHITE);
			mCurrentQCHQButton.setTextColor(getResources().getColor(
					R.color.blue));

		}

	}

	/**
	 * A focused button turns blue with white text. On losing focus it goes back to the left, right
	 * or selected look by comparing its tag with mCurrentQC; for example, tag "5" with quality 3
	 * gets qc_menu_unselect_left.
	 */
	private OnFocusChangeListener currQcMenuFocus = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setBackgroundColor(getResources().getColor(R.color.blue));
				((TextView) v).setTextColor(Color.WHITE);

			} else {

				if (Integer.valueOf((String) v.getTag()) > mCurrentQC) {

					v.setBackgroundResource(R.drawable.qc_menu_unselect_left);

					((TextView) v).setTextColor(Color.WHITE);

				} else if (Integer.valueOf((String) v.getTag()) < mCurrentQC) {

					v.setBackgroundResource(R.drawable.qc_menu_unselect_right);

					((TextView) v).setTextColor(Color.WHITE);

				} else if (Integer.valueOf((String) v.getTag()) == mCurrentQC) {
					v.setBackgroundResource(R.drawable.qc_menu_select);
					((TextView) v).setTextColor(getResources().getColor(
							R.color.blue));

				}
			}
		}

	};

	private OnClickListener currentQCOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int qc = 0;
			if (v.getId() == R.id.current_qc_sdf) {
				qc = 3;
			} else if (v.getId() == R.id.current_qc_hd) {
				qc = 2;
			} else if (v.getId() == R.id.current_qc_bl) {
				qc = 5;
			}
			
			// Quality 5 is played now, but 3 is saved as the default, so the next video never
			// starts at 5 from this choice.
			mCurrentQC = qc;
			if (mCurrentQC < 5) {
				Util.setDefaultQC(getApplicationContext(), mCurrentQC);
			} else {
				Util.setDefaultQC(getApplicationContext(), 3);
			}

			// The position is saved before the switch, so onPrepared seeks the new stream back to
			// it.
			mCurrentPosition = mVideoView.getCurrentPosition();
			findViewById(R.id.quality_control_layout).setVisibility(View.GONE);
			mMenuState = false;
			
			String[] paths = getVideoList(qc);
			MyLog.log(TAG, "paths = " + paths.length);
			if (paths.length == 1) {
				mPath = paths[0];
				setVideoUri();
			} else {
				mPaths = paths;
				setVideoUris();
			}

		}
	};

	/*
	 * 准备好开始播放
	 * 
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		// Playback speed is reset to 1.0 each time a stream is prepared.
		mp.setPlaybackSpeed(1.0f);
		// A nonzero position seeks, shows the toast and opens the 4-second window in which the
		// center key restarts from 0.
		if (mCurrentPosition != 0) {
			mp.seekTo(mCurrentPosition);
			synchronized (this) {
				showStartBeginningTotast();
				mIsPlayBegin = true;
				MyLog.log(TAG, "onPrepared mIsPlayBegin = true");
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						MyLog.log(TAG, "onPrepared mIsPlayBegin = false");
						mIsPlayBegin = false;
					}
				}, 4000);
			}

		}

	}

	/**
	 * Returns the furl of every file of the first VideoFileInfo whose hd parses to qc, or null
	 * when none match. mVideoInfo must be loaded, and a non-numeric hd throws
	 * NumberFormatException.
	 */
	private String[] getVideoList(int qc) {
		MyLog.log(TAG, "getVideoList qc " + qc);
		String[] paths = null;

		int len = mVideoInfo.getVideoFileInfos().size();
		for (int i = 0; i < len; i++) {
			VideoFileInfo vfi = mVideoInfo.getVideoFileInfos().get(i);
			MyLog.log(TAG, "vfi.getHd() = " + vfi.getHd());
			if (qc == Integer.valueOf(vfi.getHd())) {
			List<VideoFileInfoElement> vfieList = vfi.getFiles();
			paths = new String[vfieList.size()];
			int fileSize = vfieList.size();
			for(int j=0;j<fileSize;j++){
				paths[j] = vfieList.get(j).getFurl();
				MyLog.log(TAG, "paths = " + paths[j]);
			}
			break;
			}
		}

		return paths;
	}

	private void startLoadingAnm() {

		// Skips repeat calls while the spinner is showing, so each buffering update does not
		// restart the animation.
		if (!infoOperatingIV.isShown() || mIsFirstEnter) {
			mIsFirstEnter = false;
			infoOperatingIV.setVisibility(View.VISIBLE);
			infoOperatingIV.bringToFront();
		} else {
			return;
		}

		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			infoOperatingIV.startAnimation(operatingAnim);
		}
	}

	@Override
	protected void onStop() {
		MyLog.log(TAG, "onStop");
		// Stops the stream when the activity is no longer visible.
		mVideoView.stopPlayback();
		super.onStop();

	}

	private void stopLoadingAnm() {
		infoOperatingIV.clearAnimation();
		infoOperatingIV.setVisibility(View.GONE);
	}

	private void openRate(int rate) {
		findViewById(R.id.rate).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.rate)).setText(String.valueOf(rate)
				+ " %");
		findViewById(R.id.rate).bringToFront();

	}

	/**
	 * Shows bytes per second, using integer division for KB. For example, 2048 shows "2KB/S", 1536
	 * shows "1KB/S" and 512 shows "512B/S".
	 */
	private void openRate(long rate) {

		MyLog.log(TAG, "openRate rate = " + rate);
		findViewById(R.id.rate).setVisibility(View.VISIBLE);
		if (rate >= 1024L) {
			((TextView) findViewById(R.id.rate)).setText(rate / 1024L
					+ "KB/S");
		} else {
			((TextView) findViewById(R.id.rate)).setText(rate + "B/S");
		}
		findViewById(R.id.rate).bringToFront();

	}

	private void closeRate() {
		findViewById(R.id.rate).setVisibility(View.GONE);
	}
	
	/**
	 * Works out bytes sent by this app's uid since the last call. The first call, with oldByte 0,
	 * gives 0; after that, 5000 then 7048 gives 2048.
	 */
	private void getConnectRate(){
		int uid = Util.getUid(getApplicationContext());	
		newByte = TrafficStats.getUidTxBytes(uid);	
		MyLog.log(TAG, "getConnectRate oldByte = "+oldByte+" newByte = "+newByte);
		if(oldByte==0){
			 mConnectRate = 0;
		}else{
			mConnectRate = newByte-oldByte;
		}
		oldByte = newByte;
	}
	
	/**
	 * The 720 tip shows only for quality 2, with the menu moved up to px47; 3 and 5 hide it at
	 * px90, and other values keep the current margin.
	 */
	private void setVideoInfoLayout() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(
				R.id.quality_control_menu).getLayoutParams();
		if (mCurrentQC == 3 || mCurrentQC == 5) {
			findViewById(R.id.tip_about_720).setVisibility(View.GONE);
			lp.topMargin = (int) getResources().getDimension(R.dimen.px90);
		} else if (mCurrentQC == 2) {
			findViewById(R.id.tip_about_720).setVisibility(View.VISIBLE);
			lp.topMargin = (int) getResources().getDimension(R.dimen.px47);
		}
		findViewById(R.id.quality_control_menu).setLayoutParams(lp);

	}

	/**
	 * Asks for the play URL again when the info is loaded, and always sends the update download.
	 * Returning true marks the error as handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		MyLog.log(TAG, "onError");
		// 播放出错时重新获取播放地址
		if (mVideoInfo != null) {
			String url = Util.getBase64Url(mVideoInfo.getUrl());
			MyLog.log(TAG, "url = " + url);
			VideoUrlDownload videoUrlDownload = new VideoUrlDownload(handler,
					mVid, url);
			videoUrlDownload.download();
		}
		UpdateVidDownload updateVidDownload = new UpdateVidDownload(handler,
				mVid);
		updateVidDownload.download();

		return true;
	}

	/**
	 * Created with no looper argument while the activity is constructed, so its messages run on
	 * the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case TIME_CHANGE:

				// Shows the device clock, not currentTime.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",
						Locale.getDefault());
				String sysTimeStr = sdf.format(new Date());
				mTimeTextView.setText(sysTimeStr);

				break;
				
			case SHOW_CHANGE_INFO:
			
				Toast.makeText(VideoPlayerActivity.this,
						getString(R.string.change_info), Toast.LENGTH_LONG)
						.show();

				break;

			case 10:

				MyLog.log(TAG, "DOWNLOAD_ERROR_VIDEO_INFO_OK");

				// Unlike message 4, this path leaves the menu layout, title and clock thread as
				// they are.
				int qc = Util.getDefaultQC(getApplicationContext());
				String[] paths = getVideoList(qc);
				// getVideoList returns null when no stream matches, so the quality steps down by
				// one until a match is found. For example, a default of 5 with only 3 and 2
				// available tries 5, then 4, then settles on 3. Below 0 it takes the first quality
				// the video lists.
				while (paths == null) {
					qc--;
					if (qc < 0) {
						qc = Integer.valueOf(mVideoInfo.getVideoFileInfos().get(0).getHd());
					}
					paths = getVideoList(qc);
				}

				mCurrentQC = qc;
				if (paths.length == 1) {
					mPath = paths[0];
					setVideoUri();
				} else {
					mPaths = paths;
					setVideoUris();
				}
				break;

			case 4:
				BeanList beanList = BeanList.getBeanList();

				// The info comes from the BeanList cache, looked up by the video id.
				mVideoInfo = beanList.getVideoInfo(mVid);

				if (mVideoInfo != null) {

					// mPath starts as the first file info's playurl and is replaced below when the
					// chosen quality has one file.
					mPath = mVideoInfo.getVideoFileInfos().get(0).getPlayurl();
					if (mVideoInfo.getTitle() != null) {
						mViewNameTextView.setText(mVideoInfo.getTitle());
					}
					qc = Util.getDefaultQC(getApplicationContext());
					paths = getVideoList(qc);
					// Same step-down search as message 10.
					while (paths == null) {
						qc--;
						if (qc < 0) {
							qc = Integer.valueOf(mVideoInfo.getVideoFileInfos().get(0).getHd());
						}
						paths = getVideoList(qc);
					}

					mCurrentQC = qc;
					initQCLayout();
					if (paths.length == 1) {
						mPath = paths[0];
						setVideoUri();
					} else {
						mPaths = paths;
						setVideoUris();
					}
					mVideoNameTextView.setText(mVideoInfo.getTitle());
					mTimeThread = new TimeThread();
					mTimeThread.start();

					// Runs after initQCLayout, so the bl button can still be hidden even when v_hd
					// listed it.
					setBLMenu(mDuration);

				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Posts TIME_CHANGE once a second so the clock text is updated on the UI thread through the
	 * handler, until it is interrupted when the activity is destroyed.
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {

			while (true) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = TIME_CHANGE;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {

					return;
				}
			}
		}
	}

	/**
	 * Shows the bl button only if v_time has at most two colon fields, its first field is at most
	 * duration, and v_hd contains "5". With duration 10, "08:00" and "2,3,5" keep it and set the
	 * sdf margin to 0, while "45:30" or "1:05:00" hide it.
	 */
	private void setBLMenu(int duration) {

		Boolean ret = false;
		if (mVideoInfo != null) {
			String[] hmm = mVideoInfo.getV_time().split(":");
			if (hmm.length > 2) {
				ret = false;
			} else if (Integer.valueOf(hmm[0]) > duration) {
				ret = false;
			} else {

				ret = true;
			}
			
			if(!mVideoInfo.getV_hd().contains("5")) ret = false;
		}
		
		if (ret == false) {
			mCurrentQCBLButton.setVisibility(View.GONE);

		} else {
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCurrentQCSDFButton
					.getLayoutParams();
			 lp.leftMargin = 0;
			 mCurrentQCSDFButton.setLayoutParams(lp);

		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

		// Speed is reset to 1.0 after each seek as well.
		mp.setPlaybackSpeed(1.0f);

	}

	private void showStartBeginningTotast() {

		Toast.makeText(VideoPlayerActivity.this,
				getString(R.string.play_beginning), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {

		// Forces landscape each time the activity resumes.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onResume();

	}

}
