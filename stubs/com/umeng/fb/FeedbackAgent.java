/*
 * Stand-in for the Umeng feedback SDK agent (com.umeng.fb.FeedbackAgent). It keeps the one
 * default conversation on this device; nothing is sent to the feedback service.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    static final String PREFS = "umeng_fb";
    static final String KEY_CONTACT = "contact";
    static final String KEY_CONTACT_TIME = "contact_time";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Conversation getDefaultConversation() {
        return Conversation.getDefault(context);
    }

    /**
     * When the user last saved contact information in ContactActivity, 0 if never.
     */
    public long getUserInfoLastUpdateAt() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_CONTACT_TIME, 0);
    }
}
