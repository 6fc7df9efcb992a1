package com.brivanix.library.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivanix.library.db.DbTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs DbTasks one after another on a thread of their own, and tells each task's listener how it
 * ended, on the main thread when asked.
 */
public class DbThreadManager {
    private static DbThreadManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static synchronized DbThreadManager getInstance() {
        if (instance == null) {
            instance = new DbThreadManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public void execute(final DbTask task, final boolean onMainThread) {
        final Context ctx = context;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean done = ctx != null && task.run(ctx);
                Runnable report = new Runnable() {
                    @Override
                    public void run() {
                        TaskListener listener = task.listener;
                        if (listener == null) {
                            return;
                        }
                        if (done) {
                            listener.onComplete();
                        } else {
                            listener.onCancel();
                        }
                    }
                };
                if (onMainThread) {
                    mainHandler.post(report);
                } else {
                    report.run();
                }
            }
        });
    }
}
