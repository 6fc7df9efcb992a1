/*
 * Builds the request for one page of an album's cards and enqueues it on RequestManager, with an
 * ObjectListParser turning the reply into Video objects. One lazily created instance serves all
 * callers. Only the first page (offset 0) gets cache settings, so it can be served from cache;
 * later pages use the request defaults.
 */
package com.brivanix.library.account;

import android.text.TextUtils;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.Video;

import java.util.List;
import java.util.Locale;

public class AlbumCardApi {
    private static AlbumCardApi instance;
    public static final String CARDS_PATH_FORMAT = "/v7/albums/%s/cards?offset=%d&limit=%d";
    public static final String TAG = AlbumCardApi.class.getSimpleName();

    public static synchronized AlbumCardApi getInstance() {
        if (instance == null) {
            instance = new AlbumCardApi();
        }
        return instance;
    }

    public void getAlbumCards(long albumCode, int off, int limit, ParsedRequest.ResponseListener<List<Video>> listener) {
        String path = String.format(Locale.getDefault(), CARDS_PATH_FORMAT, String.valueOf(albumCode), Integer.valueOf(off), Integer.valueOf(limit));
        // The account id is appended only when GlobalState is not ready and AccountManager has a
        // non-empty user id. For example, albumCode 42, off 0 and limit 20 give
        // "/v7/albums/42/cards?offset=0&limit=20" before that suffix.
        if (!(GlobalState.isReady() || TextUtils.isEmpty(AccountManager.getUserId()))) {
            path = path + "&zapyaId=" + AccountManager.getUserId();
        }
        ParsedRequest<List<Video>> request = new ParsedRequest(0, path, new ObjectListParser(this), listener);
        if (off == 0) {
            request.setForceRefresh(false);
            request.setMaxCacheAge(2592000000L);
            request.setCacheTime(10000L);
            request.setExpire(false);
        }
        RequestManager.enqueue(null, request);
    }
}
