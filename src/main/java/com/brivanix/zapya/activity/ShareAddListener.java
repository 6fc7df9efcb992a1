package com.brivanix.zapya.activity;

import android.content.Intent;
import android.view.View;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.google.volley.VolleyError;

/**
 * The answer to posting the share: with an id above 0 the screen closes and asks the list to
 * refresh; otherwise the form can be committed again.
 */
class ShareAddListener implements ParsedRequest.ResponseListener<Long> {
    final EditShareItemActivity activity;

    ShareAddListener(EditShareItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Long id, String url, boolean isSoftError) {
        activity.progressBar.setVisibility(View.GONE);
        if (id != null && id > 0L) {
            activity.addToast(R.string.toast_recm_succ);
            Intent data = new Intent();
            data.putExtra("id", id.longValue());
            activity.setResult(EditShareItemActivity.RESULT_REFRESH, data);
            activity.finish();
        } else {
            failed();
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        activity.progressBar.setVisibility(View.GONE);
        failed();
    }

    private void failed() {
        activity.addToast(R.string.toast_recm_fail);
        activity.sure.setEnabled(true);
        activity.sure.setClickable(true);
    }
}
