/*
 * Receives a loaded conversation name and writes it into the drawer's message title through a
 * formatted string resource; DrawerManager.setMessage uses it for type 1 sessions.
 */
package com.brivanix.zapya.component;

import com.brivanix.zapya.R;
import com.brivanix.zapya.message.profile.ConversationLoader;

class AlbumTitleListener extends ConversationLoader.ConversationNameHandler {

	final DrawerManager manager;

	AlbumTitleListener(DrawerManager drawerManager) {
		this.manager = drawerManager;
	}

	@Override
	public void onNameLoaded(String title) {
		manager.messageTitle.setText(manager.mActivity.getString(R.string.message_box_alubm_message, title));
	}
}
