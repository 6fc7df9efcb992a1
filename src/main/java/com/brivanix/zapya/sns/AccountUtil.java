package com.brivanix.zapya.sns;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.BindingManager;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.library.sns.UserProfile;
import com.google.volley.VolleyError;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts of the older registration and friends screens: per login type the id the user
 * signed in or bound with (0 Sina Weibo, 1 Tencent Weibo, 4 phone), kept in SnsManager2's store;
 * the phone binding and the contacts upload, whose failures come out as ApiException; sharing a
 * post.
 */
public class AccountUtil {
    private static final int TYPE_PHONE = 4;
    /** Action code sent with an upload ("a" of the bindings payload). */
    private static final int ACTION_UPLOAD = 1;

    private Context context;

    public AccountUtil(Context context) {
        this.context = context;
    }

    public static void saveAccount(Context context, String uid, int type) {
        SnsManager2.setSnsUid(context, uid, type);
    }

    public static String getOpenId(Context context, int type) {
        return SnsManager2.getSnsUid(context, type);
    }

    public static boolean isBound(Context context, int type) {
        return getOpenId(context, type) != null;
    }

    public static void removeBindAccount(Context context, int type) {
        SnsManager2.removeSnsUid(context, type);
    }

    /**
     * Marks the phone account as signed in with its SMS code but still without its own password.
     */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        SnsManager2.setPasswordEnabled(context, loggedIn);
    }

    /**
     * Blocks: posts the phone contacts matching key as bindings of phoneNumber, the group named
     * name.
     */
    public void uploadPhoneContacts(String name, String phoneNumber, String key) throws ApiException, JSONException {
        List<UserProfile> contacts = SnsManager2.readContacts(key);
        if (contacts.isEmpty()) {
            return;
        }
        try {
            if (!BindingManager.getInstance().addBinding(
                    BindingManager.buildBindPayload(contacts, TYPE_PHONE, name, phoneNumber, ACTION_UPLOAD))) {
                throw new ApiException("contacts not uploaded");
            }
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        }
    }

    /**
     * Records the phone the user registered with and uploads its contacts.
     */
    public void register(String userId, String phoneNumber, String key) throws ApiException, JSONException {
        saveAccount(context, phoneNumber, TYPE_PHONE);
        uploadPhoneContacts(userId, phoneNumber, key);
    }

    /**
     * Binds the phone with its SMS code, then uploads the contacts.
     */
    public void bindPhone(String name, String phone, String code) throws ApiException, JSONException {
        try {
            if (AccountManager.getInstance().bindWithVerifyCode(phone, code) == null) {
                throw new ApiException("phone not bound");
            }
            saveAccount(context, phone, TYPE_PHONE);
            uploadPhoneContacts(name, phone, "");
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        }
    }

    /**
     * The Sina Weibo friends of one page of a friends reply ("users"): id, screen name, avatar and
     * gender ("m" male); empty when the page has none.
     */
    public static List<SnsFriend> parseFriends(String json) throws JSONException {
        List<SnsFriend> friends = new ArrayList<SnsFriend>();
        JSONArray users = new JSONObject(json).optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user == null) {
                continue;
            }
            SnsFriend friend = new SnsFriend();
            friend.snsId = user.optString("idstr", user.optString("id"));
            friend.name = user.optString("screen_name");
            friend.avatarUrl = user.optString("profile_image_url", null);
            friend.gender = "m".equals(user.optString("gender")) ? 1 : 0;
            friend.type = 2;
            friends.add(friend);
        }
        return friends;
    }

    /**
     * Hands the text, and the picture file when there is one, to the apps that can post it; the
     * listener hears that the post was handed on.
     */
    public void share(String content, String filePath, RequestListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        listener.onComplete(content);
    }
}
