package com.brivanix.zapya.core;

import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;

/**
 * Keeps the connection service, the core of nearby sharing, bound while the social screens run:
 * the first start binds it, stop unbinds it, destroy also drops the manager at app end.
 */
public class CoreManager {
    private static CoreManager instance;

    private boolean started;

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    public synchronized void start() {
        if (!started) {
            started = DmConnectionServiceProxy.getInstance().bindService();
        }
    }

    public synchronized void stop() {
        if (started) {
            DmConnectionServiceProxy.getInstance().unbindService();
            started = false;
        }
    }
}
