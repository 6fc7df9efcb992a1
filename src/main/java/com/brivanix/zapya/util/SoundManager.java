/*
 * Plays short UI sounds from one shared SoundPool. The constructor queues every sample for loading
 * and stores the returned sample ids under the public name constants. playSound hands a
 * SoundPlayTask to a single-thread executor, which plays the sample only while the app's process
 * is in the foreground. Plays are skipped until the pool reports a load completion, and while
 * sounds are disabled.
 */
package com.brivanix.zapya.util;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SoundManager implements OnLoadCompleteListener {

	public static final String FRIEND_ONLINE = "friend_online";
	public static final String USER_RECEIVE = "user_receive";
	public static final String DRAG_DROP = "drag_drop";
    public static final String DRAG_THROW = "drag_throw";
	public static final String TRANSFER_COMPLETE = "transfer_complete";//传输完成
	public static final String MULTI_TOUCH = "multi_touch";
	public static final String ONLINE="online";
	public static final String RECEIVE_FILE="receivefile";
	public static final String GAME_INVITED="game_invited";
	public static final String GAIN="gain";
	public static final String WAITING="waiting";
	
	private static SoundManager instance;

    HashMap<String, Integer> soundIds = new HashMap<String, Integer>();

    private ActivityManager activityManager;
    private Context context;
    private ExecutorService executor;
    private boolean loaded;
    
    SoundPool soundPool;
    AudioManager audioManager;
    private boolean enabled;

    private SoundManager(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        executor = Executors.newSingleThreadExecutor(new SoundThreadFactory(this));
        // The first argument caps simultaneous samples at 5, all on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        // Each load returns a sample id at once while decoding goes on in the background;
        // SoundPlayTask later reads this map on the executor thread.
        soundIds.put(TRANSFER_COMPLETE, soundPool.load(context,R.raw.transfered,2));
        soundIds.put(FRIEND_ONLINE, soundPool.load(context,R.raw.knock,2));// 敲门声
        soundIds.put(USER_RECEIVE, soundPool.load(context,R.raw.download,2));
        soundIds.put(DRAG_DROP, soundPool.load(context, R.raw.dragdrop, 2));
        soundIds.put(DRAG_THROW, soundPool.load(context, R.raw.dragthrow, 2));
        soundIds.put(MULTI_TOUCH, soundPool.load(context, R.raw.multitouch, 2));
        soundIds.put(ONLINE, soundPool.load(context, R.raw.online, 2));
        soundIds.put(RECEIVE_FILE, soundPool.load(context, R.raw.receivefile, 2));
        soundIds.put(WAITING, soundPool.load(context, R.raw.waiting, 2));
        soundIds.put(GAIN, soundPool.load(context, R.raw.gain01, 2));
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		soundPool.setOnLoadCompleteListener(this);
        // The beep preference is read only here; later changes reach this instance only through
        // setEnabled.
        enabled = PrefsManager.getInstance().isEnableBeepSound();
    }

    /**
     * Synchronized so two callers can't build two pools; the context from the first call is kept
     * and any later one is ignored.
     */
    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    /**
     * Called on the sound thread for each play. A null process list counts as background, and the
     * result is true only when a process named after this package has foreground importance.
     */
    final boolean isAppInForeground() {
        List<ActivityManager.RunningAppProcessInfo> pis = activityManager.getRunningAppProcesses();
        if (pis != null) {
            for (ActivityManager.RunningAppProcessInfo pi : pis) {
                if (pi.processName.equals(context.getPackageName())) {
                    if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void playSound(String name) {
        playSound(name, 0);
    }

    public void playSound(String name, int priority) {
        // Calls made before any sample has finished loading are dropped, not queued.
        if (!loaded)
            return;
        if (!enabled)
            return;
        // The executor runs one task at a time, so the foreground check and playback happen off
        // the caller's thread and in call order.
        executor.execute(new SoundPlayTask(this, name, priority));
    }
    

    /**
     * Clears the singleton, so the next getInstance builds a new manager and loads every sample
     * again. Queued sounds are dropped, and a sound already being played is waited for.
     */
    public void release() {
		soundPool.release();
        executor.shutdownNow();
        try {
            executor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
		soundPool = null;
		audioManager = null;
		instance = null;
	}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Set on the first completion callback whatever its status or sample, so other samples may
		// still be loading when plays begin.
		loaded = true;
	}
}
