/*
 * Turns the reply to a praise request from OperationHelper.praise into a toast, a listener call,
 * the clearing of the video's pending flag and a transfer report.
 */
package com.brivanix.zapya.util;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.PraiseListener;
import com.brivanix.zapya.component.ToastUtil;
import com.google.volley.VolleyError;

final class PraiseResponseHandler implements ParsedRequest.ResponseListener {
    final PraiseListener listener;
    final Video video;

    PraiseResponseHandler(PraiseListener praiseListener, Video video) {
        listener = praiseListener;
        this.video = video;
    }

    @Override
    public void onSuccess(Object result, String url, boolean isSoftError) {
        // The result is cast to Integer, so a non-integer result throws here before pending is
        // cleared.
        handlePraiseResult((Integer) result, url, isSoftError);
    }

    /**
     * 1 means praised (`onPraised`), 3 means already praised (`onAlreadyPraised`), -1 means
     * failure. Any other status shows nothing. `pending` is cleared and the transfer is reported
     * for every status.
     */
    public void handlePraiseResult(Integer status, String url, boolean isSoftError) {
        if (status == 1) {
            // Toasts here show at once, unlike the delayed toasts of the subscription handlers,
            // since praising shows no progress dialog.
            ToastUtil.show(R.string.praise_success);
            listener.onPraised();
        } else if (status == 3) {
            ToastUtil.show(R.string.has_praised);
            listener.onAlreadyPraised();
        } else if (status == -1) {
            ToastUtil.show(R.string.praise_fail);
        }
        video.pending = false;
        DataReportUtils.INSTANCE.reportFileTransfer(8, -1, video.videoTitle, video.videoUrl, "",
                "", "");
    }

    @Override
    public void onError(String url, VolleyError error) {
        // A request error shows the failure toast and clears pending but calls no listener method
        // and sends no report.
        ToastUtil.show(R.string.praise_fail);
        video.pending = false;
    }
}
