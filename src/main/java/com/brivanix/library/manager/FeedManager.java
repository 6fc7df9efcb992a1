package com.brivanix.library.manager;

import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmFeed;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feeds of the social pages: the square, the feeds of followed users, one user's feeds, the
 * feeds like a given one and the hot feeds of a day, each a page of FeedData; and posting and
 * loading a single feed.
 */
public class FeedManager {
    private static final String FEEDS_PATH = "/v7/feeds";
    private static final String SQUARE_PATH = "/v7/feeds/square";
    private static final String HOT_PATH = "/v7/feeds/hot";
    private static final String USER_FEEDS_PATH_FORMAT = "/v7/users/%s/feeds";
    private static final String ATTENTION_PATH_FORMAT = "/v7/users/%s/feeds/attention";
    private static final String SAME_PATH_FORMAT = "/v7/feeds/%d/same";

    /**
     * One page of feeds: whether more follow, and for the "same" feeds the mark to send with the
     * next page.
     */
    public static class FeedData {
        public List<DmFeed> list = new ArrayList<DmFeed>();
        public boolean hasMore;
        public String mac;
    }

    private static FeedManager instance;

    public static synchronized FeedManager getInstance() {
        if (instance == null) {
            instance = new FeedManager();
        }
        return instance;
    }

    private FeedManager() {
    }

    private static final ParsedRequest.ResponseParser<FeedData> FEED_DATA_PARSER = new ParsedRequest.ResponseParser<FeedData>() {
        /**
         * Reads {"data":[feed, ...], "more":bool, "mac":text}; a broken body gives an empty page.
         */
        @Override
        public FeedData parse(String response, NetworkResponse networkResponse, String url) {
            FeedData data = new FeedData();
            if (TextUtils.isEmpty(response)) {
                return data;
            }
            try {
                JSONObject json = new JSONObject(response);
                JSONArray array = json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    data.list.add(new DmFeed(array.getJSONObject(i)));
                }
                data.hasMore = json.optBoolean("more");
                data.mac = json.optString("mac", null);
            } catch (JSONException e) {
            }
            return data;
        }
    };

    /**
     * Sends a page request; refresh skips the cached answer.
     */
    private void loadPage(String path, ParsedRequest.ResponseListener<FeedData> listener, boolean refresh) {
        ParsedRequest<FeedData> request = new ParsedRequest<FeedData>(0, path, FEED_DATA_PARSER, listener);
        request.setForceRefresh(refresh);
        RequestManager.enqueue(null, request);
    }

    private static String page(int offset, int limit) {
        return "?offset=" + offset + "&limit=" + limit;
    }

    public void getSquareFeeds(int offset, int limit, ParsedRequest.ResponseListener<FeedData> listener,
            boolean refresh) {
        loadPage(SQUARE_PATH + page(offset, limit), listener, refresh);
    }

    /**
     * The feeds of the users the signed-in user follows.
     */
    public void getAttention(int offset, int limit, ParsedRequest.ResponseListener<FeedData> listener,
            boolean refresh) {
        loadPage(String.format(ATTENTION_PATH_FORMAT, AccountManager.getUserId()) + page(offset, limit),
                listener, refresh);
    }

    public void getUserFeeds(String userId, int offset, int limit,
            ParsedRequest.ResponseListener<FeedData> listener, boolean refresh) {
        loadPage(String.format(USER_FEEDS_PATH_FORMAT, userId) + page(offset, limit), listener, refresh);
    }

    /**
     * The hot feeds of one day, dayOffset days from today (0 today, -1 yesterday).
     */
    public void getHotFeeds(int dayOffset, ParsedRequest.ResponseListener<FeedData> listener, boolean refresh) {
        loadPage(HOT_PATH + "?day=" + dayOffset, listener, refresh);
    }

    /**
     * The feeds of the same video as feedId; mac is the mark the previous page returned.
     */
    public void getSameFeeds(long feedId, int offset, int limit, ParsedRequest.ResponseListener<FeedData> listener,
            String mac) {
        String path = String.format(SAME_PATH_FORMAT, feedId) + page(offset, limit);
        if (!TextUtils.isEmpty(mac)) {
            path += "&mac=" + mac;
        }
        loadPage(path, listener, true);
    }

    public void loadSameFeeds(long feedId, int offset, int limit, ParsedRequest.ResponseListener<FeedData> listener,
            String mac) {
        getSameFeeds(feedId, offset, limit, listener, mac);
    }

    /**
     * Loads one feed; the listener gets it as a DmFeed.
     */
    public void loadFeed(long feedId, ParsedRequest.ResponseListener<DmFeed> listener) {
        ParsedRequest.ResponseParser<DmFeed> parser = new ParsedRequest.ResponseParser<DmFeed>() {
            @Override
            public DmFeed parse(String response, NetworkResponse networkResponse, String url) {
                try {
                    return new DmFeed(new JSONObject(response));
                } catch (JSONException e) {
                    return null;
                }
            }
        };
        RequestManager.enqueue(null, new ParsedRequest<DmFeed>(0, FEEDS_PATH + "/" + feedId, parser, listener));
    }

    /**
     * Posts the feed; the listener gets the id the server gave it.
     */
    public void addFeed(DmFeed feed, ParsedRequest.ResponseListener<Long> listener) {
        ParsedRequest.ResponseParser<Long> parser = new ParsedRequest.ResponseParser<Long>() {
            @Override
            public Long parse(String response, NetworkResponse networkResponse, String url) {
                try {
                    return new JSONObject(response).optLong("_id");
                } catch (JSONException e) {
                    return 0L;
                }
            }
        };
        ParsedRequest<Long> request = new ParsedRequest<Long>(1, FEEDS_PATH, parser, listener);
        request.setBody(String.valueOf(feed));
        RequestManager.enqueue(null, request);
    }
}
