/*
 * Handles the server reply to a channel subscription change started by
 * OperationHelper.changeChannelSubscription, turning the integer status into a listener call, a
 * scheduled dismissal of the shared progress dialog and a queued result toast.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ResultListener;
import com.google.volley.VolleyError;

final class ChannelSubscribeResponseHandler implements ParsedRequest.ResponseListener {
    final ResultListener listener;
    final Context context;

    ChannelSubscribeResponseHandler(ResultListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSuccess(Object result, String url, boolean isSoftError) {
        // The parsed result is cast to Integer, so the request must yield an integer status.
        handleChannelSubscribeResult((Integer) result, url, isSoftError);
    }

    public void handleChannelSubscribeResult(Integer status, String url, boolean isSoftError) {
        // Status 2 calls onFailure and queues the unsubscribe message, 1 calls onSuccess and
        // queues the subscribe message, -1 queues only the failure message, and any other status
        // schedules nothing, so the progress dialog stays open.
        if (status == 2) {
            listener.onFailure();
            OperationHelper.dismissProgressLater(context);
            OperationHelper.showToastDelayed(context, R.string.unsubscribe_success);
        } else if (status == 1) {
            listener.onSuccess();
            OperationHelper.dismissProgressLater(context);
            OperationHelper.showToastDelayed(context, R.string.subscribe_success);
        } else if (status == -1) {
            OperationHelper.dismissProgressLater(context);
            OperationHelper.showToastDelayed(context, R.string.operate_fail);
        }
    }

    /**
     * @see com.brivanix.library.net.request.ParsedRequest.ResponseListener#onError(java.lang.String,
     *      com.google.volley.VolleyError)
     */
    @Override
    public void onError(String url, VolleyError error) {
        OperationHelper.dismissProgressLater(context);
        OperationHelper.showToastDelayed(context, R.string.operate_fail);
    }
}
