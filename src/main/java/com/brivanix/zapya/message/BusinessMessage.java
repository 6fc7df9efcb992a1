package com.brivanix.zapya.message;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.brivanix.zapya.message.custom.CustomMessageBody;

import org.json.JSONObject;

/**
 * The business banner of the square page, kept in the "business_message" preference: its image
 * ("img") and, as in a CustomMessageBody, the action ("a") that a tap on it starts.
 */
public class BusinessMessage {
    public String imageUrl;
    private final CustomMessageBody body;

    public BusinessMessage(JSONObject json) {
        imageUrl = json.optString("img", null);
        body = new CustomMessageBody(json.toString());
    }

    /**
     * Null when the banner has no action.
     */
    public Intent buildIntent(FragmentActivity activity) {
        return body.toIntent(activity);
    }
}
