/*
 * Enum singleton that builds the URLs and JSON bodies for the card endpoints, pairs each request
 * with a parser from this package, and enqueues it on RequestManager for asynchronous delivery to
 * the caller's listener. The three list requests go through UrlBuilder with one shared
 * CardListParser, while the write requests build ParsedRequest objects directly. Separately, it
 * holds an in-memory list of Videos that callers fill and read through setCards, setCard,
 * getCards, getCount and clear.
 */
package com.brivanix.library.account;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.library.net.request.ParsedRequest.ResponseParser;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.Video;

public enum CardManager {
	INSTANCE;
	private static final String TAG = CardManager.class.getSimpleName();

	private static final String SUBS_PATH = "/v7/cards/subs";
	private static final String HOTS_PATH = "/v7/cards/hots";
	private static final String ENSHRINES_PATH = "/v7/cards/enshrines";
	private static final String CARDS_PATH = "/v7/cards";
	private static final String CARDS_PATH_ALT = "/v7/cards";
	private static final String CARDS_PATH_FORMAT = "/v7/cards/%d";
	private static final String FAVOR_SUFFIX = "/favor";
	private static final String ENSHRINES_PATH_ALT = "/v7/cards/enshrines";
	private static final String CARDS_PATH_BATCH = "/v7/cards";
	private static final String EVENTS_BATCH_PATH = "/v7/events/batch";
	private static final String CARD_PATH_PREFIX = "/v7/cards/";

	/**
	 * Passed to UrlBuilder.requestWithCache only for first-page loads (offset 0). Later pages pass
	 * 0.
	 */
	private static final long TIMEOUT_MS = 10000;

	/**
	 * One CardListParser is shared by all three list requests. It keeps no per-request state
	 * beyond its reference to this manager.
	 */
	private ParsedRequest.ResponseParser<CardListResult> listener = new CardListParser(
			this);


	/**
	 * The enum creates INSTANCE once, so cards is allocated once and then reused by setCards and
	 * clear.
	 */
	private CardManager() {
		cards = new ArrayList<Video>();
	}

	public void getSubscribedCards(int offset, int count,
			ParsedRequest.ResponseListener<CardListResult> responseListener,
			boolean cache) {
		String url = UrlBuilder.buildUrl(SUBS_PATH, offset, count, null);
		DebugLog.debug(TAG,url);
		// For example, offset 0 passes 10000 and offset 20 passes 0 to requestWithCache.
		UrlBuilder.requestWithCache(url, responseListener,
				offset == 0 ? TIMEOUT_MS : 0, listener, cache);
	}

	public void getHotCards(String zapyaId, int offset, int count,
			ParsedRequest.ResponseListener<CardListResult> responseListener,
			boolean cache) {
		String url = UrlBuilder.buildUrl(HOTS_PATH, offset, count, zapyaId);
		// zapyaId is added as a query parameter only when GlobalState reports not ready and the id
		// is non-empty. It is joined with "&" after the URL returned by buildUrl.
		if (!GlobalState.isReady() && !TextUtils.isEmpty(zapyaId)) {
			url += "&zapyaId=" + zapyaId;
		}
		DebugLog.debug(TAG,url);
		UrlBuilder.requestWithCache(url, responseListener,
				offset == 0 ? TIMEOUT_MS : 0, listener, cache);
	}

	public void getEnshrinedCards(int offset, int count,
			ParsedRequest.ResponseListener<CardListResult> responseListener,
			boolean cache) {
		String url = UrlBuilder.buildUrl(ENSHRINES_PATH, offset, count, null);
		DebugLog.debug(TAG,url);
		UrlBuilder.requestWithCache(url, responseListener,
				offset == 0 ? TIMEOUT_MS : 0, listener, cache);
	}

	public void favorCard(long cid,
			ParsedRequest.ResponseListener<Integer> responseListener) {
		// FavorResultParser turns the reply status into an Integer for responseListener.
		ResponseParser parser = new FavorResultParser(this);
		ParsedRequest r = new ParsedRequest<Integer>(1, CARDS_PATH
				+ "/" + cid + FAVOR_SUFFIX, parser, responseListener);
		JSONObject body = new JSONObject();
		try {
			// The body is only a placeholder object, {"dummy":0}. The path names the card, so cid
			// 42 gives /v7/cards/42/favor.
			body.put("dummy", 0);
		} catch (JSONException e) {
		}
		r.setBody(body.toString());
		RequestManager.enqueue(null, r);
	}

