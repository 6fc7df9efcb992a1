package com.brivanix.zapya.activity;

import android.os.Message;

import java.util.TimerTask;

class VideowebviewActivity$1 extends TimerTask {
    final VideowebviewActivity this$0;

    VideowebviewActivity$1(final VideowebviewActivity this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        final Message message = new Message();
        message.what = 1;
        this.this$0.handler.sendMessage(message);
    }
}
