/*
 * Process-wide player that drives one LibVLC instance and shows its video on a SurfaceView
 * belonging to one bound activity. setSurfaceView binds the context, registers this object as the
 * holder callback and adds mVLCHandler to LibVLC's EventHandler. From then on the SurfaceHolder
 * callbacks attach and detach the native Surface, and setSurfaceSize posts resize messages to
 * mHandler. Most lifecycle callbacks act only when the activity equals the bound context, pausing
 * playback on pause and releasing the statics on destroy. Playback walks the LibVLC media list by
 * index through playIndex and endReached, while playToTime and continuePlay map a position over
 * the summed entry lengths to an entry and an offset.
 */
package com.brivanix.zapya.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.WeakHandler;
import com.brivanix.zapya.component.ToastUtil;

import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;

public class VideoPlayer implements SurfaceHolder.Callback, ActivityConfigurationListener, IVideoPlayer {

    static final String TAG = VideoPlayer.class.getSimpleName();

    /**
     * Created on the first getInstance call; the constructor is private, so no other instance
     * exists.
     */
    private static VideoPlayer instance = null;
    /**
     * Read only by changeSurfaceSize; setFitMode does not trigger a resize by itself.
     */
    private int mFitMode = SURFACE_16_9;
    /**
     * Surface currently attached to LibVLC, compared by identity in the surface callbacks to tell
     * a new or stale surface from the attached one.
     */
    private Surface mSurface = null;
    LibVLC mLibVLC;

    PlayerEventListener mCallbacks;
    /**
     * Both are reset to 0 by clearMediaList; an mVideoLength of 0 makes playIndex ask LibVLC for
     * the length again.
     */
    long mCurrentTime = 0;
    long mVideoLength = 0;

    /**
     * Set when this player turned hardware acceleration off; the earlier mode is kept in
     * mPreviousHardwareAcceleration so onActivityDestroyed can restore it.
     */
    private boolean mDisableHardwareAcceleration = false;
    private int mPreviousHardwareAcceleration;

    private int mRetryTimesWhenPlayError = 0;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * Set by endReached after the last entry, with mPlayIndex at -1; the next playToTime into
     * entry 0 restarts through replay and clears it.
     */
    private boolean isReplayMode = false;
    private int mPlayIndex = -1;
    private Media mCurrentMedia;

    /**
     * Set by the pause paths; doPause(false), and so reset, clears it.
     */
    boolean isShowIcon = true;

    private static final int MESSAGE_PROGRESS_UPDATE = 0;
    private static final int MESSAGE_SURFACE_CHANGE = 1;

    private SurfaceHolder mSurfaceHolder;
    private AudioManager mAudioManager;
    /**
     * Static and shared by the singleton; they hold the bound activity and its view until
     * onActivityDestroyed clears them.
     */
    private static Context mContext ;
    private static SurfaceView mSurfaceView;

    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;

    /**
     * Receives MESSAGE_PROGRESS_UPDATE and MESSAGE_SURFACE_CHANGE; mVLCHandler is the handler
     * registered with LibVLC's EventHandler.
     */
    WeakHandler<VideoPlayer> mHandler = new ProgressHandler(this, this);
    private WeakHandler<VideoPlayer> mVLCHandler = new VlcEventHandler(this, this);

