/*
 * Supplies threads to SoundManager's single-thread executor and names each one DmSoundPlayThread,
 * changing nothing else about the thread.
 */
package com.brivanix.zapya.util;

import java.util.concurrent.ThreadFactory;

class SoundThreadFactory implements ThreadFactory {
    final SoundManager soundManager;

    SoundThreadFactory(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setName("DmSoundPlayThread");
        return thread;
    }
}
