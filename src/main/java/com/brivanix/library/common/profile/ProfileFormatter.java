package com.brivanix.library.common.profile;

import android.content.Context;

import com.brivanix.library.object.DmProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile as the JSON text handed to partner apps: name, gender, signature,
 * avatar, and whether the app's option for them is on.
 */
public final class ProfileFormatter {

    private ProfileFormatter() {
    }

    public static String format(Context context, DmProfile profile, boolean optionEnabled) {
        JSONObject json = new JSONObject();
        try {
            if (profile != null) {
                json.put("name", profile.getDisplayName());
                json.put("gender", profile.getGender());
                json.put("signature", profile.getSignature());
                json.put("avatar", profile.getAvatar());
            }
            json.put("option", optionEnabled);
            json.put("package", context.getPackageName());
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