	public void setEnshrined(List<Long> cids, boolean status,
			ResponseListener<Boolean> listener) {

		// status true is sent as a=1 and false as a=0.
		final int enshrined = status ? 1 : 0;
		JSONObject body = new JSONObject();
		JSONArray cidsArray = new JSONArray();
		for (int i = 0; i < cids.size(); i++) {
			try {
				// Each id is sent as a string, so [7, 9] becomes ["7","9"].
				cidsArray.put(i, cids.get(i).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			body.put("cids", cidsArray);
			body.put("a", enshrined);
		} catch (JSONException e1) {
		}
		ParsedRequest<Boolean> r = new ParsedRequest<Boolean>(2,
				ENSHRINES_PATH_ALT, ParsedRequest.BOOLEAN_PARSER, listener);
		r.setBody(body.toString());
		RequestManager.enqueue(null, r);

	}

	public void deleteCards(List<Long> cids, ResponseListener<Boolean> listener) {
		// EnshrineResultParser reports success only for status 200.
		ResponseParser parser = new EnshrineResultParser(this);
		// Ids go in the query string as repeated cids parameters: [3, 8] gives
		// /v7/cards?cids=3&cids=8. An empty list leaves the bare /v7/cards path.
		StringBuffer cidsArray = new StringBuffer();
		for (int i = 0; i < cids.size(); i++) {
			if (i == 0) {
				cidsArray.append("?cids=" + cids.get(i));
			} else {
				cidsArray.append("&cids=" + cids.get(i));
			}
		}
		String url = CARDS_PATH + cidsArray;
		ParsedRequest<Boolean> r = new ParsedRequest<Boolean>(3,
				url, parser, listener);
		RequestManager.enqueue(null, r);
	}

	@SuppressLint("DefaultLocale")
	public void updateCardInfo(long cid, ResponseListener<Boolean> listener) {
		ResponseParser parser = new CardUpdateParser(this);
		// For example, cid 15 formats to /v7/cards/15. The DefaultLocale lint warning is
		// suppressed for this call.
		String url = String.format(CARDS_PATH_FORMAT, cid);
		JSONObject body = new JSONObject();
		try {
			// th and rs are sent as empty strings and pn as 1 for every card. CardUpdateParser
			// treats only status 200 as success.
			body.put("th", "");
			body.put("rs", "");
			body.put("pn", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParsedRequest<Boolean> r = new ParsedRequest<Boolean>(2, url,
				parser, listener);
		r.setBody(body.toString());
		RequestManager.enqueue(null, r);
	}

	public void createCard(int contentType, String title, String thumbnailUri,
			String reason, String category,
			ResponseListener<Boolean> listener) {
		// CardCreateParser succeeds only on 201. With org.json, putting a null value removes that
		// key rather than failing, so a null title or reason is simply absent from the body.
		ResponseParser parser = new CardCreateParser(this);
		JSONObject body = new JSONObject();
		try {
			body.put("ct", contentType);
			body.put("title", title);
			body.put("url", thumbnailUri);
			body.put("rs", reason);
			body.put("ch", category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParsedRequest<Boolean> r = new ParsedRequest<Boolean>(1,
				CARDS_PATH_ALT, parser, listener);
		r.setBody(body.toString());
		RequestManager.enqueue(null, r);
	}

	public void sendEvent(String eventType, String info,
			ResponseListener<Boolean> listener) {
		ResponseParser parser = new EventBatchParser(this);
		JSONObject body = new JSONObject();
		try {
			// The body carries the user id from AccountManager, a fixed pId of "11", the event
			// type, the current time in milliseconds and the info string. Success means status
			// 201.
			body.put("zapyaId", AccountManager.getUserId());
			body.put("pId", "11");
			body.put("v", eventType);
			body.put("now", System.currentTimeMillis());
			body.put("data", info);
			DebugLog.debug("devtrace", "sentData"+body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParsedRequest<Boolean> r = new ParsedRequest<Boolean>(1,
				EVENTS_BATCH_PATH, parser, listener);
		r.setBody(body.toString());
		RequestManager.enqueue(null, r);
	}

	public void queryCards(List<String> vids, List<String> rids,
			ResponseListener<Boolean> listener) {
		// CardBatchParser reports success only for status 201.
		ResponseParser parser = new CardBatchParser(this);
		JSONObject body = new JSONObject();
		try {
			body.put("ct", 2);
			// Ids are joined with commas, so ["a","b"] gives "a,b". An empty list leaves its key
			// out of the body.
			if (vids.size() > 0) {
				StringBuffer videoIdArray = new StringBuffer();
				for (int i = 0; i < vids.size(); i++) {
					videoIdArray.append(vids.get(i));
					if (i != vids.size() - 1) {
						videoIdArray.append(",");
					}
				}
				body.put("vids", videoIdArray);
			}
			if (rids.size() > 0) {
				StringBuffer reasonIdArray = new StringBuffer();
				for (int i = 0; i < rids.size(); i++) {
					reasonIdArray.append(rids.get(i));
					if (i != rids.size() - 1) {
						reasonIdArray.append(",");
					}
				}
				// rids are sent under the key aids.
				body.put("aids", reasonIdArray);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ParsedRequest<Boolean> r = new ParsedRequest<Boolean>(1,
				CARDS_PATH_BATCH, parser, listener);
		r.setBody(body.toString());
		RequestManager.enqueue(null, r);
	}

	/**
	 * hasData becomes false only on a 204 reply. Otherwise count mirrors items.size() after
	 * parsing.
	 */
	public static class CardListResult {
		public List<Video> items;
		public int count = 0;
		public boolean hasData = true;

		public CardListResult() {
			items = new ArrayList<Video>();
		}

	}

	/**
	 * Copies the elements into the existing internal list, so later adds or removals on the
	 * argument do not affect cards.
	 */
	public void setCards(List<Video> list) {
		cards.clear();
		cards.addAll(list);
	}

	/**
	 * Replaces an existing slot, so position must lie in 0..getCount()-1, or List.set throws.
	 */
	public void setCard(int position, Video item) {
		cards.set(position, item);
	}

	/**
	 * Returns the live internal list, not a copy, so edits by callers change the manager's state.
	 */
	public List<Video> getCards() {
		return cards;
	}

	/* CARDS SET */
	private List<Video> cards;

	public int getCount() {
		return cards.size();
	}

	public void clear() {
		cards.clear();
	}

}
