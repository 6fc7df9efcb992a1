package com.brivanix.zapya.sns;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.object.Video;

/**
 * Shares a video (its title and address) to QQ Zone, Sina Weibo, a WeChat chat or the WeChat
 * moments, by handing it to that app; where the app is missing, to whichever app the user picks.
 */
public class SnsShareManager {
    private static final String TAG = "SnsShareManager";
    private static final String PACKAGE_QZONE = "com.qzone";
    private static final String PACKAGE_SINA = "com.sina.weibo";
    private static final String PACKAGE_WEIXIN = "com.tencent.mm";
    private static final String WEIXIN_CIRCLE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static SnsShareManager instance;

    public static synchronized SnsShareManager getInstance() {
        if (instance == null) {
            instance = new SnsShareManager();
        }
        return instance;
    }

    public void shareToQzone(FragmentActivity activity, Video video) {
        share(activity, video, PACKAGE_QZONE, null);
    }

    public void shareToSina(FragmentActivity activity, Video video) {
        share(activity, video, PACKAGE_SINA, null);
    }

    public void shareToWeixin(FragmentActivity activity, Video video) {
        share(activity, video, PACKAGE_WEIXIN, null);
    }

    public void shareToWeixinCircle(FragmentActivity activity, Video video) {
        share(activity, video, PACKAGE_WEIXIN, WEIXIN_CIRCLE_ACTIVITY);
    }

    private void share(FragmentActivity activity, Video video, String packageName, String activityName) {
        if (activity == null || video == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, video.videoTitle);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(video.videoUrl) ? video.videoTitle
                : video.videoTitle + " " + video.videoUrl);
        if (activityName != null) {
            intent.setComponent(new ComponentName(packageName, activityName));
        } else {
            intent.setPackage(packageName);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.debug(TAG, packageName + " not installed, letting the user choose");
            intent.setComponent(null);
            intent.setPackage(null);
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
