/*
 * Plays a video from one of three sources, chosen by the intent action: a data-centre card, a
 * searched clip or link, or a local file. The static start methods store the source in static
 * fields and launch the activity. initData then runs startPlayback. For online sources,
 * startPlayback runs a CrackTask, whose onCrackDone hands the resolved PlayInfo to the
 * VideoPlayerLayout. Local paths are played directly. Resume, pause and destroy are forwarded to
 * the VideoPlayer singleton once it is assigned, and the static sources are cleared on destroy or
 * back.
 */
package com.brivanix.zapya.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.callback.CardChangeListener;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.sns.SnsManager;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.OperationHelper;
import com.brivanix.zapya.video.VideoClip;
import com.brivanix.library.common.util.DebugLog;
import com.rallero.video.crack.base.PlayInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;

/**
 * 视频播放
 */
public class VideoPlayerActivity extends DmBaseActivity implements CrackDoneListener {

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    /**
     * Replaced on each startPlayback. A running task is cancelled first, and again on back.
     */
    private CrackTask mCrackTask;
    /**
     * Assigned in initData, so the lifecycle methods check it for null before forwarding.
     */
    protected VideoPlayer mVideoPlayer;
    public VideoPlayerLayout mPlayerLayout;

    //接收数据中心的信息
    public static Video mCard;
    /**
     * Set by the static start methods just before startActivity, because their intents carry only
     * an action (a video link's extra_video sets mVideo in startPlayback). They are cleared in
     * onDestroy and onBackPressed.
     */
    private static VideoClip mVideo;
    /**
     * A non-null path routes startPlayback to the local branch whatever the action. initData reads
     * extra_file_path only while this field is null.
     */
    private static String mLocalVideoPath;

    /**
     * Starts true and becomes false only in onResume. onCrackDone drops results that arrive while
     * it is true.
     */
    public boolean mPaused = true;
    public boolean mDestroyed = false;

    //事件回调，用于更新数据中心的播放数
    private static CardChangeListener mCardChangeListener;

    /**
     * Both fields are recorded by startPlayback for the report sent on back. The url is empty for
     * local files.
     */
    private String mVideoName;//记录视频名称
    private String mVideoUrl;//记录视频Url

    /**
     * True from onNewIntent until the next onResume. While it is true, initData keeps the current
     * play mode and orientation.
     */
    public boolean isOnNewIntent= false;

    /**
     * The layout shows a black thumbnail until playback starts.
     */
    @Override
    protected View setContentView() {
        mPlayerLayout = new VideoPlayerLayout(this);
        mPlayerLayout.showBlackThumb();
        return mPlayerLayout;
    }

    @Override
    protected boolean initView() {
        return false;
    }

