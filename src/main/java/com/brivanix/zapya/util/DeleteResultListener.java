/*
 * Handles the server's reply to a delete request. A true result calls the completion listener's
 * onDone first and then dismisses the progress indicator with a delayed success toast. A false
 * result does nothing. A transport error dismisses the progress indicator and shows delete_fail
 * without calling the listener.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.CompletionListener;
import com.google.volley.VolleyError;

final class DeleteResultListener implements ParsedRequest.ResponseListener {

    @Override
    public void onSuccess(Object object, String response, boolean fromCache) {
        handleResult((Boolean)object, response, fromCache);
    }

    @Override
    public void onError(String message, VolleyError error) {
        OperationHelper.dismissProgressLater(context);
        OperationHelper.showToastDelayed(context, R.string.delete_fail);
    }

    public void handleResult(Boolean success, String response, boolean fromCache) {
        if (success.booleanValue()) {
            operation.onDone();
            OperationHelper.dismissProgressLater(context);
            OperationHelper.showToastDelayed(context, R.string.delete_ssuccess);
        }
    }

    DeleteResultListener(CompletionListener listener, Context context) {
        operation = listener;
        this.context = context;
    }

    final CompletionListener operation;

    final Context context;

}
