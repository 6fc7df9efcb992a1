/*
 * Plays one named sample from SoundManager's pool on the executor thread, and does nothing while
 * the app isn't in the foreground or when the name is unknown.
 */
package com.brivanix.zapya.util;

import android.media.AudioManager;

class SoundPlayTask implements Runnable {

    final SoundManager manager;
    final String soundName;
    final int priority;

    SoundPlayTask(SoundManager manager, String soundName, int priority) {
        this.manager = manager;
        this.soundName = soundName;
        this.priority = priority;
    }

    @Override
    public void run() {
        if (manager.isAppInForeground()) {
            float current = (float) manager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float max = (float) manager.audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Both channels follow the music stream level, e.g. level 6 of 15 gives 0.4.
            float volume = current / max;
            Integer soundId = manager.soundIds.get(soundName);
            if (soundId != null) {
                // The priority value fills play's loop argument, so 0 plays once; stream priority
                // is fixed at 1 and the rate at normal speed.
                manager.soundPool.play(soundId, volume, volume, 1, priority, 1f);
            }
        }
    }
}
