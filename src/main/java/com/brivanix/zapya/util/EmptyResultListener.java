/*
 * Response listener that ignores both outcomes. Success only unboxes the result, so a null or
 * non-Boolean object still throws, and errors are dropped silently.
 */
package com.brivanix.zapya.util;

import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.VolleyError;

final class EmptyResultListener implements ParsedRequest.ResponseListener {
    EmptyResultListener() {
    }
    @Override
    public void onSuccess(Object object, String response, boolean fromCache) {
        handleResult((Boolean)object, response, fromCache);
    }
    @Override
    public void onError(String message, VolleyError error) {
    }

    public void handleResult(Boolean success, String response, boolean fromCache) {
        success.booleanValue();
    }
}
