/*
 * Holds the signed-in user's id, nickname and server key in memory. They are loaded from the JSON
 * stored under "user" in the private "localUser" preferences. The server domain and full jid are
 * derived from these fields on each call.
 */
package com.brivanix.library.xmpp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.xmpp.util.JabberUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalUser {

    private static LocalUser sInstance = null;

    public String userId = "";
    public String nickname = "";
    public String serverKey = "";

    private Context context = null;

    public LocalUser(Context context) {
        this.context = context;
        loadFromPrefs();
    }

    /**
     * The first caller's context is kept, and later calls get the same instance whatever their
     * argument.
     */
    public synchronized static LocalUser getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new LocalUser(c);
        }
        return sInstance;
    }

    public void loadFromPrefs() {
        SharedPreferences prefs = context.getSharedPreferences("localUser", Context.MODE_PRIVATE);
        try {
            // With nothing stored, the default "" is not valid JSON, so the catch resets all three
            // fields. nickname is read from the account's password field and serverKey from its
            // domain.
            JSONObject rl = new JSONObject(prefs.getString("user", ""));
            DmAccount account = new DmAccount(rl);
            if (account != null) {
                this.userId = account.username;
                this.nickname = account.password;
                this.serverKey = account.domain;
            }
        } catch (JSONException e) {
            this.userId = "";
            this.nickname = "";
            this.serverKey = "";
        }
    }

    public String getServerDomain() {
        // Without a user id the domain is "", so getJabberId then returns just "@".
        if (TextUtils.isEmpty(userId)) {
            return "";
        } else {
            return ApiConfig.getInstance().getDomainOrDefault(serverKey);
        }
    }

    public String getUserName() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getJabberId() {
        return JabberUtils.joinJid(getUserName(), getServerDomain());
    }

    /**
     * Resets memory only; the stored preference remains, so loadFromPrefs restores the fields.
     */
    public void clear() {
        this.userId = "";
        this.nickname = "";
        this.serverKey = "";
    }
}
