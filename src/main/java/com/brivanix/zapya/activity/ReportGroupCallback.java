/*
 * Response listener for a group report request: success shows a success toast, an error is logged
 * with the request tag and shown as a failure toast, and in both cases the report activity
 * finishes.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.google.volley.VolleyError;

class ReportGroupCallback implements ParsedRequest.ResponseListener {
    final ReportGroupActivity activity;
    ReportGroupCallback(ReportGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data, String tag, boolean cached) {
        // The parsed data is cast to String, though handleResult uses none of its arguments.
        handleResult((String) data, tag, cached);
    }

    public void handleResult(String data, String tag, boolean cached) {
        ToastUtil.show(R.string.chat_report_group_report_success);
        this.activity.finish();
    }

    @Override
    public void onError(String tag, VolleyError error) {
        DebugLog.error(ReportGroupActivity.TAG, "Report Error:" + tag + "\n" + error.getMessage());
        ToastUtil.show(R.string.chat_report_group_report_fail);
        this.activity.finish();
    }
}