    /**
     * Example: an intent carrying extra_file_path while no static path is set takes the path from
     * the extra. It sets needAttach if AlbumDetailActivity is alive and hides the loading
     * indicator. On a first entry it then switches to play mode 1 and landscape before starting
     * playback.
     */
    @Override
    protected void initData() {
        mVideoPlayer = VideoPlayer.getInstance();
        if(mLocalVideoPath==null){
            mLocalVideoPath = getIntent().getStringExtra("extra_file_path");
            if (mLocalVideoPath!=null && AlbumDetailActivity.isAlive) {
                AlbumDetailActivity.needAttach = true;
            }
            mPlayerLayout.showLoadInfo(false, 0);
        }
        if(!isOnNewIntent){
            mPlayerLayout.setPlayMode(1);
            mPlayerLayout.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        startPlayback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mVideoPlayer != null) {
            mVideoPlayer.onActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs before initData so that startPlayback reads the new action and extras.
        isOnNewIntent = true;
        setIntent(intent);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        isOnNewIntent = false;
        if (mVideoPlayer != null) {
            mVideoPlayer.onActivityResumed(this);
        }
        //横屏时显示控制栏，3000毫秒后隐藏
        if(mPlayerLayout.getOrientation()==2){
            // The value 2 equals Configuration.ORIENTATION_LANDSCAPE, which initData sets on a
            // first entry.
            mPlayerLayout.showHub(true,3000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting this before a pending CrackTask finishes makes its result be ignored instead of
        // played.
        mPaused = true;
        if (mVideoPlayer != null) {
            mVideoPlayer.onActivityPaused(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mVideoPlayer != null) {
            mVideoPlayer.onActivityDestroyed(this);
        }
        // Clearing the static sources means a later launch plays only what its own start method
        // stores.
        mCard = null;
        mVideo = null;
        mLocalVideoPath = null;
    }

    @Override
    public void onBackPressed() {
        //处于非初始化异常的情况下，可以返回
        if(mPlayerLayout.isEnableBack()){
            // cancel(true) interrupts the worker blocked in CrackTask's latch wait, and a
            // cancelled AsyncTask skips onPostExecute.
            if (mCrackTask != null && mCrackTask.getStatus() == AsyncTask.Status.RUNNING) {
                mCrackTask.cancel(true);
            }
            //按照视频类型，重置相关的数据
            switch (mPlayerLayout.mVideoType) {
            case 1:
                if(mCard != null){
                    mCard = null;
                }
                break;
            case 2:
                if(mVideo != null){
                    mVideo = null;
                }
                break;
            case 3:
                mLocalVideoPath = "";
                break;
            }
            // Reports the name and url recorded by startPlayback for the current video.
            DataReportUtils.INSTANCE.reportFileTransfer(1, -1, mVideoName, mVideoUrl, "", "", "");

            mVideoPlayer.reset();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the social SDK's SSO handler registered for this requestCode. Any
        // exception is swallowed, so a failed lookup does not end the activity.
        try {
            UMSocialService umSocialService = SnsManager.getInstance().getSocialService();
            UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Cancelling first keeps a task started for an earlier intent from delivering into this
        // one.
        if (mCrackTask != null && mCrackTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCrackTask.cancel(true);
        }
        // An AsyncTask can execute only once, so each playback needs a new instance.
        mCrackTask = new CrackTask(this, this);
        String action = getIntent().getAction();
        if ("com.kuaina.play.card".equals(action)) {
            // The card action depends entirely on the static card; without one, the activity shows
            // an error and closes.
            if (mCard == null) {
                ToastUtil.showToast(R.string.play_error);
                finish();
            } else {
                mPlayerLayout.setCardChangeListener(mCardChangeListener);
                //赋值给card
                mPlayerLayout.setCard(mCard);
                //设置为弹圈视频
                mPlayerLayout.setVideoType(1);
                //显示菊花
                mPlayerLayout.showLoadInfo(true,0);

                // The resolved result returns asynchronously through onCrackDone.
                mCrackTask.execute(mCard.videoUrl);

                mVideoName = mCard.videoTitle;
                mVideoUrl = mCard.videoUrl;
            }
        } else if ("com.kuaina.play.video".equals(action)) {
            // A link in extra_video replaces any clip stored by startPlayFromSearchVideo. With
            // neither a link nor a stored clip, nothing is played.
            if (getIntent().hasExtra("extra_video")) {
                mVideo = new VideoClip();
                mVideo.playLink = getIntent().getStringExtra("extra_video");
            }
            if (mVideo != null) {
                mPlayerLayout.setSearchVideo(mVideo);
                //设置为搜素视频
                mPlayerLayout.setVideoType(2);
                //显示菊花
                mPlayerLayout.showLoadInfo(true,0);

                mCrackTask.execute(mVideo.playLink);

                mVideoName = mVideo.name;
                mVideoUrl = mVideo.playLink;

                //搜索视频点播放埋点
                MobclickAgent.onEvent(this, "playVideo", "sokuSearch");
            }
        } else if ("com.kuaina.play.local".equals(action) || mLocalVideoPath != null) {
            // This branch is also reached under any other action when a path is set; under the
            // local action with no path, only a toast is shown.
            if(mLocalVideoPath == null) {
                toast(R.string.hasnot_get_video);
            }else {
              //设置为本地视频
                mPlayerLayout.setVideoType(3);
                mPlayerLayout.play(mLocalVideoPath);
                mVideoName = VideoPlayerLayout.getLocalVideoTitle(mLocalVideoPath);
                mVideoUrl = "";
                // Cleared after use so that the next initData reads extra_file_path again.
                mLocalVideoPath = null;

                //弹圈本地视频点播放埋点
                MobclickAgent.onEvent(this, "playVideo", "myDownload");
            }
        }
    }

    @Override
    public void onCrackDone(PlayInfo playinfo) {
        if (mPaused) {
            DebugLog.info(TAG, "Cancel playback under paused state");
        } else if (playinfo == null) {
            toast(R.string.play_error);
            DebugLog.info(TAG, "segInfo is null");
        } else {
            mPlayerLayout.play(playinfo);
            if(mCard!=null){
                OperationHelper.cancelTask(this,mCard.id);
                if(mCardChangeListener!=null){
                    mCard.videoPlayNum++;
                    mCardChangeListener.onPlayCountChanged();
                }
            }
        }
    }

    /**
     * Static, so the listener applies to every later card playback until it is replaced.
     */
    public static void setCardChangeListener(CardChangeListener listener){
        mCardChangeListener = listener;
    }

    /**
     * 传入Card进行播放
     */
    public static void startPlayFromCard(Context context, Video card) {
        mCard = card;
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setAction("com.kuaina.play.card");
        context.startActivity(intent);
    }

    /**
     * 播放搜索到的Video
     */
    public static void startPlayFromSearchVideo(Context context, VideoClip video) {
        mVideo = video;
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setAction("com.kuaina.play.video");
        context.startActivity(intent);

        //在线视频开始播放的时候埋点
        DataReportUtils.INSTANCE.reportFileTransfer(0, 2, video.name, video.thumbnail, "", "", "");
    }

    /**
     * 播放本地视频文件
     */
    public static void startPlayFromLocalVideo(Context context, String localVideoPath) {
        // A missing file only shows a toast: no activity is started and nothing is reported.
        if (!new File(localVideoPath).exists()) {
            //如果文件不存在，则提示用户
            ToastUtil.showToast(R.string.video_is_decode);
        } else {
            mLocalVideoPath = localVideoPath;
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.setAction("com.kuaina.play.local");
            context.startActivity(intent);

            //本地视频开始播放的时候埋点，注意source为6
            DataReportUtils.INSTANCE.reportFileTransfer(0, 6, VideoPlayerLayout.getLocalVideoTitle(mLocalVideoPath), "", "", "", "");
        }
    }
}
