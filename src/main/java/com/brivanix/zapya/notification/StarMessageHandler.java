/*
 * Handles a notification that the user received a star. parse reads the nickname, avatar and
 * description and fixes the star count at 1. apply runs the account check and stops if GlobalState
 * is ready. Otherwise it adds the count to the heart badge preference and the profile's praise
 * count, then inserts a record into the star provider. Because apply reads starNumber, parse has
 * to run first, or zero is added.
 */
package com.brivanix.zapya.notification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.object.DmMsg;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.provider.contract.StarContract;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.StarActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class StarMessageHandler extends BaseNotification {
    private static final String TAG = StarMessageHandler.class.getSimpleName();
    private String nickName, avatar;
    private String description;
    private int starNumber, flag;


    public StarMessageHandler(Context context, DmMsg message) {
        super(context, message);
        DebugLog.debug(TAG, "get star message");
    }

    @Override
    public void apply() {
        AccountManager.getInstance().checkUserState();
        if (GlobalState.isReady()) {
            DebugLog.debug(TAG, "return under isVisitorMode");
            return;
        }
        PrefsManager.getInstance().addToCount("dm_badge_new_heart", starNumber);
        //改变本地emo数目，保存在本地数据库里
        this.addStarsToProfile();
        saveToProvider(context.getContentResolver());
    }

    /**
     * 改变本地emo数目，保存在本地数据库里
     */
    private void addStarsToProfile() {
        // Without a loaded profile, the praise count is left alone, but the badge count and the
        // provider insert still happen.
        DmProfile p = AccountManager.getInstance().getProfile();
        if (p != null) {
            p.praiseNum += starNumber;
            AccountManager.getInstance().saveProfile(p);
        }
    }

    /**
     * 存入本地数据库
     */
    private void saveToProvider(ContentResolver cr) {
        ContentValues v = new ContentValues();
        v.put("desc", description);
        // The date and sender come from the inherited message, not from the parsed JSON.
        v.put("date", msg.time);
        v.put("fromuser", msg.from);
        v.put("avatar", avatar);
        v.put("name", nickName);
        v.put("flag", flag);
        DebugLog.debug(TAG, "StarParse, insert into content provider: " + v);
        cr.insert(StarContract.CONTENT_URI, v);
    }

    @Override
    public void parse() {
        String text = info.text;
        try {
            JSONObject json = new JSONObject(text);
            // Without dn the nickname stays null, and getTitle returns that null.
            if (json.has("dn")) {
                nickName = TextCodec.decodeText(json.optString("dn"));		//昵称
            }
            DebugLog.debug(TAG, "nickName is " + nickName);
            avatar = json.optString("pa");          		//头像
            // Each star message counts as one, whatever the payload holds.
            starNumber = 1;
            DebugLog.debug(TAG, "starNumber is " + starNumber);
            description = json.optString("desc");
        } catch (JSONException e) {
            DebugLog.debug(TAG, "catch json exception " + e.getMessage());
            valid = false;
        }
    }

    @Override
    public String getTitle() {
        return nickName;
    }

    @Override
    public String getText() {
        return context.getString(R.string.notify_new_star, description);
    }

    @Override
    public int getId() {
        // A fixed id shared by every star notification.
        return 2004;
    }

    @Override
    public Intent getIntent() {
        return new Intent(context, StarActivity.class);
    }

    @Override
    public int getNotifyFlags() {
        return 1;
    }
}
