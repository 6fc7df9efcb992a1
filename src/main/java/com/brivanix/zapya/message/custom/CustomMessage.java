package com.brivanix.zapya.message.custom;

import android.content.res.Resources;
import android.text.TextUtils;

import com.brivanix.library.object.ChatMessage;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserInfo2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the older generation's message center, feeds, recommendations and shares: a JSON
 * object in ChatMessage's format ("t" type, "text", "n" name, "uid" sender) with a few more keys
 * ("dn" display name, "st" sub type, "v" verified, "vip" from a vip, "ws" wish state, "sid"
 * share id). Type 100 carries a CustomMessageBody as its text, types 4 and 6 a ShareItem and
 * type 5 the UserInfo2 of a wish.
 */
public class CustomMessage {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SHARE = 4;
    public static final int TYPE_WISH = 5;
    public static final int TYPE_TRANSFER = 6;
    public static final int TYPE_BODY = 100;

    private int type;
    private int subType;
    private String text;
    private String name;
    private String displayName;
    private String userId;
    private boolean verified;
    private boolean fromDanaVip;
    private int wishState;
    private String shareId;
    private CustomMessageBody body;

    CustomMessage(JSONObject json) {
        type = json.optInt(ChatMessage.KEY_TYPE);
        subType = json.optInt("st");
        text = json.optString(ChatMessage.KEY_TEXT, null);
        name = json.optString(ChatMessage.KEY_NAME, null);
        displayName = json.optString(ChatMessage.KEY_DISPLAY_NAME, null);
        userId = json.optString(ChatMessage.KEY_USER_ID, null);
        verified = json.optBoolean("v");
        fromDanaVip = json.optBoolean("vip");
        wishState = json.optInt("ws");
        shareId = json.optString("sid", null);
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getText() {
        return text;
    }

    public String getMessageText() {
        return text;
    }

    public String getName() {
        return name;
    }

    /**
     * The display name, else the name.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    public String getUserName() {
        return getDisplayName();
    }

    public String getUserId() {
        return userId;
    }

    public String getSenderId() {
        return userId;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isFromDanaVip() {
        return fromDanaVip;
    }

    public int getWishState() {
        return wishState;
    }

    public String getShareId() {
        return shareId;
    }

    /**
     * The body of a type 100 message, parsed once; an empty body for other types.
     */
    public CustomMessageBody getBody() {
        if (body == null) {
            body = new CustomMessageBody(type == TYPE_BODY ? text : null);
        }
        return body;
    }

    public CustomMessageBody getPayload() {
        return getBody();
    }

    public int getCategory() {
        return getBody().category;
    }

    public String getImageKey() {
        return getBody().thumbUrl;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(getImageKey()) || getCategory() > 0;
    }

    public String getTitle() {
        String title = getBody().title;
        return TextUtils.isEmpty(title) ? text : title;
    }

    public ShareItem getShareItem() {
        try {
            return new ShareItem(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null when the text is not a JSON object.
     */
    public UserInfo2 getUserInfo() {
        try {
            return new UserInfo2(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * A shared or transferred item with a share id to fetch it by.
     */
    public boolean isDownloadable() {
        return (type == TYPE_SHARE || type == TYPE_TRANSFER) && !TextUtils.isEmpty(shareId);
    }

    public static String thumbPath(String key) {
        return AvatarFileManager.getInstance().getThumbPath(key);
    }

    /**
     * What a share note names: the shared item's icon key without its folder and extension.
     */
    public static String formatShareInfo(Resources res, Object iconKey) {
        String key = String.valueOf(iconKey);
        int slash = key.lastIndexOf('/');
        if (slash >= 0) {
            key = key.substring(slash + 1);
        }
        int dot = key.lastIndexOf('.');
        return dot > 0 ? key.substring(0, dot) : key;
    }
}
