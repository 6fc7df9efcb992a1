package com.brivanix.zapya.friend.official;

import com.brivanix.zapya.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The built-in (official) accounts: the recommend account "1001", the service account "1002" and
 * the notice account "1003". They have bundled avatars and fixed names, are left out of the
 * follow lists and do not open a profile.
 */
public final class AvatarResolver {
    public static final String NOTICE_ID = "1003";

    private static final Map<String, Integer> AVATARS = new HashMap<String, Integer>();
    private static final Map<String, String> NAMES = new HashMap<String, String>();

    private AvatarResolver() {
    }

    /**
     * Registers the built-in accounts; the lookups do it on first use as well.
     */
    public static synchronized void init() {
        if (!AVATARS.isEmpty()) {
            return;
        }
        AVATARS.put(RecommendAccount.ID, R.drawable.kuaina_nearby_avatar_hearsay);
        AVATARS.put(ServiceAccount.ID, R.drawable.kuaina_nearby_avatar_officer);
        AVATARS.put(NOTICE_ID, R.drawable.kuaina_nearby_avatar_officer);
        NAMES.put(RecommendAccount.ID, RecommendAccount.NAME);
        NAMES.put(ServiceAccount.ID, ServiceAccount.NAME);
        NAMES.put(NOTICE_ID, ServiceAccount.NAME);
    }

    public static synchronized void release() {
        AVATARS.clear();
        NAMES.clear();
    }

    public static synchronized boolean isOfficial(String userId) {
        init();
        return userId != null && AVATARS.containsKey(userId);
    }

    public static boolean isBuiltInUser(String userId) {
        return isOfficial(userId);
    }

    public static boolean isDefaultAvatar(String userId) {
        return isOfficial(userId);
    }

    public static boolean isSpecialAddress(String address) {
        return isOfficial(address);
    }

    public static boolean isExcluded(String userId) {
        return isOfficial(userId);
    }

    public static boolean hasAvatar(String userId) {
        return isOfficial(userId);
    }

    /**
     * The bundled avatar of a built-in account, or 0 for any other user.
     */
    public static synchronized int getAvatarResId(String userId) {
        init();
        Integer res = userId == null ? null : AVATARS.get(userId);
        return res != null ? res : 0;
    }

    public static int getBuiltInAvatarRes(String userId) {
        return getAvatarResId(userId);
    }

    public static int getDefaultAvatarRes(String userId) {
        return getAvatarResId(userId);
    }

    /**
     * The fixed name of a built-in account, or null for any other user.
     */
    public static synchronized String getBuiltInName(String userId) {
        init();
        return userId == null ? null : NAMES.get(userId);
    }

    /**
     * What a built-in account shows for itself: its name.
     */
    public static String getAvatar(String userId) {
        return getBuiltInName(userId);
    }

    public static synchronized Collection<String> getOfficialIds() {
        init();
        return new ArrayList<String>(AVATARS.keySet());
    }
}