    /**
     * Binds the player to an activity. Passing the context that is already bound returns at once,
     * so the holder callback and the VLC handler are not registered twice. The context must be an
     * Activity, because changeSurfaceSize casts it. LibVLC is fetched again here if mLibVLC is
     * still null.
     */
    public void setSurfaceView(Context mContext,SurfaceView surfaceView){
        if (VideoPlayer.mContext!=null && VideoPlayer.mContext.equals(mContext)){
            return;
        }
        if (mLibVLC == null) {
            try {
                mLibVLC = LibVlcHelper.getLibVLC();
            } catch (LibVlcException e) {
                e.printStackTrace();
            }
        }
        VideoPlayer.mContext = mContext;
        mSurfaceView = surfaceView;
        mSurfaceView.setKeepScreenOn(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        mSurfaceHolder.addCallback(this);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        EventHandler.getInstance().addHandler(mVLCHandler);
    }
    /**
     * Moves output to another SurfaceView under the same context. It detaches the current native
     * surface, then attaches the new holder's surface directly without waiting for surfaceChanged.
     * It needs a non-null mLibVLC and does not set the pixel format or register the VLC handler.
     */
    public void bindSurface(SurfaceView surfaceView){
        mSurfaceView = surfaceView;
        mSurfaceView.setKeepScreenOn(true);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mLibVLC.detachSurface();
        mSurface = mSurfaceHolder.getSurface();
        mLibVLC.attachSurface(mSurface, this);
    }

    private VideoPlayer() {
        try {
            mLibVLC = LibVlcHelper.getLibVLC();
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
    }

    /**
     * The unsynchronized null check comes first, then syncInit rechecks under the class lock, so
     * two racing first callers still create only one instance.
     */
    public static VideoPlayer getInstance() {
        if (instance == null)
            VideoPlayer.syncInit();
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new VideoPlayer();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * When the holder's surface differs from the attached one, any thread waiting on the old
     * surface's monitor is woken before the new surface is attached. A positive width also
     * overwrites mVideoWidth and mVideoHeight with the holder size, which changeSurfaceSize and
     * onConfigurationChanged read.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        DebugLog.error(TAG, "surfaceChanged");
        if (mLibVLC != null) {
            Surface newSurface = surfaceholder.getSurface();
            if (mSurface != newSurface) {
                if (mSurface != null) {
                    synchronized (mSurface) {
                        mSurface.notifyAll();
                    }
                }
                mSurface = newSurface;
                mLibVLC.attachSurface(mSurface, this);
            }
        }
            if (width > 0){
                mVideoHeight = height;
                mVideoWidth = width;
            }
    }

    /**
     * Waiters on the destroyed surface are woken first. The surface is released and LibVLC
     * detached only when it is the attached one, so destroying an old surface after a switch
     * leaves the current one in place.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        DebugLog.error(TAG, "surfaceDestroyed");
        if (mLibVLC != null) {
            Surface surface = surfaceholder.getSurface();
            if (surface != null) {
                synchronized (surface) {
                    surface.notifyAll();
                }
            }
            if (mSurface == surface) {
                mSurface.release();
                mSurface = null;
                mLibVLC.detachSurface();
            }
        }
    }

    /**
     * Called through IVideoPlayer with the decoded size and sample aspect ratio; it only records
     * them and posts MESSAGE_SURFACE_CHANGE, leaving the layout work to mHandler.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        DebugLog.info(TAG, "width : " + width + " | height : " + height + " | visible_width : " + visible_width + " | visible_height : " + visible_height);
        DebugLog.info(TAG, "sar_num : " + sar_num + " | sar_den : " + sar_den);
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        mHandler.sendEmptyMessage(MESSAGE_SURFACE_CHANGE);
    }

    /**
     * Fit modes for changeSurfaceSize, chosen with setFitMode.
     */
    public static final int SURFACE_BEST_FIT = 0;
    public static final int SURFACE_FIT_HORIZONTAL = 1;
    public static final int SURFACE_FIT_VERTICAL = 2;
    public static final int SURFACE_FILL = 3;
    public static final int SURFACE_16_9 = 4;
    public static final int SURFACE_4_3 = 5;
    public static final int SURFACE_ORIGINAL = 6;
    /**
     * Computes the view size from the decor view size and the fit mode. A 1080x1920 portrait decor
     * (dar 0.5625) in SURFACE_16_9 has dar < 1.78, so dh = 1080 / 1.78 = 607 and the view is
     * 1080x607. A 1920x1080 decor in SURFACE_4_3 has dar >= 1.33, so dw = 1080 * 1.33 = 1440.
     * BEST_FIT does the same with the video's own ratio, FIT_HORIZONTAL and FIT_VERTICAL keep one
     * decor side, FILL keeps both and ORIGINAL uses the video size.
     */
    public void changeSurfaceSize() {
        // Nothing is bound once onActivityDestroyed has let the activity go.
        if (mContext == null)
            return;
        // get screen size
        Context context = mContext;
        // The decor size is 0 until the window has been laid out.
        int dw =  ((Activity)context).getWindow().getDecorView().getWidth();
        int dh = ((Activity)context).getWindow().getDecorView().getHeight();

        // get video size
        double ar;
        double dar = (double) dw / dh;

        switch (mFitMode) {
            case SURFACE_BEST_FIT:
                ar = (double) mVideoWidth / mVideoHeight;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else dw = (int) (dh * ar);
                break;

            case SURFACE_FIT_HORIZONTAL:
                ar = (double) mVideoWidth / mVideoHeight;
                dh = (int) (dw / ar);
                break;

            case SURFACE_FIT_VERTICAL:
                ar = (double) mVideoWidth / mVideoHeight;
                dw = (int) (dh * ar);
                break;

            case SURFACE_FILL:
                break;

            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else dw = (int) (dh * ar);
                break;

            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = (int) (dw / ar);
                else dw = (int) (dh * ar);
                break;

            case SURFACE_ORIGINAL:
                dh = mVideoHeight;
                dw = mVideoWidth;
                break;
        }

        DebugLog.info(TAG, "changeSurfaceSize mVideoWidth : " + mVideoWidth + " mVideoHeight : " + mVideoHeight);
        DebugLog.info(TAG, "changeSurfaceSize dw : " + dw + " dh : " + dh);
        // The buffer keeps the video's pixel size while the view gets dw x dh, so the surface
        // scales each frame to the view.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = dw;
        lp.height = dh;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        DebugLog.info(TAG, activity.getClass().getSimpleName() + " onActivityCreated");
        // Lifecycle callbacks arrive for every activity; only the one bound in setSurfaceView
        // acts, and none once onActivityDestroyed has let it go.
        if (activity.equals(mContext)) {
            mLibVLC.eventVideoPlayerActivityCreated(true);
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    private boolean isPaused;

    /**
     * Not filtered by activity: any resumed activity clears isPaused and calls onVideoPause(true)
     * on the callbacks.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        DebugLog.info(TAG, activity.getClass().getSimpleName() + " onActivityResumed");
        isPaused = false;
        if(mCallbacks != null)
            mCallbacks.onVideoPause(true);
    }

    /**
     * isPaused is set for any activity and read by forcePauseInBackground; pausing VLC and
     * dropping keep-screen-on happen only for the bound activity.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;
        DebugLog.info(TAG, activity.getClass().getSimpleName() + " onActivityPaused");
        if (activity.equals(mContext)) {
            if (mLibVLC != null && mLibVLC.isPlaying()) {
                isShowIcon = true;
                mLibVLC.pause();
                DebugLog.debug(TAG, "pause VLC");
            }
            mSurfaceView.setKeepScreenOn(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DebugLog.info(TAG, activity.getClass().getSimpleName() + " onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Undoes setSurfaceView for the bound activity. It stops VLC events from reaching mVLCHandler,
     * restores the hardware acceleration mode if this player changed it, and drops the callbacks.
     * With mContext null afterwards, the next setSurfaceView binds whatever context it is given.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        DebugLog.info(TAG, activity.getClass().getSimpleName() + " onActivityDestroyed");
        if (activity.equals(mContext)) {
            EventHandler.getInstance().removeHandler(mVLCHandler);
            if (mLibVLC != null) {
                mLibVLC.eventVideoPlayerActivityCreated(false);

                if (mDisableHardwareAcceleration)
                    mLibVLC.setHardwareAcceleration(mPreviousHardwareAcceleration);
            }
            mCallbacks = null;
            // The statics would otherwise keep the destroyed activity and its views.
            mContext = null;
            mSurfaceView = null;
            mSurfaceHolder = null;
        }
    }

    /**
     * Replays the stored sizes through setSurfaceSize so that a resize message is posted for the
     * new orientation.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        DebugLog.info(TAG, activity.getClass().getSimpleName()+" onActivityConfigurationChanged");
        if (activity.equals(mContext)) {
            DebugLog.debug(TAG, "onConfigurationChanged :" + configuration.orientation);

            setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
        }
    }

    /**
     * Called when the current entry finishes. On the last entry (for example index 2 of 3) it
     * enters replay mode, sets the index to -1, pauses, reports full progress, stops progress
     * messages and tells the callbacks to move on. Otherwise it plays the next entry. An empty
     * list with index -1 also takes the last-entry branch.
     */
    final void endReached() {
        if (mPlayIndex == mLibVLC.getMediaList().size() - 1) {
            isReplayMode = true;
            mPlayIndex = -1;
            doPause();
            if(mCallbacks != null)
                mCallbacks.onProgressChanged(mVideoLength, mVideoLength);
            doUpdateProgress(false);
            if (mCallbacks != null)
                mCallbacks.onAutoPlayNext();
        } else {
            playIndex(++mPlayIndex);
        }
    }

    /**
     * Pausing also cancels the pending progress update; playing does not reschedule it here.
     */
    public void doPlayOrPause() {
        if (mLibVLC.isPlaying()) {
            mHandler.removeMessages(MESSAGE_PROGRESS_UPDATE);
            isShowIcon = true;
            mLibVLC.pause();
        } else {
            mLibVLC.play();
        }
    }

    /**
     * Always starts from the first entry, whatever mPlayIndex was.
     */
    public void doPlay() {
        mPlayIndex = 0;
        DebugLog.info(TAG, "Playing");
        playIndex(mPlayIndex);
    }

    public boolean isPlaying() {
        return mLibVLC.isPlaying();
    }

    /**
     * Removing before sending keeps at most one update pending, posted after 1000 ms.
     */
    public void doUpdateProgress(boolean on) {
        if (on) {
            mHandler.removeMessages(MESSAGE_PROGRESS_UPDATE);
            mHandler.sendEmptyMessageDelayed(MESSAGE_PROGRESS_UPDATE, 1000);
        } else {
            mHandler.removeMessages(MESSAGE_PROGRESS_UPDATE);
        }
    }

    /**
     * Starts an entry and caches its Media. When callbacks are set and the length is still 0,
     * LibVLC is asked for it right after starting, so the answer may still be 0 and is reported as
     * such along with mCurrentTime.
     */
    private void playIndex(int index) {
        DebugLog.info(TAG, "Playing index = " + index);
        mPlayIndex = index;
        mLibVLC.playIndex(mPlayIndex);
        mCurrentMedia = mLibVLC.getMediaList().getMedia(mPlayIndex);
        DebugLog.info(TAG,"mVideoLength : " + mVideoLength);
        if (mCallbacks != null) {
            if (mVideoLength == 0) {
                retryGetVideoLength();        // 获取视频长度
            }
            DebugLog.info(TAG, "onProgressChanged mVideoLength : "+ mVideoLength);
            mCallbacks.onProgressChanged(mCurrentTime, mVideoLength);
        }
        if (mSurfaceView != null)
            mSurfaceView.setKeepScreenOn(true);
    }

    /**
     * Same as playIndex(0), but without the length refresh and the progress callback.
     */
    private void replay() {
        mPlayIndex = 0;
        mLibVLC.playIndex(mPlayIndex);
        mCurrentMedia = mLibVLC.getMediaList().getMedia(mPlayIndex);
        if (mSurfaceView != null)
            mSurfaceView.setKeepScreenOn(true);
    }

    /**
     * A negative length from LibVLC is stored as 0. The value is also written into the current
     * Media so that the position lookups in playToTime can sum it.
     */
    final void retryGetVideoLength() {
        if (mLibVLC != null) {
            mVideoLength = mLibVLC.getLength();
            if (mVideoLength < 0)
                mVideoLength = 0;
        }
        if (mCurrentMedia != null) {
            mCurrentMedia.setLength(mVideoLength);
        }
    }

    public void doPause(boolean bShowIcon) {
        isShowIcon = bShowIcon;
        doPause();
    }

    /**
     * Acts only while playing, and keeps the screen on, unlike forcePause.
     */
    public void doPause() {
        if (mLibVLC.isPlaying()) {
            mLibVLC.pause();
            DebugLog.info(TAG, "Pausing");
            if (mSurfaceView != null)
                mSurfaceView.setKeepScreenOn(true);
        }
    }

    /**
     * Pauses without checking the playing state and lets the screen turn off.
     */
    public void forcePause() {
        DebugLog.info(TAG, "forcePause");
        isShowIcon = true;
        mLibVLC.pause();
        if (mSurfaceView != null)
            mSurfaceView.setKeepScreenOn(false);
    }
    /**
     * Acts only when the last activity callback seen was a pause with no resume after it.
     */
    public void forcePauseInBackground() {
        if (isPaused) {
            DebugLog.debug(TAG,  "forcePauseInBackground");
            forcePause();

        }
    }

    public void doStop() {
        DebugLog.debug(TAG, "Stopping LibVLC playback");
        mLibVLC.stop();
        if (mSurfaceView != null)
            mSurfaceView.setKeepScreenOn(false);
    }

    /**
     * Order matters: it pauses with the icon flag cleared, stops, then clears the list, which also
     * zeroes the time and the length.
     */
    public void reset() {
        doPause(false);
        mLibVLC.stop();
        clearMediaList();
    }

    /**
     * First clamps the position to at most 3000 below mVideoLength and to no less than 0: a length
     * of 60000 with a request of 59000 gives 57000, and a length of 2000 turns any request into 0.
     * It then sums the entry lengths and picks the first entry whose running total exceeds the
     * position. For lengths 30000 and 20000 and a position of 40000, entry 1 is chosen with
     * seekPos 20000 - (50000 - 40000) = 10000. A position past the sum seeks nowhere.
     */
    public void playToTime(long position) {
        DebugLog.debug(TAG, "playToTime(): start, position=" + position);
        if (position > mVideoLength-3000) {
            position = mVideoLength-3000;
        }

        if (position > mVideoLength) {
            position =  mVideoLength - 10000;
        } else if (position <= 0 ) {
            position = 0;
        }

        long totalLength = 0, length;
        int size = getMediaListSize();
        for(int i = 0; i < size; ++i) {
            Media media = mLibVLC.getMediaList().getMedia(i);
            length = media.getLength();
            totalLength += length;
            // While the running total is still 0 the entries have no known length, so mVideoLength
            // is used instead and stored in that Media.
            if(0 == totalLength) {
                totalLength = length = mVideoLength;
                media.setLength(mVideoLength);
            }
            if (totalLength > position) {
                long seekPos = length - (totalLength-position);
                // end play at last
                if (isReplayMode && i == 0) {
                    // replay() starts entry 0, then the replay flag is cleared.
                    replay();
                    isReplayMode = false;
                } else if (mPlayIndex != i) {
                    isReplayMode = false;
                    playIndex(i);
                }
                mCurrentTime = position;
                mLibVLC.setTime(seekPos);

                // if paused, then resume play
                if(!mLibVLC.isPlaying()) {
                    mLibVLC.play();
                }
                break;
            }
        }
    }

    /**
     * Same clamping and lookup as playToTime, but calls LibVLC's playIndex directly. It updates
     * mPlayIndex, leaves mCurrentMedia and replay mode untouched and does not resume a paused player.
     */
    public void continuePlay(long position) {
        DebugLog.debug(TAG, "continuePlay(): start, position=" + position);
        if (position > mVideoLength-3000) {
            position = mVideoLength-3000;
        }

        if (position > mVideoLength) {
            position =  mVideoLength - 10000;
        } else if (position <= 0 ) {
            position = 0;
        }

        long totalLength = 0, length;
        int size = getMediaListSize();
        for(int i = 0; i < size; ++i) {
            Media media = mLibVLC.getMediaList().getMedia(i);
            length = media.getLength();
            totalLength += length;
            if(0 == totalLength) {
                totalLength = length = mVideoLength;
                media.setLength(mVideoLength);
            }
            if (totalLength > position) {
                mPlayIndex = i;
                mLibVLC.playIndex(i);
                mCurrentTime = position;
                long seekPos = length - (totalLength-position);
                mLibVLC.setTime(seekPos);
                break;
            }
        }
    }

    final int getPlayIndex() {
        return mPlayIndex;
    }

    private int getMediaListSize() {
        return mLibVLC.getMediaList().size();
    }

    /**
     * The first failure saves the current mode and turns hardware acceleration off; any later
     * failure is counted by encounteredError. Playback is stopped in both cases and not restarted
     * here.
     */
    final void handleHardwareAccelerationError() {
            mLibVLC.stop();
            if (mDisableHardwareAcceleration) {
            // Already tried to disable HW acceleration, still crashing
                encounteredError();
            } else {
            // Disable HW acceleration and relaunch the video
            mDisableHardwareAcceleration = true;
            mPreviousHardwareAcceleration =
                    mLibVLC.getHardwareAcceleration();
            mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
        }
    }

    /**
     * On KitKat or later, a location ending in .ts, .tts, .m2t or .m2ts, matched
     * case-insensitively with the English locale, turns hardware acceleration off and saves the
     * previous mode for onActivityDestroyed.
     */
    public void setHardwareAcceleration(String location) {
        if (LibVlcUtil.isKitKatOrLater()){
            String lowercaseLocation = location.toLowerCase(Locale.ENGLISH);
            if (lowercaseLocation.endsWith(".ts") | lowercaseLocation.endsWith(".tts") ||
                    lowercaseLocation.endsWith(".m2t") || lowercaseLocation.endsWith(".m2ts")) {
                mDisableHardwareAcceleration = true;
                mPreviousHardwareAcceleration = mLibVLC.getHardwareAcceleration();
                mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
            }

       }
    }

    private void encounteredError() {
        DebugLog.debug(TAG, "encounteredError");
        /* Show an error message after repeated failures */
        if (mRetryTimesWhenPlayError++ >= 3) {
            // The counter is compared before it is incremented, so calls 1 to 3 only count and the
            // fourth shows the toast and resets the counter; every fourth call shows one.
            mRetryTimesWhenPlayError = 0;
            ToastUtil.show(mContext, R.string.play_error);
        }
    }

    /**
     * The listener is created once and reused, so abandoning focus passes the same object that
     * requested it; mAudioManager is set by setSurfaceView.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    final void changeAudioFocus(boolean acquire) {
        if (LibVlcUtil.isFroyoOrLater()) {
            if (mAudioFocusChangeListener == null)
                mAudioFocusChangeListener = new AudioFocusListener(this);

            if (acquire) {
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            }
        }
    }

    public PlayerEventListener getCallbacks() {
        return mCallbacks;
    }

    public void setCallbacks(PlayerEventListener callbacks) {
        this.mCallbacks = callbacks;
    }
    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * Returns LibVLC's media length, not the playback position.
     */
    public long getTime() {
        return mLibVLC.getLength();
    }

    public void setVideoLength(long videoLength) {
        this.mVideoLength = videoLength;
    }

    public long getVideoLength() {
        return mVideoLength;
    }

    public Media createMedia(String url) {
        return new Media(mLibVLC, url);
    }

    public void addMedia(Media media) {
        mLibVLC.setMediaList();
        mLibVLC.getMediaList().add(media);
    }

    /**
     * Zeroing mVideoLength makes the next playIndex query the length again.
     */
    public void clearMediaList() {
        mLibVLC.setMediaList();
        mLibVLC.getMediaList().clear();
        mCurrentTime = 0;
        mVideoLength = 0;
    }

    public void setCurrentTime(long currentTime) {
        this.mCurrentTime = currentTime;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * Takes effect at the next changeSurfaceSize.
     */
    public void setFitMode(int FitMode) {
        this.mFitMode = FitMode;
    }

}
