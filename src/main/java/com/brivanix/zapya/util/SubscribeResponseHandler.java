/*
 * Applies the reply to an album subscription change from OperationHelper.changeSubscription: it
 * records the new state in AlbumManager, gives feedback, notifies the listener and sends a report.
 * showDialog must match whether the dialog was shown, because it picks between a scheduled
 * dismissal with a toast 1200 ms later and an immediate toast.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Album;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.SubscribeListener;
import com.brivanix.zapya.component.ToastUtil;
import com.google.volley.VolleyError;

final class SubscribeResponseHandler implements ParsedRequest.ResponseListener {
    final Album album;
    final Context context;
    final SubscribeListener listener;
    final boolean showDialog;

    SubscribeResponseHandler(Album album, boolean flag, Context context,
                             SubscribeListener subscribeListener) {
        this.album = album;
        showDialog = flag;
        this.context = context;
        listener = subscribeListener;
    }

    @Override
    public void onSuccess(Object result, String url, boolean isSoftError) {
        // The result must be an Integer status for this cast.
        handleSubscribeResult((Integer) result, url, isSoftError);
    }

    /**
     * Status 1 marks the album subscribed and calls onSubscribed, 2 marks it unsubscribed and
     * calls onUnsubscribed, -1 gives only the failure feedback with no state change or listener
     * call, and any other status does nothing at all, leaving a shown dialog open.
     */
    public void handleSubscribeResult(Integer status, String url, boolean isSoftError) {
        if (status == 1) {
            AlbumManager.INSTANCE.setSubscribed(album.id, true);
            if (showDialog) {
                OperationHelper.dismissProgressLater(context);
                OperationHelper.showToastDelayed(context, R.string.subscribe_success);
            } else {
                ToastUtil.show(R.string.subscribe_success);
            }
            listener.onSubscribed();
            DataReportUtils.INSTANCE.reportIdentified(4, album.name,
                    String.valueOf(album.id));
        } else if (status == 2) {
            AlbumManager.INSTANCE.setSubscribed(album.id, false);
            if (showDialog) {
                OperationHelper.dismissProgressLater(context);
                OperationHelper.showToastDelayed(context, R.string.unsubscribe_success);
            } else {
                ToastUtil.show(R.string.unsubscribe_success);
            }
            listener.onUnsubscribed();
            DataReportUtils.INSTANCE.reportIdentified(5, album.name, String.valueOf(album.id));
        } else if (status == -1) {
            if (showDialog) {
                OperationHelper.dismissProgressLater(context);
                OperationHelper.showToastDelayed(context, R.string.operate_fail);
            } else {
                ToastUtil.show(R.string.operate_fail);
            }
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        // Request errors get the same feedback as status -1.
        if (showDialog) {
            OperationHelper.dismissProgressLater(context);
            OperationHelper.showToastDelayed(context, R.string.operate_fail);
        } else {
            ToastUtil.show(R.string.operate_fail);
        }
    }
}
