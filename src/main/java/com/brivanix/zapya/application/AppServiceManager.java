/*
 * Process-wide singleton that runs app startup once and tears it down. startApp(), guarded by
 * appRunning, brings up storage, preferences, local files and the SNS advertising copy, then
 * starts the XMPP service and fetches the account profile. quitApp2() clears the flag and releases
 * chat rooms, the relationship cache, local files and hotkeys. The instance is built lazily from
 * GlobalState's context, so that context must be set before the first getInstance() call.
 */
package com.brivanix.zapya.application;

import android.content.Context;
import android.content.Intent;

import com.brivanix.library.AppLifecycle;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.HotkeyRepository;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.localfiles.LocalFilesManager;
import com.brivanix.library.relationship.RelationshipManager;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.sns.SnsManager;
import com.brivanix.library.xmpp.service.XMPPService;

public class AppServiceManager {
	private static final String TAG = AppServiceManager.class.getSimpleName();
	private Context context;
	private static AppServiceManager instance = null;
	
	/**
	 * True from a startApp() until the next quitApp2(); it is public, so other code can read or
	 * set it directly.
	 */
	public boolean appRunning;
	
	private AppServiceManager(Context context) {		
		this.context = context;
	}

	/**
	 * synchronized so that threads racing on the first call still end up sharing a single
	 * instance.
	 */
	public static synchronized AppServiceManager getInstance() {
		if (instance == null) {
			instance = new AppServiceManager(GlobalState.getContext());
		}
		return instance;
	}

	public void startApp() {
		DebugLog.debug(TAG, "DmActivityServiceManager.startApp appRunning=" + appRunning);
		// Repeated calls do nothing until quitApp2() clears appRunning.
		if (!appRunning) {
			appRunning = true;
			GlobalState.enabled = true;
			AppLifecycle.shutdown();
			StorageManager2.getInstance();

			PrefsManager.getInstance();

			LocalFilesManager.getInstance();
			SnsManager.startAdvertiseCopy();

			Intent intent = new Intent(context, XMPPService.class);
			// Each run sends the service an intent with reconnect set to true; startService on a
			// service that is already running delivers the intent again instead of creating a
			// second service.
			intent.putExtra("reconnect", true);
			context.startService(intent);
			AccountManager.getInstance().fetchProfile(true);
		}
	}

	public void quitApp2() {
		// quitApp2 is unconditional, and resetting the flag first lets a later startApp() run the
		// full startup again.
		appRunning = false;
		GlobalState.enabled = false;
		DebugLog.debug(TAG, "quitApp() Exiting, Stop all running thread...");
		ChatRoomManager.destroy();
		RelationshipManager.getInstance().clearCache();
		LocalFilesManager.destroyInstance();
		HotkeyRepository.getInstance().clear();
	}
}
