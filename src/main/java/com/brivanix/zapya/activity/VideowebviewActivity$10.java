package com.brivanix.zapya.activity;

import com.brivanix.video.cracker.VideoCracker;

class VideowebviewActivity$10 implements Runnable {
    private final VideoCracker.CrackInfo crackInfo;
    final VideowebviewActivity this$0;

    VideowebviewActivity$10(final VideowebviewActivity this$0, final VideoCracker.CrackInfo crackInfo) {
        this.this$0 = this$0;
        this.crackInfo = crackInfo;
    }

    @Override
    public void run() {
        this.this$0.crackUrl(this.crackInfo);
    }
}
