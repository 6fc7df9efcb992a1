/*
 * Fetches one page of new album chats from the server, and reads the newest stored message time
 * for a chat session from the local message provider. Both helpers are static and share no state.
 */
package com.brivanix.zapya.chat;

import android.database.Cursor;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;

import java.util.ArrayList;
import java.util.Locale;

public class ChatHelper {
    private static final String TAG = ChatHelper.class.getSimpleName();

	public static final int PAGING_TYPE_FIRST = 1;
	public static final int PAGING_TYPE_SECOND = 2;
	/**
	 * The placeholders are filled in order with the album id, the page size, the pt value and the
	 * paging type. The pt value is the caller's latestUniqueId.
	 */
	public static final String newChatsUrlFormat = "/v7/albums/%s/newchats?limit=%d&pt=%d&pagingType=%d";
	private static final int PAGE_SIZE = 30;

    public static void loadNewChats(String zapyaAlbumId,long latestUniqueId, int type,ParsedRequest.ResponseParser<ArrayList<DmMessage>> parser, ParsedRequest.ResponseListener<ArrayList<DmMessage>> listener) {
        // Example: album "a1", id 500 and type 2 give
        // /v7/albums/a1/newchats?limit=30&pt=500&pagingType=2.
        String url = String.format(Locale.getDefault(), newChatsUrlFormat,zapyaAlbumId,PAGE_SIZE,latestUniqueId, type);
        ParsedRequest<ArrayList<DmMessage>> parsedRequest = new ParsedRequest<>(0, url, parser, listener);
        parsedRequest.setShouldCache(true);
        // Results go to the given parser and listener, not to a return value.
        RequestManager.enqueue(TAG, parsedRequest);
    }

    public static long getLatestCreateAt(String authorId) {

		// Stays 0 when no row matches, when the cursor is null, or when the read throws.
		long createAt = 0;

		SessionKey sessionKey = new SessionKey(authorId + "", AccountManager.getUserId(), 1);
		StringBuffer buffer = new StringBuffer();

		buffer.append("unique_key").append("=").append(" ? ");
		buffer.append(" AND ").append("source").append(" = ").append(" ? ");

		String filter = buffer.toString();
		// LIMIT 1 is appended to the sort clause, so only the newest message with source "1" in
		// this session is read.
		Cursor pendingCursor = GlobalState.getContext().getContentResolver().query(MessageProvider.CONTENT_URI, null, filter, new String[] { MessageUtil.getUniqueKeyForSession(sessionKey), "1" }, "create_at"
				+ " DESC " + " LIMIT 1");

		try {
			if (pendingCursor != null && pendingCursor.moveToFirst()) {

				createAt = pendingCursor.getLong(pendingCursor.getColumnIndex("create_at"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally, so it is closed even when the read throws.
			if (pendingCursor != null) {
				pendingCursor.close();
			}
		}

        return createAt;

    }

}
