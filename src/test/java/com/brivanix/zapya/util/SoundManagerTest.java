package com.brivanix.zapya.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    /** Releasing the sounds while plays are still queued leaves no play to fail on the released pool. */
    @Test
    public void releaseWithQueuedPlays() throws Exception {
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            SoundManager sounds = SoundManager.getInstance(RuntimeEnvironment.getApplication());
            sounds.onLoadComplete(sounds.soundPool, 1, 0);
            sounds.setEnabled(true);
            for (int i = 0; i < 200; i++) {
                sounds.playSound(SoundManager.GAIN);
            }
            sounds.release();
            for (int i = 0; i < 500 && soundThreadAlive(); i++) {
                Thread.sleep(10);
            }
            assertEquals(0, failures.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static boolean soundThreadAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("DmSoundPlayThread".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
