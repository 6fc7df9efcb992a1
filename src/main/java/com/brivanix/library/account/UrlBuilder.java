/*
 * Helpers for list requests. buildUrl puts an id into a path template and appends paging
 * parameters. requestWithCache enqueues a ParsedRequest that gets cache settings only when a
 * non-zero cache time is given.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;

public class UrlBuilder {
    public static String buildUrl(String path, int offset, int limit, String id) {
        boolean hasAppend = false;
        StringBuffer buffer = new StringBuffer();
        if (id != null) {
            buffer.append(String.format(path, new Object[]{id}));
        } else {
            buffer.append(path);
        }
        // The "?" test checks the raw template, and a "?" at index 0 does not count. Offset and
        // limit are added only when positive: ("/v7/users/%s/fans", 0, 20, "u1") gives
        // "/v7/users/u1/fans?limit=20", and offset 10 gives "?offset=10&limit=20".
        if (path.indexOf("?") > 0) {
            hasAppend = true;
        }
        if (offset > 0) {
            if (hasAppend) {
                buffer.append("&");
            } else {
                buffer.append("?");
            }
            buffer.append("offset").append("=").append(offset);
            hasAppend = true;
        }
        if (limit > 0) {
            if (hasAppend) {
                buffer.append("&");
            } else {
                buffer.append("?");
            }
            buffer.append("limit").append("=").append(limit);
        }
        return buffer.toString();
    }

    public static <T> void requestWithCache(String path, ParsedRequest.ResponseListener<T> listener, long cacheSec, ParsedRequest.ResponseParser<T> p, boolean setexp) {
        ParsedRequest<T> request = new ParsedRequest(0, path, p, listener);
        // With cacheSec 0 the request keeps its defaults. Otherwise it may come from cache, with
        // cacheSec passed to setCacheTime and setexp to setExpire.
        if (cacheSec != 0) {
            request.setForceRefresh(false);
            request.setMaxCacheAge(2592000000L);
            request.setCacheTime(cacheSec);
            request.setExpire(setexp);
        }
        RequestManager.enqueue(null, request);
    }
}
