/*
 * Hosts a video surface with overlay controls, sends user actions to the shared VideoPlayer, and
 * gets player events back through PlayerEventListener. Playback starts in one of three ways:
 * play(PlayInfo) for a list of network segment URLs, continuePlay to resume a saved position, or
 * play(String) for a local file. Each builds Media objects and hands them to the player. Player
 * callbacks such as onLoading, onVideoPlay, onVideoPause and onAutoPlayNext set shared flags like
 * isVideoPlay, isSingleVideoPlayEnd, isALbumPlayEnd and bufferPaused, and onClick and the touch
 * handlers read those flags to choose between play, pause, replay, resume or advancing the album.
 * Overlays are shown and hidden on timers through messages posted to mHandler.
 */
package com.brivanix.zapya.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.callback.IndexSelectionListener;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.brivanix.zapya.util.VideoSources;
import com.brivanix.zapya.video.VideoClip;
import com.brivanix.zapya.view.DialogAlbumList;
import com.brivanix.zapya.view.DialogSns;
import com.google.volley.toolbox.NetworkImageView;
import com.rallero.video.crack.base.PlayInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

public class VideoPlayerLayout extends RelativeLayout implements
		View.OnClickListener, PlayerEventListener {
	private static final String TAG = VideoPlayerLayout.class.getSimpleName();
	/**
	 * Message codes posted to mHandler to show or hide the header and control bars and the tuning
	 * overlays; pending ones are cancelled with removeMessages before new timers are set.
	 */
	private static final int SHOW_HUB = 1;
	private static final int HIDE_HUB = 2;
	private static final int HIDE_VOLUM_TUNING_INFO = 3;
	private static final int HIDE_TIME_TUNING_INFO = 4;
	/**
	 * Tracks whether the header and control bars are up; a plain tap sends SHOW_HUB or HIDE_HUB
	 * depending on this.
	 */
	private boolean isHubShow = true;
	/**
	 * Delay in milliseconds before the volume and seek overlays are hidden, and before a postponed
	 * hub hide is retried.
	 */
	private static final long SHOW_TIME = 3 * 1000;
	/**
	 * Gesture kinds recorded in mTouchAction during a touch; on ACTION_UP, TOUCH_NONE toggles the
	 * bars and TOUCH_PROGRESS commits a seek.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_PROGRESS = 2;

	/**
	 * 1 is the full-screen landscape mode, where the back button works and download starts a
	 * download; 2 is portrait, where landscape switching starts an OrientationSwitcher and
	 * download opens the album list.
	 */
	private int mPlayMode;
	/**
	 * Shorter screen side in pixels, recomputed by changeLayoutSize, used to scale a vertical drag
	 * into volume steps.
	 */
	private int mSurfaceYRange;
	/**
	 * Type 3 skips the mobile-data prompt and the loading overlay and counts as always having
	 * video info; type 4 lets playNext advance through the album.
	 */
	public int mVideoType;
	private Album mAlbum;
	Video mCard;
	private AudioManager mAudioManager;
	private int mMaxAudioVolume;
	/**
	 * Raw touch position saved at ACTION_DOWN; every later delta is measured from it, not from the
	 * previous event.
	 */
	private float mTouchX = 0, mTouchY = 0;
	/**
	 * Stream volume saved at ACTION_DOWN, so each move sets an absolute level relative to the
	 * start of the gesture.
	 */
	private float mVol;
	private int mTouchAction;

	/**
	 * Becomes true once play or continuePlay receives a PlayInfo; outside AlbumDetailActivity the
	 * play button only toggles playback when this is set or the type is 3.
	 */
	boolean hasCrackDone = false;
	/**
	 * Last PlayInfo passed in; replay and resume reuse it, and hasVideoInfo treats it as proof
	 * that seeking is possible.
	 */
	PlayInfo mSegInfo = null;
	/**
	 * True once onVideoPlay or onLoading(100) arrives, false after a pause, a new load or
	 * playNext; touch gestures for volume and seeking are only handled while it is true.
	 */
	boolean isVideoPlay = false;
	/**
	 * Set by playNext when the video type is not 4; the next play press restarts from the
	 * beginning instead of toggling.
	 */
	boolean isSingleVideoPlayEnd = false;
	boolean hasAlbumPlayed = false;
	/**
	 * Set when playNext reaches the last card; the next play press replays mSegInfo and seek
	 * previews are suppressed until then.
	 */
	private boolean isALbumPlayEnd = false;

	/**
	 * Position of the current card in CardManager's list; the last valid index is getAlbumSize() -
	 * 1 and playNext increments it.
	 */
	int mCurrentCardIndex = 0;

	IndexSelectionListener mAlbumChangeListener;
	CardChangeListener mCardChangeListener;
	int mAlbumIndex;

	int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

	public SurfaceView mSurfaceView;

	/** 播放器蒙板 **/
	private NetworkImageView mCommonThumb;
	ImageButton mCommonPlay;
	ProgressBar mCommonProgressBar;
	TextView mCommonBuffering;
	private ImageView mCommonTuning;
	TextView mCommonTuningText;
	private View blackView;
	private ImageView mBlackThumb;

	/** 头部 **/
	private RelativeLayout mHeaderLayout;
	private ImageButton mHeaderBack;
	private TextView mHeaderTitle;
	private TextView mHeaderAlbum;
	private View mTitleSite;
	private ImageView mHeaderSite;

	/** 底部竖屏播放器 **/
	private RelativeLayout mPortraitLayout;
	ImageButton mPortraitPlay;
	private SeekBar mPortraitSeekBar;
	private TextView mPortraitDuration;
	/** 底部横屏播放器 **/
	private RelativeLayout mLandscapeLayout;
	private ImageButton mLandspacePlay;
	private ImageButton mLandscapeNext;
	TextView mLandscapeCurrent;
	private TextView mLandscapeDuration;
	private ImageButton mLandscapeDownload;
	private ImageButton mLandscapeShare;
	ImageButton mLandscapeCollect;
	ImageButton mLandscapePraise;
	private SeekBar mLandscapeSeekBar;

	private DialogSns snsDialog;
	private PopupWindow snsPopupWindow;

	private String mThumbUrl;

	private Animation mFadeIn;
	private Animation mFadeOut;

	private DialogAlbumList mAlbumListDialog;
	PopupWindow mAlbumListPopupWindow;
	private View mDocorView;

	/**
	 * Resume position in milliseconds given by setCurrentTime; while above 0, play presses and
	 * seek bar releases go through continuePlay, and both play paths reset it to 0.
	 */
	long mCurrentTime = 0;

	long mVideoLength;

	Context mContext;
	
	/**
	 * Shared player singleton; this layout registers itself as its callback target in init.
	 */
	VideoPlayer mVideoPlayer;

	public VideoPlayerLayout(Context context) {
		super(context);
		init(context);
	}

	public VideoPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout must be inflated before any findViewById call, and the context is cast to
	 * Activity, so it must be one.
	 */
	private void init(final Context context) {
		new Thread(new ClickBackEnabler(this)).start();

		inflate(context, R.layout.layout_player, this);

		mContext = context;
		
		mVideoPlayer = VideoPlayer.getInstance();
		
		/** 播放器模块 **/
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_player);
		

		/** 播放器蒙板模块 **/
		mCommonThumb = (NetworkImageView) findViewById(R.id.niv_player_thumb);
		
		mCommonPlay = (ImageButton) findViewById(R.id.ib_player_play);
		mCommonPlay.setOnClickListener(this);

		mCommonProgressBar = (ProgressBar) findViewById(R.id.pb_player_progress);
		mCommonBuffering = (TextView) findViewById(R.id.tv_player_buffering);
		mCommonTuning = (ImageView) findViewById(R.id.iv_player_tuning);
		mCommonTuningText = (TextView) findViewById(R.id.tv_player_tuning);
		mBlackThumb = (ImageView) findViewById(R.id.blackThumb);
		/** 播放器头部模块 **/
		mHeaderLayout = (RelativeLayout) findViewById(R.id.ll_player_header);
		mHeaderBack = (ImageButton) findViewById(R.id.ib_player_header_back);
		mHeaderBack.setOnClickListener(this);
		mHeaderTitle = (TextView) findViewById(R.id.tv_player_header_title);
		mHeaderSite = (ImageView) findViewById(R.id.iv_player_header_site);
		mHeaderAlbum = (TextView) findViewById(R.id.tv_player_header_album);
		mHeaderAlbum.setOnClickListener(this);
		mTitleSite = findViewById(R.id.titleSite);

		/** 播放器底部模块，竖屏 **/
		mPortraitLayout = (RelativeLayout) findViewById(R.id.ll_player_portrait);
		mPortraitPlay = (ImageButton) findViewById(R.id.ib_player_portrait_play);
		mPortraitPlay.setOnClickListener(this);
		mPortraitSeekBar = (SeekBar) findViewById(R.id.sb_player_portrait);
		// Both seek bars share one listener and stay disabled until a play path calls
		// setSeekBarEnable(true).
		mPortraitSeekBar.setOnSeekBarChangeListener(mOnSeekBarListener);
		mPortraitSeekBar.setEnabled(false);
		mPortraitDuration = (TextView) findViewById(R.id.tv_player_portrait_duration);

		/** 播放器底部模块，横屏 **/
		mLandscapeLayout = (RelativeLayout) findViewById(R.id.rl_player_landscape);
		mLandspacePlay = (ImageButton) findViewById(R.id.ib_player_landscape_play);
		mLandspacePlay.setOnClickListener(this);
		mLandscapeNext = (ImageButton) findViewById(R.id.ib_player_landscape_next);
		mLandscapeNext.setOnClickListener(this);
		mLandscapeCurrent = (TextView) findViewById(R.id.tv_player_landscape_current);
		mLandscapeDuration = (TextView) findViewById(R.id.tv_player_landscape_duration);
		mLandscapeDownload = (ImageButton) findViewById(R.id.ib_player_landscape_download);
		mLandscapeDownload.setOnClickListener(this);
		mLandscapeShare = (ImageButton) findViewById(R.id.ib_player_landscape_share);
		mLandscapeShare.setOnClickListener(this);
		mLandscapeCollect = (ImageButton) findViewById(R.id.ib_player_landscape_collect);
		mLandscapeCollect.setOnClickListener(this);
		mLandscapePraise = (ImageButton) findViewById(R.id.ib_player_landscape_praise);
		mLandscapePraise.setOnClickListener(this);
		mLandscapeSeekBar = (SeekBar) findViewById(R.id.sb_player_landscape);
		mLandscapeSeekBar.setOnSeekBarChangeListener(mOnSeekBarListener);
		mLandscapeSeekBar.setEnabled(false);
		
		blackView = findViewById(R.id.blackView);

		mFadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		mFadeIn  = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		
		
		// The surface is given to the player before this view registers for callbacks, so that
		// loading and progress events land here.
		mVideoPlayer.setSurfaceView(mContext, mSurfaceView);
		mVideoPlayer.setCallbacks(this);
		mAudioManager = mVideoPlayer.getAudioManager();
		// Read once and used as the divisor for every volume percentage shown.
		mMaxAudioVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("org.videolan.vlc.SleepIntent");
		// mReceiver is a field initializer declared near the end of the class; Java runs
		// initializers before the constructor body, so it is already set here. It is unregistered
		// in onDetachedFromWindow.
		context.registerReceiver(mReceiver, filter);

	}

	/**
	 * Type 1 hides only the album and next buttons. Types 2 and 3 also hide download, share,
	 * collect and praise, using INVISIBLE so the bar keeps its layout. Other values leave the
	 * views as they are.
	 */
	public void setVideoType(int type) {
		mVideoType = type;
		switch (type) {
		case 1:
			mHeaderAlbum.setVisibility(View.GONE);
			mLandscapeNext.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
			mHeaderAlbum.setVisibility(View.GONE);
			mLandscapeNext.setVisibility(View.GONE);
			mLandscapeDownload.setVisibility(View.INVISIBLE);
			mLandscapeShare.setVisibility(View.INVISIBLE);
			mLandscapeCollect.setVisibility(View.INVISIBLE);
			mLandscapePraise.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Shows the episode count when videoNum is above 0, otherwise a plain album label; a null
	 * album throws.
	 */
	public void setAlbum(Album pAlbum) {
		mAlbum = pAlbum;
		if (mAlbum.videoNum > 0) {
			mHeaderAlbum.setText(String.format(getResources().getString(R.string.open_album), mAlbum.videoNum));
		} else {
			mHeaderAlbum.setText(getResources().getString(R.string.album));
		}
	}

	/**
	 * A null card is ignored. The collect and praise icons use the pressed art whenever the flag
	 * is anything other than 0, then the bars are shown.
	 */
	public void setCard(Video pCard) {
		if (pCard != null) {
			mCard = pCard;
			setVideoInfo(mCard.videoTitle, mCard.channelId);

			if (mCard.isFavor == 0) {
				mLandscapeCollect.setBackgroundResource(R.drawable.kuaina_bofangqi_common_collect);
			} else {
				mLandscapeCollect.setBackgroundResource(R.drawable.kuaina_bofangqi_common_collect_pressed);
			}

			if (mCard.isPraise == 0) {
				mLandscapePraise.setBackgroundResource(R.drawable.kuaina_bofangqi_common_zan);
			} else {
				mLandscapePraise.setBackgroundResource(R.drawable.kuaina_bofangqi_common_zan_pressed);
			}

			mHandler.sendEmptyMessage(SHOW_HUB);
		}
	}

	public void setSearchVideo(VideoClip pVideo) {
		setVideoInfo(pVideo.name, pVideo.siteCode);
	}

	/**
	 * Empty or null values leave the previous title or site icon in place rather than clearing it.
	 */
	private void setVideoInfo(String pName, String pChannel) {
		if (!TextUtils.isEmpty(pName)) {
			mHeaderTitle.setText(pName);
		}
		if (!TextUtils.isEmpty(pChannel)) {
			mHeaderSite.setImageResource(VideoSources.getVideoSourceIcon(pChannel));
		}
	}

	/**
	 * Network 显示网络视频图鉴
	 * 
	 * @param pImageUrl
	 */

	public void showVideoThumb(String pImageUrl) {
		// The URL is stored even when null, so getThumbUrl then returns null and only the network
		// thumbnail is hidden.
		mThumbUrl = pImageUrl;
		if(pImageUrl != null){
			mBlackThumb.setVisibility(View.GONE);
			mCommonThumb.setVisibility(View.VISIBLE);
			mCommonThumb.setImageUrl(pImageUrl);
		}else{
			mCommonThumb.setVisibility(View.GONE);
		}
	}
	
	public void showBlackThumb(){
		mCommonThumb.setVisibility(View.GONE);
		mBlackThumb.setVisibility(View.VISIBLE);
	}

	/**
	 * Network 返回网络视频图鉴链接
	 */

	public String getThumbUrl() {
		return mThumbUrl;
	}


	final void hideBlackThumb() {
		mCommonThumb.setVisibility(View.GONE);
		mBlackThumb.setVisibility(View.GONE);
	}

	public void resetVideoTime() {
		mPortraitDuration.setText(LibVlcHelper.formatTime(0));
		mLandscapeCurrent.setText(LibVlcHelper.formatTime(0));
		mLandscapeDuration.setText(LibVlcHelper.formatTime(0));
	}

	/**
	 * The first time this runs on mobile data (any type but 3), it only shows the data prompt.
	 * PlayInfo and the crack flag are stored before that, so the stored info is what a later
	 * replay uses. Unlike play(PlayInfo), segment lengths are not read; the caller passes the
	 * total.
	 */
	public void continuePlay(final PlayInfo pSegInfo, long currentTime, long videoLength) {
		showBlackThumb();
		hasCrackDone = true;
		mSegInfo = pSegInfo;
		if (NetworkUtil.isNetworkAvailable() && !NetworkUtil.isWifiConnected() && !hasTrafficTipShow && mVideoType != 3) {
			hasTrafficTipShow = true;
			showTrafficTipDialog();
		} else {
			hasAlbumPlayed = true;
			isALbumPlayEnd = false;
			// 重置播放器
			mVideoPlayer.reset();
			
			final JSONArray urls = pSegInfo.trueUrls;
			// A segment whose URL cannot be read or URL-decoded is skipped, and the remaining
			// segments are still queued in order.
			for (int i = 0; i < urls.length(); i++) {
				String url = null;
				try {
					url = urls.getString(i);
				} catch (JSONException e) {
					continue;
				}
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					continue;
				}
				
				DebugLog.debug(TAG, url);
				final Media media = mVideoPlayer.createMedia(url);
				mVideoPlayer.addMedia(media);
			}
			
			mVideoPlayer.setVideoLength(videoLength);
			mVideoPlayer.setCurrentTime(currentTime);
			// The resume fields are cleared afterwards, so the next play press toggles instead of
			// resuming again.
			mVideoPlayer.continuePlay(currentTime);

			// 清除续播时间
			mCurrentTime = 0;
			mVideoLength = 0;
		}
	}

	/**
	 * Has the same mobile-data gate as continuePlay. The player is reset before the null check, so
	 * a null PlayInfo only stops the current playback.
	 */
	public void play(final PlayInfo pSegInfo) {
		showBlackThumb();
		hasCrackDone = true;
		mSegInfo = pSegInfo;
		if (NetworkUtil.isNetworkAvailable() && !NetworkUtil.isWifiConnected() && !hasTrafficTipShow && mVideoType != 3) {
			hasTrafficTipShow = true;
			showTrafficTipDialog();
		} else {
			hasAlbumPlayed = true;
			isALbumPlayEnd = false;
			// 重置播放器
			mVideoPlayer.reset();
			
			if(pSegInfo == null){
				return;
			}
			
			final JSONArray urls = pSegInfo.trueUrls;
			final JSONArray length = pSegInfo.lengthArray;

			long videoLength = 0;
			// Each lengthArray entry is in seconds and becomes milliseconds; entries [120, 95]
			// give media lengths 120000 and 95000 and a total of 215000. If a length entry is
			// missing, the error is logged and the segment is queued without a length.
			for (int i = 0; i < urls.length(); i++) {
				String url = null;
				try {
					url = urls.getString(i);
				} catch (JSONException e) {
					continue;
				}
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					continue;
				}
				DebugLog.debug(TAG, url);
				final Media media = mVideoPlayer.createMedia(url);
				try {
					final int mediaLength = length.getInt(i);
					media.setLength(mediaLength * 1000L);
					videoLength += mediaLength * 1000L;
				} catch (JSONException e) {
					DebugLog.error(TAG, e.getMessage());
				}
				mVideoPlayer.addMedia(media);
			}
			
			mVideoPlayer.setVideoLength(videoLength);
			mVideoPlayer.doPlay();
			
			// If the user paused while buffering, showCommonPlayIcon saved the seek bar position;
			// playback jumps there, so bufferPauseTime 42000 resumes at 42 s.
			if (bufferPaused) {
				mVideoPlayer.playToTime(bufferPauseTime);
				bufferPaused = false;
				bufferPauseTime = 0;
			}
			
			setSeekBarEnable(true);
			// 清除续播时间
			mCurrentTime = 0;
			mVideoLength = 0;
		}
	}

	/**
	 * The file path is turned into a VLC URI first, and hardware acceleration is configured from
	 * that URI before the media is created.
	 */
	public void play(final String pVideoPath) {
		setVideoInfo(getLocalVideoTitle(pVideoPath), "");
		DebugLog.debug(TAG, "localVideoPath :" + pVideoPath);
		// 利用VLC接口转化 pVideoPath进行编码
		String videoPath = LibVLC.PathToURI(pVideoPath);

		mVideoPlayer.setHardwareAcceleration(videoPath);
		
		Media media = mVideoPlayer.createMedia(videoPath);
		mVideoPlayer.addMedia(media);
		
		mVideoPlayer.setVideoLength(media.getLength());
		mVideoPlayer.doPlay();

		setSeekBarEnable(true);
	}

	/**
	 * Takes the file name without its last extension: "/sdcard/Movies/clip.final.mp4" gives
	 * "clip.final", and ".hidden" gives "". A null path or a missing file gives "".
	 */
	public static String getLocalVideoTitle(String videoPath) {
		String result = "";
		if (videoPath != null) {
			File file = new File(videoPath);
			if (file.exists()) {
				result = file.getName();
				if (result.lastIndexOf(".") != -1) {
					result = result.substring(0, result.lastIndexOf("."));
				}
			}
		}
		return result;
	}

	/**
	 * Called from the next button and from onAutoPlayNext. For types other than 4 it pauses and
	 * marks the single video as ended. For type 4 with 5 cards, index 4 ends the album with a
	 * toast, while index 2 asks AlbumDetailActivity to play index 3, but only when the network
	 * check passes.
	 */
	private void playNext() {
		isVideoPlay = false;
		showHub(true, 3000);
		if (mVideoType != 4) {
			isSingleVideoPlayEnd = true;
			mLandspacePlay.setBackgroundResource(R.drawable.kuaina_bofangqi_common_play);
			mVideoPlayer.doPause();
		} else if (mCurrentCardIndex == getAlbumSize() - 1) {
			isALbumPlayEnd = true;
			ToastUtil.showToast(mContext, R.string.has_play_to_last_video);
			mPortraitPlay.setBackgroundResource(R.drawable.video_player_play);
			mLandspacePlay.setBackgroundResource(R.drawable.kuaina_bofangqi_common_play);
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mCommonPlay.setVisibility(View.VISIBLE);
			}
		} else if(!MediaUtils.checkNetworkError(mContext)){
			resetSeekBar();
			((AlbumDetailActivity) mContext).playCard(++mCurrentCardIndex);
		}
	}

	/**
	 * The max is set to 0 so the bars show nothing until the next duration arrives through
	 * onProgressChanged or setVideoLength.
	 */
	public void resetSeekBar() {
		mPortraitSeekBar.setProgress(0);
		mPortraitSeekBar.setMax(0);
		mLandscapeSeekBar.setProgress(0);
		mLandscapeSeekBar.setMax(0);
	}

	public boolean isPaused() {
		// In portrait the centre play button is visible exactly when playback is shown as paused.
		// In landscape that button stays hidden, so the play state and loading overlay decide.
		return mCommonPlay.getVisibility() == View.VISIBLE
				|| (mOrientation == Configuration.ORIENTATION_LANDSCAPE && !isVideoPlay && mCommonProgressBar.getVisibility() != View.VISIBLE);
	}

	/**
	 * The count comes from the CardManager singleton, not from mAlbum.videoNum.
	 */
	public int getAlbumSize() {
		return CardManager.INSTANCE.getCount();
	}

	/**
	 * Modes other than 1 and 2 are stored but leave the orientation unchanged.
	 */
	public void setPlayMode(int pMode) {
		mPlayMode = pMode;
		switch (pMode) {
		case 1:
			setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			break;
		case 2:
			setOrientation(Configuration.ORIENTATION_PORTRAIT);
			break;
		}
	}

	/**
	 * Portrait uses fit mode 4 with a 16:9 surface and no fullscreen; landscape uses fit mode 2
	 * with fullscreen. The header back and album buttons appear only in landscape.
	 */
	public void setOrientation(int pOrientation) {
		mOrientation = pOrientation;
		changeLayoutSize(pOrientation);
		// This cast requires mTitleSite to be a child of a RelativeLayout; its right margin is 0
		// in portrait and a dimension resource in landscape for type 4.
		RelativeLayout.LayoutParams titeSiteParams = (LayoutParams) mTitleSite.getLayoutParams();
		switch (pOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mVideoPlayer.setFitMode(4);
			MediaUtils.setFullscreen(mContext, false, mSurfaceView);

			mHeaderLayout.setVisibility(View.VISIBLE);
			mPortraitLayout.setVisibility(View.VISIBLE);
			mLandscapeLayout.setVisibility(View.GONE);
			mHeaderBack.setVisibility(View.GONE);
			mHeaderAlbum.setVisibility(View.GONE);

			titeSiteParams.rightMargin = 0;
			// The centre play button appears only when playback is neither running nor loading.
			if (!isVideoPlay && mCommonProgressBar.getVisibility() != View.VISIBLE) {
				mCommonPlay.setVisibility(View.VISIBLE);
			}

			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mHandler.sendEmptyMessage(SHOW_HUB);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mVideoPlayer.setFitMode(2);
			MediaUtils.setFullscreen(mContext, true, mSurfaceView);

			mHeaderLayout.setVisibility(View.VISIBLE);
			mPortraitLayout.setVisibility(View.GONE);
			// Portrait only keeps the duration label current, so the landscape current and total
			// labels are refreshed before the bar becomes visible.
			onProgressChanged(mVideoPlayer.getCurrentTime(), mVideoPlayer.getVideoLength());
			mLandscapeLayout.setVisibility(View.VISIBLE);
			mHeaderBack.setVisibility(View.VISIBLE);
			mHeaderAlbum.setVisibility(View.VISIBLE);
			if (mVideoType == 4) {
				titeSiteParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.player_header_titlesite);
			}
			mCommonPlay.setVisibility(View.INVISIBLE);
			// In play mode 2 an OrientationSwitcher thread runs instead of showing the bars
			// directly.
			if (mPlayMode == 2) {
				new Thread(new OrientationSwitcher(this)).start();
			} else {
				mHandler.sendEmptyMessage(SHOW_HUB);
			}
			break;
		}
	}

	/**
	 * In portrait the height is width × 9 / 16 with integer division, so a 1080 px wide screen
	 * gives 607. Landscape fills the parent. Any other value reapplies the existing params
	 * unchanged.
	 */
	public void changeLayoutSize(int pOrientation) {
		mSurfaceYRange = Math.min(DmApplication.instance.getScreenWidth(), DmApplication.instance.getScreenHeight());
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		if (pOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
		} else if (pOrientation == Configuration.ORIENTATION_PORTRAIT) {
			int w = DmApplication.instance.getScreenWidth();
			int h = w * 9 / 16;
			lp.width = w;
			lp.height = h;
		}
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.invalidate();
	}

	/**
	 * Seeking by gesture or seek bar is only allowed for local type 3 or once segment info exists.
	 */
	final boolean hasVideoInfo() {
		return mVideoType == 3 || mSegInfo != null;
	}

	/**
	 * Type 3 never shows loading. Showing hides the centre play button and fills the percent into
	 * the please_wait string, so 40 appears as "40%". Hiding is deferred 100 ms through
	 * BufferingHider.
	 */
	public void showLoadInfo(boolean pShow, int pPercent) {
		if(mVideoType != 3){
			if (pShow) {
				mCommonPlay.setVisibility(View.GONE);
				if (mCommonProgressBar.getVisibility() != View.VISIBLE) {
					mCommonProgressBar.setVisibility(View.VISIBLE);
				}
				if (mCommonPlay.getVisibility() != View.VISIBLE) {
					mCommonBuffering.setVisibility(View.VISIBLE);
				}
				mCommonBuffering.setText(String.format(getResources().getString(R.string.please_wait), pPercent + "%"));
			} else {
				mHandler.postDelayed(new BufferingHider(this), 100);
			}
		}
	}

	/**
	 * Both pending timers are cleared first, so only one show or hide is ever scheduled. Only the
	 * bar for the current orientation is touched.
	 */
	public void showHub(boolean pIsShow, long pOutTimeMillis) {
		mHandler.removeMessages(SHOW_HUB);
		mHandler.removeMessages(HIDE_HUB);
		if (pIsShow) {
			isHubShow = true;
			mHeaderLayout.setVisibility(View.VISIBLE);
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mPortraitLayout.setVisibility(View.VISIBLE);
			} else {
				mLandscapeLayout.setVisibility(View.VISIBLE);
			}
			mHandler.sendEmptyMessageDelayed(HIDE_HUB, pOutTimeMillis);
		} else {
			// A visible seek preview (tuning text that mentions neither volume nor buffering)
			// postpones the hide by SHOW_TIME, so the bars do not vanish mid-seek.
			String tuningText = mCommonTuningText.getText().toString();
			if (mCommonTuningText.getVisibility() == View.VISIBLE && !tuningText.contains(mContext.getString(R.string.volume))
					&& !tuningText.contains(mContext.getString(R.string.buffering))) {
				mHandler.removeMessages(SHOW_HUB);
				mHandler.removeMessages(HIDE_HUB);

				mHandler.sendEmptyMessageDelayed(HIDE_HUB, SHOW_TIME);
			} else {
				isHubShow = false;
				mHeaderLayout.startAnimation(mFadeOut);
				mHeaderLayout.setVisibility(View.GONE);
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					mPortraitLayout.startAnimation(mFadeOut);
					mPortraitLayout.setVisibility(View.GONE);
				} else {
					mLandscapeLayout.startAnimation(mFadeOut);
					mLandscapeLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The hide timer restarts on every call, so repeated volume changes keep the overlay visible
	 * until 3 s after the last one.
	 */
	private void showVolumeTuningInfo(String info) {
		mHandler.removeMessages(HIDE_VOLUM_TUNING_INFO);
		mCommonTuning.setVisibility(View.VISIBLE);
		mCommonTuning.setImageResource(R.drawable.video_player_volume);
		mCommonTuningText.setVisibility(View.VISIBLE);
		mCommonTuningText.setText(info);
		mHandler.sendEmptyMessageDelayed(HIDE_VOLUM_TUNING_INFO, SHOW_TIME);
	}

	/**
	 * Takes over the buffering area for the seek preview. A positive offset gets the plus icon and
	 * a "+" prefix; zero or negative gets the minus icon and relies on formatTime for the sign.
	 */
	private void showTimeTuningInfo(int pOffset) {
		mHandler.removeMessages(HIDE_TIME_TUNING_INFO);
		mCommonProgressBar.setVisibility(View.GONE);
		mCommonBuffering.setVisibility(View.GONE);
		mCommonTuning.setVisibility(View.VISIBLE);
		if (pOffset > 0) {
			mCommonTuning.setImageResource(R.drawable.video_player_progress_plus);
		} else {
			mCommonTuning.setImageResource(R.drawable.video_player_progress_minus);
		}
		mCommonTuningText.setVisibility(View.VISIBLE);
		mCommonTuningText.setText((pOffset > 0 ? "+" : "") + LibVlcHelper.formatTime(pOffset));
		mHandler.sendEmptyMessageDelayed(HIDE_TIME_TUNING_INFO, SHOW_TIME);
	}

	/**
	 * Player progress updates are turned back on even when no overlay was visible, undoing the
	 * doUpdateProgress(false) issued while dragging.
	 */
	final void hideTuningInfo(boolean pAnimation) {
		if (mCommonTuningText.getVisibility() == View.VISIBLE) {
			if (pAnimation) {
				mCommonTuning.startAnimation(mFadeOut);
				mCommonTuningText.startAnimation(mFadeOut);
			}
			mCommonTuning.setVisibility(View.INVISIBLE);
			mCommonTuningText.setVisibility(View.INVISIBLE);
		}
		mVideoPlayer.doUpdateProgress(true);
	}

	/**
	 * After the album has ended, dragging shows no "play to" text.
	 */
	final void showSeekBarTuningInfo(int pProgress) {
		if (!isALbumPlayEnd) {
			mCommonTuningText.setVisibility(View.VISIBLE);
			mCommonTuningText.setText(getResources().getString(R.string.play_to) + "  " + LibVlcHelper.formatTime(pProgress));
		}
	}

	/**
	 * 滑动调节音量
	 * 
	 * @param pDetalY
	 */
	private void doVolumeTouch(final float pDetalY) {
		// pDetalY＜0,往上滑动，音量增加，pDetalY＞0,往下滑动，音量减小
		int detla = -(int) ((pDetalY / mSurfaceYRange) * mMaxAudioVolume);
		// Up drags have negative Y and raise the volume. With a range of 1080, a max of 15 and a
		// drag 216 px up, the step is 3, so a start volume of 7 becomes 10, clamped to 0..max and
		// shown as 10*100/15 = 66%.
		int newVolume = (int) Math.min(Math.max(mVol + detla, 0), mMaxAudioVolume);
		// A drag too short to make a whole step changes nothing and leaves mTouchAction as it was.
		if (detla != 0) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
			mTouchAction = TOUCH_VOLUME;
			final String percentInfo = (newVolume * 100 / mMaxAudioVolume) + "%";
			showVolumeTuningInfo(mContext.getString(R.string.volume) + "\u00A0" + percentInfo);
		}
	}

	/**
	 * 滑动调节进度
	 * 
	 * @param pSlope
	 * @param pDetalX
	 * @param pConfirm
	 */
	private void doTimeTouch(float pSlope, float pDetalX, boolean pConfirm) {
		// Mostly vertical gestures (slope above 0.5) and horizontal offsets under 1 converted unit
		// are ignored.
		if ((pSlope > 0.5) || Math.abs(pDetalX) < 1) {
			return;
		}
		long videoLength = mVideoPlayer.getVideoLength();
		long currentTime = mVideoPlayer.getCurrentTime();
		// Offset in ms = sign × (3000 + 600000 × (dx/8)^4). With dx = 4 that is 3000 + 600000 ×
		// 0.0625 = 40500; with dx = 8 it is 603000.
		int delta = (int) (Math.signum(pDetalX) * (3000 + 10 * 60 * 1000 * Math.pow((pDetalX / 8), 4)));
		// Clamps the offset to stay inside the video: at 100000 of 120000, an offset of +40500
		// becomes +20000, and at 10000 an offset of -40500 becomes -10000.
		if (delta > 0 && ((delta + currentTime) > videoLength)) {
			delta = (int) (videoLength - currentTime);
		}
		if (delta < 0 && ((delta + currentTime) < 0)) {
			delta = (int) -currentTime;
		}
		// A video with unknown length (0) takes no seek. On confirm, the offset from the ACTION_UP
		// displacement is added to the player's current time.
		if (videoLength > 0) {
			mTouchAction = TOUCH_PROGRESS;
			if (pConfirm) {
				mVideoPlayer.playToTime(mVideoPlayer.getCurrentTime() + delta);
				mHandler.sendEmptyMessage(HIDE_TIME_TUNING_INFO);
			} else {
				showTimeTuningInfo(delta);
				mHandler.removeMessages(SHOW_HUB);
				mHandler.removeMessages(HIDE_HUB);
				mHandler.sendEmptyMessage(SHOW_HUB);
				// During the drag only the bars and label move and player progress updates are
				// paused; the real seek waits for ACTION_UP.
				mVideoPlayer.doUpdateProgress(false);

				// 滑动拖动progressBar进度，无需设置播放器当前进度，仅在松开手时设置播放器进度
				mPortraitSeekBar.setProgress((int) (currentTime + delta));
				mLandscapeSeekBar.setProgress((int) (currentTime + delta));
				mLandscapeCurrent.setText(LibVlcHelper.formatTime(currentTime + delta));
			}
		}
	}

	/**
	 * 
	 * 视频播放相关 onTouchEvent
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While not playing, only ACTION_UP does anything, and it toggles the bars; no volume or
		// seek gesture is tracked.
		if (!isVideoPlay) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (!isHubShow) {
					mHandler.sendEmptyMessage(SHOW_HUB);
				} else {
					mHandler.sendEmptyMessage(HIDE_HUB);
				}
				break;
			}
		} else {
			float detlaY = event.getRawY() - mTouchY;
			float detlaX = event.getRawX() - mTouchX;
			// Deltas are measured from the last ACTION_DOWN. A purely vertical move divides by
			// zero and gives an infinite slope, which routes to volume. The horizontal delta is
			// converted using the screen density before seeking uses it.
			float slope = Math.abs(detlaY / detlaX);
			detlaX = detlaX / DmApplication.instance.getScreenDensity() * 2.54f;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mTouchAction = TOUCH_NONE;
				mTouchY = event.getRawY();
				mTouchX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				// A slope above 2 counts as vertical. Volume changes only in landscape, but the
				// event is consumed in either orientation.
				if (slope > 2.0f) {
					// 仅横屏下滑动调节音量
					if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						doVolumeTouch(detlaY);
					}
					return true;
				} else if (hasVideoInfo()) {
					doTimeTouch(slope, detlaX, false);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A touch with no recognised gesture toggles the bars. A seek gesture is committed
				// with the final displacement. The seek overlay is then hidden unless the volume
				// overlay is showing.
				if (mTouchAction == TOUCH_NONE) {
					if (!isHubShow) {
						mHandler.sendEmptyMessage(SHOW_HUB);
					} else {
						mHandler.sendEmptyMessage(HIDE_HUB);
					}
				} else if (mTouchAction == TOUCH_PROGRESS && hasVideoInfo()) {
					doTimeTouch(slope, detlaX, true);
				}
				if (!mCommonTuningText.getText().toString().contains(getResources().getString(R.string.volume))) {
					mHandler.sendEmptyMessage(HIDE_TIME_TUNING_INFO);
				}
				break;
			}
		}
		// Consuming every event keeps MOVE and UP events coming to this view after DOWN.
		return true;
	}

	/**
	 * 
	 * 屏蔽系统声音
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream without the system sound or vibration and show the
		// new percentage; other keys go to the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			int direction = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;
			mVideoPlayer.getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			final String percentInfo = (mVideoPlayer.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mMaxAudioVolume) + "%";
			showVolumeTuningInfo(mContext.getString(R.string.volume) + "\u00A0" + percentInfo);
			mTouchAction = TOUCH_VOLUME;
			mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_VOLUM_TUNING_INFO), SHOW_TIME);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * The popup is built once, with mAlbum and the current index. Later calls reuse it and only
	 * update the list mode and play position. It is shown full height at the END edge of the
	 * window's decor view.
	 */
	private void openAlbumList(int pMode) {
		if (mAlbumListPopupWindow == null) {
			mAlbumListDialog = new DialogAlbumList(mContext, mAlbum, new AlbumSelectListener(this));
			mAlbumListDialog.setListMode(pMode);
			mAlbumListDialog.setPlayPos(mCurrentCardIndex);
			mAlbumListPopupWindow = new PopupWindow(mAlbumListDialog, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mDocorView = ((Activity) mContext).getWindow().getDecorView();
			mAlbumListPopupWindow.setFocusable(true);
			mAlbumListPopupWindow.setTouchable(true);
			mAlbumListPopupWindow.setOutsideTouchable(true);
			mAlbumListPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mAlbumListPopupWindow.setAnimationStyle(R.style.popup_animation_albumlist);
			mAlbumListPopupWindow.showAtLocation(mDocorView, Gravity.END, 0, 0);
		} else {
			mAlbumListPopupWindow.showAtLocation(mDocorView, Gravity.END, 0, 0);
			mAlbumListDialog.setListMode(pMode);
			mAlbumListDialog.setPlayPos(mCurrentCardIndex);
		}
	}
	
	public void hideAlbumListPopupWindow(){
		if(mAlbumListPopupWindow != null && mAlbumListPopupWindow.isShowing()){
			mAlbumListPopupWindow.dismiss();
		}
	}

	/**
	 * A null card is ignored. The analytics event is logged before the duplicate-title check, and
	 * the download starts only when the network check passes.
	 */
	private void download(Video pCard) {
		if (pCard != null) {
			MobclickAgent.onEvent(getContext(), "downloadSource", "fullScrennSingle");
			if (MediaUtils.hasDuplicateFile(getContext(), pCard.videoTitle)) {
				ToastUtil.showToast(R.string.has_downloaded);
			} else {
				if (!MediaUtils.checkNetworkError(getContext())) {
					DownloadServiceUtil.INSTANCE.downloadOnlineVideo(getContext(), pCard, new DownloadQueueListener(this));
				}
			}
		}
	}

	/**
	 * The popup is created with the first card and retargeted with setCard on each call. Its
	 * dismiss listener hides the dimming view that is faded in just before it opens.
	 */
	private void share(Video pCard) {
		if (snsPopupWindow == null) {
			snsDialog = new DialogSns(mContext, Boolean.valueOf(true), pCard, onSnsListener);
			snsPopupWindow = new PopupWindow(snsDialog, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			snsPopupWindow.setFocusable(true);
			snsPopupWindow.setTouchable(true);
			snsPopupWindow.setOutsideTouchable(true);
			snsPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
			snsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					hideBlackView();
				}
			});
			snsPopupWindow.setAnimationStyle(R.style.popup_animation);
		}
		showBlackView();
		snsDialog.setCard(pCard);
		snsPopupWindow.showAtLocation(mLandscapeLayout, Gravity.BOTTOM, 0, 0);
	}

	private void showBlackView() {
		blackView.setVisibility(View.VISIBLE);
		blackView.startAnimation(mFadeIn);
	}

	final void hideBlackView() {
		blackView.startAnimation(mFadeOut);
		blackView.setVisibility(View.GONE);
	}

	final void dismissSnsPopupWindow() {
		if (snsPopupWindow != null) {
			snsPopupWindow.dismiss();
		}
	}

	/**
	 * isFavor 0 means add, anything else means remove; the analytics event is sent only when
	 * removing.
	 */
	private void collect(Video pCard) {
		if (pCard == null) {
			return;
		}
		if (pCard.isFavor == 1) {
			MobclickAgent.onEvent(mContext, "cancelFavor", "fullScreenPlay");
		}
		mHandler.sendEmptyMessage(SHOW_HUB);
		CollectCallback taskCompleteListener = new CollectCallback(this, pCard);
		OperationHelper.startTask(mContext, pCard.isFavor == 0, pCard, taskCompleteListener,false, true);
	}

	/**
	 * Only a card that is not yet praised and has no pending operation can be praised; there is no
	 * path to undo it here.
	 */
	private void praise(Video pCard) {
		if (pCard != null && pCard.isPraise != 1 && !pCard.pending) {
			mHandler.sendEmptyMessage(SHOW_HUB);
			PraiseCardListener taskCompleteListener = new PraiseCardListener(this, pCard);
			OperationHelper.praise(mContext, pCard, taskCompleteListener);
		}
	}

	/**
	 * 
	 * 控件点击事件 onClick
	 */

	@Override
	public void onClick(View v) {
		// The three play buttons share this logic. Type 3 restarts from 0 after the end or toggles
		// otherwise. Inside AlbumDetailActivity the branches are, in order: empty album,
		// mobile-data prompt, first play of card 0, replay after album end, and resume or toggle.
		// Other hosts toggle once info exists, or show 0% loading until it arrives.
		final int id = v.getId();
		switch (id) {
		case R.id.ib_player_play:
		case R.id.ib_player_landscape_play:
		case R.id.ib_player_portrait_play:
			if (mVideoType == 3) {
				// 播放完成
				if (isSingleVideoPlayEnd) {
					mVideoPlayer.doUpdateProgress(true); 
					isSingleVideoPlayEnd = false;
					mVideoPlayer.playToTime(0);
					resetSeekBar();
				} else {
					mVideoPlayer.doPlayOrPause();
				}
			} else {
				if (mContext instanceof AlbumDetailActivity) {
					if(getAlbumSize() == 0){
						break;
					}
					if (NetworkUtil.isNetworkAvailable() && !NetworkUtil.isWifiConnected() && !hasTrafficTipShow) {
						hasTrafficTipShow = true;
						showTrafficTipDialog();
						break;
					}
					if (!MediaUtils.checkNetworkError(mContext)) {
						if (!((AlbumDetailActivity) mContext).hasPlayed()) {// 首次播放
							((AlbumDetailActivity) mContext).playCard(0);
							if (id == R.id.ib_player_play) {
								MobclickAgent.onEvent(mContext, "clickCenterPlay");
							}
						} else if (isALbumPlayEnd) {// 重播
							isALbumPlayEnd = false;
							play(mSegInfo);
						} else {
							// Playback counts as started when segment info exists and either the
							// portrait bar has moved or the player is playing. A buffer-time pause
							// reloads the current card, and a pending resume position goes through
							// continuePlay.
							if (mSegInfo != null && (mPortraitSeekBar.getProgress() > 0 || mVideoPlayer.isPlaying())) {
								if (bufferPaused) {
									((AlbumDetailActivity) mContext).playCard(mCurrentCardIndex);// 缓冲阶段被pause了，就重新播放
								} else if (mCurrentTime > 0) {
									continuePlay(mSegInfo, mCurrentTime, mVideoLength);
								} else {
									mVideoPlayer.doPlayOrPause();
								}
							} else if (mCurrentTime > 0) {
								continuePlay(mSegInfo, mCurrentTime, mVideoLength);
							} else {
								((AlbumDetailActivity) mContext).playCard(mCurrentCardIndex);
							}
						}
					}
				} else {
					if (3 == mVideoType || hasCrackDone) {
						if (isSingleVideoPlayEnd) {
							isSingleVideoPlayEnd = false;
							play(mSegInfo);
						} else {
							mVideoPlayer.doPlayOrPause();
						}
					} else {
						showLoadInfo(true, 0);
					}
				}
			}
			break;
		// Only full-screen mode 1 handles back here, and the host must then be a
		// VideoPlayerActivity.
		case R.id.ib_player_header_back:
			if (mPlayMode == 1) {
				((VideoPlayerActivity) mContext).onBackPressed();
			}
			break;
		case R.id.tv_player_header_album:
			MobclickAgent.onEvent(mContext, "clickAlbumList");
			openAlbumList(0);
			break;
		// At the last card only a toast appears. Otherwise playNext runs, which for types other
		// than 4 pauses rather than advancing.
		case R.id.ib_player_landscape_next:
			if (mCurrentCardIndex == getAlbumSize() - 1) {
				ToastUtil.showToast(R.string.has_play_to_last_video);
			} else {
				playNext();
			}
			break;
		// In mode 2 the download button opens the album list in list mode 1 instead of
		// downloading.
		case R.id.ib_player_landscape_download:
			if (mPlayMode == 1) {
				if (!MediaUtils.checkNetworkError(mContext)) {
					download(mCard);
				}
			} else if (mPlayMode == 2) {
				openAlbumList(1);
			}
			break;
		case R.id.ib_player_landscape_share:
			if (!MediaUtils.checkNetworkAndLogin(mContext)) {
				share(mCard);
			}
			break;
		case R.id.ib_player_landscape_collect:
			if (!MediaUtils.checkNetworkAndLogin(mContext)) {
				collect(mCard);
			}
			break;
		case R.id.ib_player_landscape_praise:
			if (!MediaUtils.checkLoginError(mContext)) {
				praise(mCard);
			}
			break;
		}
	}

	/**
	 * 
	 * 播放器进度更新监听 1.Network更新播放进度 2.本地更新播放进度
	 */

	@Override
	public void onProgressChanged(long currentTime, long totalTime) {
		// Skips the bars while the user is dragging during playback, so the thumb does not jump.
		// Milliseconds are cast to int for SeekBar.
		if (!isUserChangingSeekbar || !isVideoPlay) {
			mPortraitSeekBar.setMax((int) totalTime);
			mPortraitSeekBar.setProgress((int) currentTime);
			mLandscapeSeekBar.setMax((int) totalTime);
			mLandscapeSeekBar.setProgress((int) currentTime);
		}
		switch (mOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mPortraitDuration.setText(LibVlcHelper.formatTime(totalTime));
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mLandscapeCurrent.setText(LibVlcHelper.formatTime(currentTime));
			mLandscapeDuration.setText(LibVlcHelper.formatTime(totalTime));
			break;
		}
	}

	/**
	 * Set when a seek bar drag starts and cleared only in onLoading(100).
	 */
	boolean isUserChangingSeekbar = false;

	private final OnSeekBarChangeListener mOnSeekBarListener = new OnSeekBarChangeListener() {

		/**
		 * 取消更新seekbar进度
		 */
		@Override
		public void onStartTrackingTouch(SeekBar pSeekBar) {
			// Keeps the bars up for 30 s while dragging, but only when the network is marked
			// normal.
			isUserChangingSeekbar = true;

			if (isNetworkNormal) {
				showHub(true, 30 * 1000);
			}
		}

		/**
		 * 恢复更新seekbar进度
		 */
		@Override
		public void onStopTrackingTouch(SeekBar pSeekBar) {
			// Seeks to the thumb position, or, if a resume time is pending, rebuilds the media
			// list through continuePlay starting at that position. The ended flag is cleared so
			// the play button no longer restarts from 0.
			if (isNetworkNormal && hasVideoInfo()) {
				int pos = pSeekBar.getProgress();
				if (mCurrentTime > 0) {
					continuePlay(mSegInfo, pos, mVideoLength);
				} else {
					mVideoPlayer.playToTime(pos);
				}
				mLandscapeCurrent.setText(LibVlcHelper.formatTime(pos));
				isSingleVideoPlayEnd = false;
				mHandler.sendEmptyMessage(SHOW_HUB);
				mHandler.sendEmptyMessage(HIDE_TIME_TUNING_INFO);
			}
		}

		@Override
		public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
			// Only user drags update the label and the "play to" text; programmatic updates from
			// onProgressChanged are ignored here.
			if (!isNetworkNormal) {
				mCommonTuningText.setVisibility(View.INVISIBLE);
			} else if (hasVideoInfo() && pFromUser) {
				mLandscapeCurrent.setText(LibVlcHelper.formatTime(pProgress));
				showSeekBarTuningInfo(pProgress);
			}
		}

	};

	/**
	 * Network Loading进度为[0-100]，表示视频何时真正播放
	 */

	@Override
	public void onLoading(int pProgress) {
		// 0 means loading started, so playback is marked stopped and progress updates pause. 100
		// briefly shows 100%, schedules the overlay hide, resumes progress and releases the drag
		// flag. Other values just show the percent.
		switch (pProgress) {
		case 0:
			isVideoPlay = false;
			showLoadInfo(true, pProgress);
			mVideoPlayer.doUpdateProgress(false);
			break;
		case 100:
			isVideoPlay = true;
			showLoadInfo(true, 100);
			showLoadInfo(false, 0);
			isUserChangingSeekbar = false;
			mVideoPlayer.doUpdateProgress(true);
			break;
		default:
			showLoadInfo(true, pProgress);
			mVideoPlayer.doUpdateProgress(false);
		}
		if(pProgress == 100){
			// If either thumbnail is still covering the surface, BlackThumbHider is posted after
			// 100 ms; otherwise the player's forcePauseInBackground is called.
			if (mCommonThumb.getVisibility() == View.VISIBLE || mBlackThumb.getVisibility() == View.VISIBLE) {
				mHandler.postDelayed(new BlackThumbHider(this), 100);
			} else {
				mVideoPlayer.forcePauseInBackground();
			}
		}
	}

	/**
	 * 
	 * 播放器状态监听事件
	 */

	@Override
	public void onVideoPlay() {
		// Swaps both bar icons to pause and hides the centre button and the seek overlay.
		DebugLog.debug(TAG, "onVideoPlay");
		isVideoPlay = true;
		mCommonPlay.setVisibility(View.INVISIBLE);
		mPortraitPlay.setBackgroundResource(R.drawable.video_player_pause);
		mLandspacePlay.setBackgroundResource(R.drawable.kuaina_bofangqi_common_stop);
		mHandler.sendEmptyMessage(HIDE_TIME_TUNING_INFO);
	}

	@Override
	public void onVideoPause(boolean showPlayIcon) {
		DebugLog.debug(TAG, "onVideoPause");
		// showPlayIcon decides whether the centre button may appear (portrait only) and whether
		// the loading overlay is hidden; the bar icons switch to play either way.
		isVideoPlay = false;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT && showPlayIcon) {
			showCommonPlayIcon();
		}
		mPortraitPlay.setBackgroundResource(R.drawable.video_player_play);
		mLandspacePlay.setBackgroundResource(R.drawable.kuaina_bofangqi_common_play);
		if (showPlayIcon) {
			showLoadInfo(false, 0);
		}
	}

	@Override
	public void onVideoStop() {
		// Put common logics in onVideoPause
		onVideoPause(false);
	}

	// 缓冲暂停，保存暂停时间
	private boolean bufferPaused = false;
	/**
	 * Portrait seek bar position in ms at the time of a pause during buffering; play(PlayInfo)
	 * seeks there once and then resets it.
	 */
	private long bufferPauseTime;

	/**
	 * Nothing happens without segment info. A visible spinner means the pause came during
	 * buffering, so loading is hidden and the position is saved for the next play(PlayInfo).
	 */
	final void showCommonPlayIcon() {
		if (mSegInfo != null) { // 代表可以重新播放
			if (mCommonProgressBar.getVisibility() == View.VISIBLE) { // 隐藏缓冲
				showLoadInfo(false, 0);
				bufferPaused = true; // 暂停后缓冲的情况，把暂停的时间记录下
				bufferPauseTime = mPortraitSeekBar.getProgress();
			}
			mCommonPlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAutoPlayNext() {
		playNext();
	}

	@Override
	public void onError() {

	}

	/**
	 * 
	 * 网络提示框
	 */

	boolean isNetworkNormal = true;
	/**
	 * Set on the first mobile-data prompt so it appears at most once per layout instance; nothing
	 * here resets it.
	 */
	boolean hasTrafficTipShow = false;

	/**
	 * The user's answer goes to a ConfirmDialogListener holding this layout.
	 */
	final void showTrafficTipDialog() {
		CommonDialog.showMessageRes(mContext, 3, R.string.use_data_traffic,
				new ConfirmDialogListener(this));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Balances the registerReceiver call in init; the receiver is not registered again if the
		// view is later re-attached.
		super.onDetachedFromWindow();
		isDetached = true;
		mContext.unregisterReceiver(mReceiver);
	}

	public void setAlbumChangeListener(int pIndex, IndexSelectionListener pAlbumChangeListener) {
		mAlbumIndex = pIndex;
		mAlbumChangeListener = pAlbumChangeListener;
	}

	public void setCardChangeListener(CardChangeListener pCardChangeListener) {
		mCardChangeListener = pCardChangeListener;
	}
	
	/**
	 * Callers keep this in step with CardManager's list, since playNext and the album list read
	 * it.
	 */
	public void setCardIndex(int pIndex) {
		mCurrentCardIndex = pIndex;
	}

	public int getOrientation() {
		return mOrientation;
	}

	/**
	 * The site logo at the top of the player gives way while a chat bubble is shown over it.
	 */
	public void setAlbumLogoVisible(int visibility) {
		mTitleSite.setVisibility(visibility);
	}

	boolean enableClickBack = false;

	public boolean isEnableBack() {
		return enableClickBack;
	}
	
	/**
	 * Lets a caller supply segment info without starting playback, so the replay and resume paths
	 * have data.
	 */
	public void setSegInfo(PlayInfo pSegInfo) {
		mSegInfo = pSegInfo;
	}

	/**
	 * Call before setVideoLength, which reads this value to place the bars and the current-time
	 * label.
	 */
	public void setCurrentTime(long pCurrentTime) {
		mCurrentTime = pCurrentTime;
	}

	public void setSeekBarEnable(boolean pEnable) {
		mPortraitSeekBar.setEnabled(pEnable);
		mLandscapeSeekBar.setEnabled(pEnable);
	}
	
	/**
	 * Puts a resume state into both bars and labels: with mCurrentTime 65000 and a length of
	 * 300000, the bars sit at 65000/300000 and the labels show formatTime of each.
	 */
	public void setVideoLength(long pVideoLength) {
		mVideoLength = pVideoLength;
		mPortraitSeekBar.setMax((int) mVideoLength);
		mLandscapeSeekBar.setMax((int) mVideoLength);
		
		mPortraitSeekBar.setProgress((int) mCurrentTime);
		mLandscapeSeekBar.setProgress((int) mCurrentTime);
		mPortraitDuration.setText(LibVlcHelper.formatTime(pVideoLength));
		mLandscapeCurrent.setText(LibVlcHelper.formatTime(mCurrentTime));
		mLandscapeDuration.setText(LibVlcHelper.formatTime(pVideoLength));
	}

	/**
	 * Empties the bars and disables them until a play path enables them again.
	 */
	public void resetVideoLength() {
		setVideoLength(0);
		setSeekBarEnable(false);
	}

	/***************************************** 广播处理 BEGIN *****************************************/

	private BroadcastReceiver mReceiver = new PlayerBroadcastReceiver(this);

	/***************************************** 广播处理 END *****************************************/

	/***************************************** 回调处理 BEGIN *****************************************/

	private DialogSns.SnsCallback onSnsListener = new SnsShareListener(this);

	/***************************************** 回调处理 END *****************************************/
	
	/***************************************** Handler *****************************************/
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new PlayerMessageHandler(this);
	
	/**
	 * Becomes true in onDetachedFromWindow and is never cleared here.
	 */
	boolean isDetached = false;
}
