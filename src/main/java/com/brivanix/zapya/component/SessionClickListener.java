package com.brivanix.zapya.component;

import com.brivanix.library.message.SessionKey;
import com.brivanix.zapya.message.profile.ConversationLoader;
import com.brivanix.zapya.message.view.SessionActivity;

/**
 * Opens the conversation of the drawer's latest message once its name has loaded.
 */
class SessionClickListener extends ConversationLoader.ConversationNameHandler {

	final DrawerManager manager;
	final SessionKey sessionKey;

	SessionClickListener(DrawerManager drawerManager, SessionKey sessionKey) {
		this.manager = drawerManager;
		this.sessionKey = sessionKey;
	}

	@Override
	public void onNameLoaded(String name) {
		if (manager.mActivity != null) {
			SessionActivity.startSessionActivity(manager.mActivity, sessionKey, name);
		}
	}
}
