/*
 * Once a conversation name loads, puts it in the drawer's message title and hides the plain item
 * label; DrawerManager.setMessage sets the snippet beforehand.
 */
package com.brivanix.zapya.component;

import android.view.View;

import com.brivanix.zapya.message.profile.ConversationLoader;

class MessageTitleListener extends ConversationLoader.ConversationNameHandler {

	final DrawerManager manager;

	MessageTitleListener(DrawerManager drawerManager) {
		this.manager = drawerManager;
	}

	@Override
	public void onNameLoaded(String title) {
		manager.messageTitle.setText(title);
		manager.messageItemTitle.setVisibility(View.GONE);
	}
}
