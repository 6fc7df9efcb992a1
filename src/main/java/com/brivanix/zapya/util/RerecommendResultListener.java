/*
 * Reports the result of a re-recommend request as a toast. With notifyUser the progress indicator
 * is dismissed and OperationHelper shows the toast after a delay; without it ToastUtil shows the
 * toast at once. A transport error and a false result both produce the same rerecommend_fail
 * message.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.google.volley.VolleyError;

final class RerecommendResultListener implements ParsedRequest.ResponseListener {
    RerecommendResultListener(boolean notifyUser, Context context) {
        this.notifyUser = notifyUser;
        this.context = context;
    }

    @Override
    public void onSuccess(Object object, String response, boolean fromCache) {
        // The parsed object must be a Boolean; handleResult unboxes it, so null throws.
        handleResult((Boolean)object, response, fromCache);
    }

    @Override
    public void onError(String message, VolleyError error) {
        if (notifyUser) {
            OperationHelper.dismissProgressLater(context);
            OperationHelper.showToastDelayed(context, R.string.rerecommend_fail);
        } else {
            ToastUtil.showToast(R.string.rerecommend_fail);
        }
    }

    public void handleResult(Boolean success, String response, boolean fromCache) {
        if (success.booleanValue()) {
            if (notifyUser) {
                OperationHelper.dismissProgressLater(context);
                OperationHelper.showToastDelayed(context, R.string.rerecommend_success);
            } else {
                ToastUtil.showToast(R.string.rerecommend_success);
            }
        } else
        if (notifyUser) {
            OperationHelper.dismissProgressLater(context);
            OperationHelper.showToastDelayed(context, R.string.rerecommend_fail);
        } else {
            ToastUtil.showToast(R.string.rerecommend_fail);
        }
    }

    final boolean notifyUser;

    final Context context;
}
