package com.brivanix.zapya.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserInfo;
import com.brivanix.library.user.UserInfo2;
import com.brivanix.library.xmpp.service.XmppServiceProxy;
import com.brivanix.zapya.activity.WishAndShareReplyActivity;
import com.brivanix.zapya.connection.ShareRequest;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * What the sharing screens do with another user's shares and wishes: download a share the
 * server holds, ask the sharer for a share, answer a wish, and name the user.
 */
public final class DownloadLauncher {

    private DownloadLauncher() {
    }

    /**
     * The user with the nickname of the profile on record, or only the id without one.
     */
    public static UserInfo getUserInfo(String userId) {
        UserInfo info = new UserInfo();
        info.userId = userId;
        DmProfileV2 profile = ProfileManager.getInstance().getProfile(userId);
        if (profile == null) {
            profile = ProfileManager.getInstance().getLocalProfile(userId);
        }
        if (profile != null) {
            info.nickName = profile.getNickName();
        }
        return info;
    }

    /**
     * Queues the share's file in the download service, into the folder of its category, with the
     * sharer as its source. A share the server holds no file of is asked for from the sharer.
     */
    public static void startDownload(Context context, ShareItem item, String userId, String nickName) {
        if (TextUtils.isEmpty(item.url)) {
            sendWant(item, userId, 0);
            return;
        }
        DownloadInfo2 task = new DownloadInfo2(item.url, item.getThumbUrl(), item.getSize(),
                item.getType(), item.getTitle(), item.getShareId());
        task.setUser(userId, nickName);
        String name = TextUtils.isEmpty(item.getName()) ? item.getTitle() : item.getName();
        task.setPath(folderOf(item.getType()), name);
        DownloadServiceUtil.INSTANCE.enqueueDownload(task);
        MobclickAgent.onEvent(context, "downloadShare", String.valueOf(item.getType()));
    }

    /**
     * The folder downloads of a category (4 app, 2 audio, 1 image, 3 video, else other) go to.
     */
    public static String folderOf(int category) {
        StorageManager2 storage = StorageManager2.getInstance();
        switch (category) {
        case 4:
            return storage.getAppDir();
        case 2:
            return storage.getMusicDir();
        case 1:
            return storage.getPhotoDir();
        case 3:
            return storage.getVideoDir();
        default:
            return storage.getMiscDir();
        }
    }

    /**
     * Asks the sharer for the share over xmpp; from tells the statistics which screen asked.
     */
    public static void sendWant(ShareItem item, String userId, int from) {
        XmppServiceProxy.getInstance().sendMessage(userId, new ShareRequest(1, item.toString()).toString());
        MobclickAgent.onEvent(GlobalState.getContext(), "wantShare", String.valueOf(from));
    }

    /**
     * Opens the reply to the user's wish; from tells the statistics which screen replies.
     */
    public static void launch(UserInfo2 wish, String userId, int from) {
        Context context = GlobalState.getContext();
        Intent intent = new Intent(context, WishAndShareReplyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jabberID", userId);
        intent.putExtra("type", WishAndShareReplyActivity.TYPE_WISH);
        intent.putExtra("title", wish.title);
        context.startActivity(intent);
        MobclickAgent.onEvent(context, "replyWish", String.valueOf(from));
    }
}
