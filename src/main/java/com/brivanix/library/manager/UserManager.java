package com.brivanix.library.manager;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmToggleState;
import com.brivanix.library.object.DmUser;
import com.google.volley.VolleyError;

/**
 * The signed-in user for the account screens: login by password, SMS code or bound id, the
 * profile and the avatar. The state itself is AccountManager's (prefs "localUser"); this class
 * answers in the account screens' terms (DmUser, LoginResult...).
 */
public class UserManager {
    private static UserManager instance;

    private final AccountManager accounts = AccountManager.getInstance();

    /**
     * What a bind tells the login guide: the user id and whether the user already had a profile.
     */
    public static class LoginResult {
        public String userId;
        public boolean isOldUser;
    }

    /**
     * What a phone login tells its screen: whether the profile is complete.
     */
    public static class LoginInfo {
        public boolean profileComplete;
    }

    /**
     * Whether the user could be loaded after the password was set.
     */
    public static class LoginFlag {
        public boolean enabled;
    }

    /**
     * Whether the bound account already has a user with a profile.
     */
    public static class BindCheckResult {
        public boolean exists;
    }

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * "default" while nobody is logged in.
     */
    public static String getUserId() {
        return AccountManager.getUserId();
    }

    public static String getCurrentUserId() {
        return AccountManager.getUserId();
    }

    public static boolean isSelf(String userId) {
        return AccountManager.isCurrentUser(userId);
    }

    public static void setPassword(String password, String userId) throws VolleyError {
        AccountManager.getInstance().updatePassword(password, userId);
    }

    public boolean isRegistered() {
        return accounts.isLoggedIn();
    }

    public boolean hasBaseProfile() {
        return accounts.hasCustomProfile();
    }

    /**
     * The logged-in user, or null; its new-user flag is left for the login code to read.
     */
    public DmUser getUser() {
        DmAccount account = accounts.getLocalUser();
        if (account == null) {
            return null;
        }
        DmUser user = new DmUser(account.username, null);
        user.userType = account.type;
        return user;
    }

    /**
     * Password login, POST /v2/sessions.
     */
    public DmUser login(String account, String password) throws VolleyError {
        return DmUser.fromAccount(accounts.login(account, password), account);
    }

    /**
     * Binds an id of the given login type (an open id, or the device id for a guest, type 6).
     */
    public DmUser login(String openId, int type) throws VolleyError {
        return DmUser.fromAccount(accounts.bindByCode(openId, type), openId);
    }

    /**
     * Loads the user after its password was set; enabled when its profile could be loaded.
     */
    public LoginFlag login(String userId) throws VolleyError {
        LoginFlag flag = new LoginFlag();
        flag.enabled = accounts.loadUserByUserId(userId).enabled;
        return flag;
    }

    /**
     * Phone login with the SMS code the server sent.
     */
    public DmUser loginByCode(String phone, String code) throws VolleyError {
        return DmUser.fromAccount(accounts.bindWithVerifyCode(phone, code), phone);
    }

    /**
     * The reset code logs the phone's user in, so that a new password can be set.
     */
    public DmUser verifyResetCode(String phone, String code) throws VolleyError {
        return loginByCode(phone, code);
    }

    /**
     * Asks the server to send the code for a new phone, as the main registration does (purpose 1);
     * it answers an error with code 7 when the phone is registered already.
     */
    public boolean checkPhone(String phone) throws VolleyError {
        return accounts.requestLoginCode(phone);
    }

    public boolean requestResetCode(String phone) throws VolleyError {
        return accounts.requestResetCode(phone);
    }

    /**
     * Checks the account just bound: it exists when the user's profile can be loaded.
     */
    public BindCheckResult checkBind(String account) throws VolleyError {
        BindCheckResult result = new BindCheckResult();
        result.exists = accounts.loadUserByUserId(AccountManager.getUserId()).enabled;
        return result;
    }

    public LoginResult getLoginResult(String userId) throws VolleyError {
        DmToggleState state = accounts.loadUserByUserId(userId);
        LoginResult result = new LoginResult();
        result.userId = state.label;
        result.isOldUser = state.enabled;
        return result;
    }

    public LoginInfo getLoginInfo(String userId) throws VolleyError {
        LoginInfo info = new LoginInfo();
        info.profileComplete = accounts.loadUserByUserId(userId).enabled;
        return info;
    }

    public DmProfile getProfile() {
        return accounts.getProfile();
    }

    /**
     * With refresh, the stored profile is fetched again in the background; the stored one is
     * returned.
     */
    public DmProfile getProfile(boolean refresh) {
        return accounts.fetchProfile(refresh);
    }

    public void reload() {
        accounts.fetchProfile(true);
    }

    public void updateProfile(DmProfile profile) throws VolleyError {
        accounts.verifyProfile(profile);
    }

    /**
     * Uploads the image file as the avatar; returns its key, or null.
     */
    public String uploadAvatar(String path) throws VolleyError {
        return accounts.generateProfileKey(path, accounts.getProfile());
    }

    public void logout() {
        accounts.logout();
    }
}
