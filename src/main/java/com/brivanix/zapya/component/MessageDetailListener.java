/*
 * Keeps the message given at construction and, once its conversation name loads, fills both the
 * drawer's title and snippet and hides the plain item label. DrawerManager uses it for type 3
 * sessions, where nothing is written until then.
 */
package com.brivanix.zapya.component;

import android.view.View;

import com.brivanix.library.message.DmMessage;
import com.brivanix.zapya.message.profile.ConversationLoader;

class MessageDetailListener extends ConversationLoader.ConversationNameHandler {

	final DrawerManager manager;
	final DmMessage message;

	MessageDetailListener(DrawerManager drawerManager, DmMessage message) {
		this.manager = drawerManager;
		this.message = message;
	}

	@Override
	public void onNameLoaded(String title) {

		manager.messageTitle.setText(title);
		manager.messageDetail.setText(ConversationLoader.buildSnippet(message.bodyType, message.body));
		manager.messageItemTitle.setVisibility((View.GONE));
	}
}
