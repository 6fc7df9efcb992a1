package com.brivanix.zapya.sns;

import com.brivanix.library.account.BindingManager;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.sns.UserProfile;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the app's login types to the social SDK's media, parses friends and uploads them as
 * bindings. Login type 2 is Sina Weibo, 7 is QQ.
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";

    /** Action code sent with a friends upload ("a" of the bindings payload). */
    private static final int ACTION_UPLOAD = 1;

    public static SHARE_MEDIA typeToMedia(int type) {
        switch (type) {
            case 2:
                return SHARE_MEDIA.SINA;
            case 7:
                return SHARE_MEDIA.QQ;
            default:
                return null;
        }
    }

    public static int mediaToType(SHARE_MEDIA media) {
        if (media == SHARE_MEDIA.SINA) {
            return 2;
        } else if (media == SHARE_MEDIA.QQ) {
            return 7;
        }
        return -1;
    }

    /**
     * A user of Sina's users/show or friendships/friends answer: the id and the screen name.
     */
    public static UserProfile parseSinaUser(JSONObject json) {
        UserProfile user = new UserProfile();
        user.snsId = json.optString("idstr", json.optString("id"));
        user.nick = json.optString("screen_name");
        return user;
    }

    /**
     * An entry of the bindings list (GET /v2/bindings): "i" the id on the social network, "n" the
     * nickname, "z" the app user bound to it.
     */
    public static UserProfile parseTaggedFriend(JSONObject json) {
        UserProfile user = new UserProfile();
        user.snsId = json.optString("i");
        user.nick = json.optString("n");
        user.zone = json.optString("z");
        return user;
    }

    /**
     * Uploads one page of friends as bindings of the account, in the background; the group name is
     * the account's nickname.
     */
    public static void uploadFriends(ThirdPartyAccount account, List<UserProfile> friends) {
        try {
            JSONObject payload = BindingManager.buildBindPayload(friends, account.loginType, account.nickname,
                    account.openId, ACTION_UPLOAD);
            BindingManager.getInstance().addBindingAsync(payload);
        } catch (JSONException e) {
            DebugLog.errorWithException(TAG, "uploadFriends", e);
        }
    }
}
