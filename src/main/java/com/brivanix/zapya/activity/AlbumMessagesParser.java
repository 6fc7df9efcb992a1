/*
 * Parses a chat response body into DmMessage objects for the album screen. It walks the data array
 * from last to first and keeps only type-0 entries whose body is non-empty once line breaks are
 * removed. It skips the current user's own messages. Each kept message is queued in lastestMsgs,
 * raises lastestDate to its create time and is added to the returned list.
 */
package com.brivanix.zapya.activity;

import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.net.request.ParsedRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AlbumMessagesParser implements ParsedRequest.ResponseParser{

	final AlbumDetailActivity activity;
	AlbumMessagesParser(AlbumDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public Object parse(String str, com.android.volley.NetworkResponse response, String key) {
		
		return parseMessages(str, response, key);
	}
	public ArrayList<DmMessage> parseMessages(String str, com.android.volley.NetworkResponse response, String key) {
		JSONObject root;
		// This stays null if the body is not valid JSON, so callers then get null rather than an
		// empty list. A later failure returns the messages gathered so far.
		ArrayList<DmMessage> messages = null;
		try {
			root = new JSONObject(str);
			messages = new ArrayList<DmMessage>();
			JSONArray data = root.getJSONArray("data");
			// Walking backwards means the queue and the list receive the response's entries in
			// reverse order.
			for(int i = data.length()-1; i >= 0; i--) {
				JSONObject json = data.getJSONObject(i);
				int type = json.optInt("t");
				switch(type) {
				case 0:
					String body = json.optString("m");
					if (!TextUtils.isEmpty(body)) {
						// Removes every CR and LF from the body. A body made only of line breaks
						// becomes empty and is dropped by the next check.
						body = body.replaceAll("\r\n|\r|\n|\n\r", "");
					}
					if (!TextUtils.isEmpty(body)) {
						DmMessage message = new DmMessage(json.optString("id"), json.optString("pa"), 1, type, body, 
								json.optString("zid"), null, 3, 0, json.optLong("c@"));
						//don't notify ourself's message.
						if (!message.sender.equals(AccountManager.getUserId())) {
							
							activity.lastestMsgs.put(message);
							// lastestDate only moves forward, so the next AlbumLatestDateLoader
							// run asks for chats after the newest one seen.
							if (activity.lastestDate < message.getCreateTime()) {
								activity.lastestDate = message.getCreateTime();
							}
							messages.add(message);
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		return messages;
	}
}
