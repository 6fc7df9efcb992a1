/*
 * Handles service messages: code 1 syncs the feedback conversation, with the service's
 * syncListener receiving the results. Every message, including code 1, then goes on to the base
 * Handler.
 */
package com.brivanix.zapya.manager;

import android.os.Handler;
import android.os.Message;

import com.brivanix.zapya.activity.FeedbackManager;

class FeedBackHandler extends Handler {
    final FeedBackService service;

    FeedBackHandler(FeedBackService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                FeedbackManager.getInstance(this.service.getApplicationContext()).getConversation().sync(this.service.syncListener);
                break;
        }
        super.handleMessage(msg);
    }
}
