package com.brivanix.library.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user account as the server answers a login or bind: the user id, the account it was reached
 * by (phone number, open id or device id), its login type and whether it was just created. It is
 * also shown in user lists as a UserInfo, with id and displayName set from userId and name.
 */
public class DmUser extends UserInfo {
    public String userId;
    public String account;
    public String name;
    /**
     * Login type: 2 Sina Weibo, 3 Tencent Weibo, 4 phone, 6 device (guest), 7 QQ.
     */
    public int userType;
    private boolean newUser;
    private String token;

    public DmUser() {
        super(new JSONObject());
    }

    public DmUser(String userId, String name) {
        this();
        this.userId = userId;
        this.name = name;
        id = userId;
        displayName = name;
    }

    /**
     * Reads what toJson writes, and a server answer where the id is "zapyaId" and "n" is 1 for a
     * user created by this request.
     */
    public DmUser(JSONObject json) {
        this(json.optString("zapyaId", null), json.optString("name", null));
        account = json.optString("account", null);
        userType = json.optInt("type");
        newUser = json.optInt("n") == 1;
    }

    /**
     * Converts the account stored by AccountManager; its dirty flag is consumed.
     */
    public static DmUser fromAccount(DmAccount dmAccount, String account) {
        if (dmAccount == null) {
            return null;
        }
        DmUser user = new DmUser(dmAccount.username, null);
        user.account = account;
        user.userType = dmAccount.type;
        user.newUser = dmAccount.consumeDirty();
        user.token = dmAccount.password;
        return user;
    }

    /**
     * True when the server created this user on the request that returned it, so it has no
     * profile yet.
     */
    public boolean isNewUser() {
        return newUser;
    }

    /**
     * The secret the server gave this login, which later requests of the user carry.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("zapyaId", userId);
            json.put("account", account);
            json.put("name", name);
            json.put("type", userType);
            json.put("n", newUser ? 1 : 0);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
