/*
 * Handles the server's reply to a request that collects or un-collects a video. A success shows a
 * toast, calls the CollectListener and reports a transfer event with the video's title and URL; a
 * failure or an error shows a fail toast. `notify` chooses the OperationHelper path, which
 * dismisses a progress indicator and shows a delayed toast, over an immediate ToastUtil toast.
 * `runNow` chooses whether the listener is called at once or 1200 ms later through
 * CollectDelayRunnable or DiscollectDelayRunnable, which read `actionListener` back from this
 * object.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.os.Handler;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.CollectListener;
import com.brivanix.zapya.component.ToastUtil;
import com.google.volley.VolleyError;

final class CollectResultListener implements ParsedRequest.ResponseListener {
    CollectResultListener(boolean notify, Context context, boolean collect, boolean runNow, CollectListener actionListener, Video video) {
        this.notify = notify;
        this.context = context;
        this.collect = collect;
        this.runNow = runNow;
        this.actionListener = actionListener;
        this.item = video;
    }

    @Override
    public void onSuccess(Object object, String response, boolean fromCache) {
        // The parsed object must be a Boolean: any other type fails the cast here, and null fails
        // when handleResult unboxes it.
        handleResult((Boolean)object, response, fromCache);
    }

    @Override
    public void onError(String message, VolleyError error) {
        // A transport error never reaches actionListener and shows the generic operate_fail text,
        // not the collect- or un-collect-specific fail text that handleResult uses.
        if (this.notify) {
            OperationHelper.dismissProgressLater(this.context);
            OperationHelper.showToastDelayed(this.context, R.string.operate_fail);
            return;
        } else {
            ToastUtil.showToast(R.string.operate_fail);
            return;
        }
    }

    public void handleResult(Boolean success, String response, boolean fromCache) {
        // The progress indicator is dismissed before branching, so with notify it closes for true
        // and false results alike.
        if (notify) {
            OperationHelper.dismissProgressLater(context);
        }
        if (success.booleanValue()) {
            if (collect) {
                // A success toast is shown only when runNow is true; a deferred call is silent.
                // For example, notify=true with runNow=false dismisses the progress, shows no
                // toast and calls onCollected 1200 ms later.
                if (notify && runNow)
                    OperationHelper.showToastDelayed(context, R.string.collect_success);
                else
                if (!notify && runNow)
                    ToastUtil.showToast(R.string.collect_success);
                // `new Handler()` binds to the calling thread's Looper, so this branch must run on
                // a thread that has one, as a response callback on the main thread does.
                if (runNow)
                    actionListener.onCollected();
                else
                    (new Handler()).postDelayed(new CollectDelayRunnable(this), 1200L);
                // The report is sent at once, even when the listener call is deferred; collect
                // reports with 7, and un-collect reports with 9 further down.
                DataReportUtils.INSTANCE.reportFileTransfer(7, -1, item.videoTitle, item.videoUrl, "", "", "");
            } else {
                if (notify && runNow)
                    OperationHelper.showToastDelayed(context, R.string.discollect_success);
                else
                if (!notify && runNow)
                    ToastUtil.showToast(R.string.discollect_success);
                if (runNow)
                    actionListener.onUncollected();
                else
                    (new Handler()).postDelayed(new DiscollectDelayRunnable(this), 1200L);
                DataReportUtils.INSTANCE.reportFileTransfer(9, -1, item.videoTitle, item.videoUrl, "", "", "");
            }
        } else
        if (collect) {
            if (notify) {
                OperationHelper.showToastDelayed(context, R.string.collect_fail);
            } else {
                ToastUtil.showToast(R.string.collect_fail);
            }
        } else
        if (notify) {
            OperationHelper.showToastDelayed(context, R.string.discollect_fail);
        } else {
            ToastUtil.showToast(R.string.discollect_fail);
        }
    }

    final boolean notify;

    final Context context;

    final boolean collect;

    final boolean runNow;

    final CollectListener actionListener;

    final Video item;
}
