/*
 * Holds the album features as a single enum instance: it builds album URLs and hands them to the
 * request layer, and it keeps per-user subscription flags in SharedPreferences. loadPopularAlbums
 * and loadAlbum go through UrlBuilder.requestWithCache with AlbumPageParser or AlbumParser, while
 * getAlbum fetches and parses in the calling thread. removeChatMessage sends a DELETE that
 * ChatMessageDeleteParser turns into a Boolean. loadSubscribedAlbums fetches the id list, and
 * SubscribedAlbumsParser writes it back through saveSubscribedAlbums. Each flag key joins the
 * prefix, the current AccountManager user id and the album id, so flags are read and written per
 * user id.
 */
package com.brivanix.library.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.Album;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public enum AlbumManager {
	INSTANCE;
	static final String TAG = AlbumManager.class
			.getSimpleName();
	private static final String POPULAR_ALBUMS_PATH = "/v7/albums/popular";
	private static final String ALBUM_PATH_FORMAT = "/v7/albums/%s";
	private static final String ALBUM_CHAT_PATH_FORMAT = "/v7/albumchat/%s";
	/**
	 * Ten seconds in milliseconds, applied only to the first page of popular albums.
	 */
	private static final long CACHE_TIMEOUT_MS = 10 * 1000;
	/**
	 * One parser instance, shared by every popular-albums request.
	 */
	private ParsedRequest.ResponseParser<AlbumPage> albumPageParser = new AlbumPageParser(this);

	private static final String USER_ALBUMS_PATH_FORMAT = "/v7/users/%s/albums";

	/**
	 * Defaults describe a page that has data but no albums yet; AlbumPageParser sets hasData to
	 * false on an HTTP 204.
	 */
	public static class AlbumPage {
		public int count = 0;
		public boolean hasData = true;
		public List<Album> albums = new ArrayList<Album>();
	}

	private static final String PREFS_NAME = "subscribedAlbumsPref";
	private static final String SUBSCRIBED_KEY_PREFIX = "subscribed_albums_";

	/**
	 * Called by SubscribedAlbumsParser. clear() wipes the whole preferences file, including flags
	 * stored under other user ids, before writing true for each id. A null list leaves the file
	 * untouched, and an empty list empties it. For example, user "42" and album 7 give the key
	 * "subscribed_albums_42_7".
	 */
	void saveSubscribedAlbums(List<Long> albums) {
		if (albums != null) {
			SharedPreferences sp = GlobalState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.clear();
			for (Long alumbId : albums) {
				editor.putBoolean(SUBSCRIBED_KEY_PREFIX + AccountManager.getUserId() + "_" + alumbId, true);
			}
			editor.commit();
		}
	}

	public void loadPopularAlbums(String albumId, int offset, int limit,
			ParsedRequest.ResponseListener<AlbumPage> listener, boolean forceRefresh) {

		String url = UrlBuilder.buildUrl(POPULAR_ALBUMS_PATH, offset, limit, albumId);

		// When GlobalState is not ready, the album id is also sent as zapyaId, joined with "&" to
		// the URL returned by buildUrl.
		if (!GlobalState.isReady() && !TextUtils.isEmpty(albumId)) {
			url = url + "&zapyaId=" + albumId;
		}
		// Offset 0 gets the 10 000 ms cache, and any later page gets 0.
		UrlBuilder.requestWithCache(url, listener, offset == 0 ? CACHE_TIMEOUT_MS : 0, albumPageParser, forceRefresh);
	}

	public void loadAlbum(String albumId, final ParsedRequest.ResponseListener<Album> listener) {
		String url = String.format(ALBUM_PATH_FORMAT, albumId);
		// The formatted path has no query yet, so uid is joined with "?".
		if (!GlobalState.isReady() && !TextUtils.isEmpty(AccountManager.getUserId())) {
			url = url + "?uid=" + AccountManager.getUserId();
		}
		// A new AlbumParser is made per call, with no cache time and no forced refresh.
		UrlBuilder.requestWithCache(url, listener, 0, new AlbumParser(this), false);

	}

	/**
	 * Builds the same URL as loadAlbum but waits on RequestManager.executeSync. It returns null
	 * for an empty body, and a malformed body throws out of the method. A missing "data" object is
	 * passed to Album as null.
	 */
	public Album getAlbum(String albumId) throws Exception {
		String url = String.format(ALBUM_PATH_FORMAT, albumId);
		if (!GlobalState.isReady() && !TextUtils.isEmpty(AccountManager.getUserId())) {
			url = url + "?uid=" + AccountManager.getUserId();
		}
		// method 0: GET
		BaseUrlStringRequest request = new BaseUrlStringRequest(0, url);
		Response<String> response = RequestManager.executeSync(request);

		Album album = null;
		if (!TextUtils.isEmpty(response.result)) {
			JSONObject data = new JSONObject(response.result);
			album = new Album(data.optJSONObject("data"));
		}
		return album;
	}

	public void removeChatMessage(Object tag, DmMessage msg, ParsedRequest.ResponseListener<Boolean> listener) {
		// A null message does nothing, and the listener is never called.
		if (msg != null) {

			String path = String.format(ALBUM_CHAT_PATH_FORMAT, AccountManager.getUserId());
			SessionKey sessionKey = MessageUtil.parseSessionKey(msg.uniqueKey);
			// Only session type 1 may be removed; any other type reports an error to the listener
			// at once, and no request is sent.
			if (sessionKey.type != 1) {
				listener.onError(path, new VolleyError("Cannot remove message of type " + sessionKey.type));
				return;
			}
			// The session id and the message creation time select the message to delete.
			String query = "?sid=" + sessionKey.session + "&c@=" + msg.getCreateTime();

			ParsedRequest.ResponseParser<Boolean> parser = new ChatMessageDeleteParser(this);
			// method 3: DELETE
			ParsedRequest<Boolean> request = new ParsedRequest<Boolean>(3, path + query, parser, listener);
			// The caller's tag is passed to enqueue with the request.
			RequestManager.enqueue(tag, request);
		}

	}

	/**
	 * Writes one flag with a synchronous commit and leaves all other keys in place.
	 */
	public void setSubscribed(long id, boolean value) {
		SharedPreferences sp = GlobalState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(SUBSCRIBED_KEY_PREFIX + AccountManager.getUserId() + "_" + id, value);
		editor.commit();
	}

	/**
	 * Returns false when no key exists, for example for an album saved under a different user id.
	 */
	public boolean isSubscribed(long id) {
		SharedPreferences sp = GlobalState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(SUBSCRIBED_KEY_PREFIX + AccountManager.getUserId() + "_" + id, false);
	}

	/**
	 * There is no listener and no tag, so the fetched list takes effect only through the parser's
	 * call to saveSubscribedAlbums.
	 */
	public void loadSubscribedAlbums() {
		String url = String.format(USER_ALBUMS_PATH_FORMAT, AccountManager.getUserId());

		ParsedRequest.ResponseParser<List<Long>> parser = new SubscribedAlbumsParser(this);
		ParsedRequest<List<Long>> request = new ParsedRequest<List<Long>>(0, url,
				parser, null);
		RequestManager.enqueue(null, request);
	}

}
