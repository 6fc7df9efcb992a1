package com.brivanix.zapya.application;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.common.cache.CacheManager;
import com.brivanix.library.common.util.MemoryCache;

/**
 * Leaving the app from the screens of the older generation: every screen is closed and the
 * services the app started are stopped; clear drops the memory caches.
 */
public class AppController {
	private static AppController instance;

	public static synchronized AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	public void exit() {
		DmApplication application = DmApplication.instance;
		if (application != null) {
			application.finishAllActivities();
		}
		AppServiceManager.getInstance().quitApp2();
	}

	public void clear() {
		MemoryCache.getInstance().clear();
		CacheManager.getInstance().getCache().clear();
		AvatarCacheManager.getInstance().getCache().clear();
	}
}
