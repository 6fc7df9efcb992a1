package com.brivanix.zapya.fragment;

import android.widget.Toast;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.google.volley.VolleyError;

/**
 * The answer to posting the cloud video: an id above 0 means it is shared, and the form empties.
 */
class ShareCallback implements ParsedRequest.ResponseListener<Long> {
    final AddCloudVideoFragment fragment;

    ShareCallback(AddCloudVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Long id, String url, boolean isSoftError) {
        dismissProgress();
        if (id != null && id > 0L) {
            toast(R.string.toast_recm_succ);
            fragment.clearEdit();
        } else {
            toast(R.string.toast_recm_fail);
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
        dismissProgress();
        toast(R.string.toast_recm_fail);
    }

    private void dismissProgress() {
        if (fragment.progress != null) {
            fragment.progress.dismiss();
        }
    }

    private void toast(int message) {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
