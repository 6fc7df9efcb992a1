package com.brivanix.zapya.activity;

import android.app.ProgressDialog;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.google.volley.VolleyError;

/**
 * The feed opened by id: shown once it has loaded; the screen closes when it cannot load.
 */
class FeedLoadCallback implements ParsedRequest.ResponseListener<DmFeed> {
	final FeedDetailActivity activity;
	final ProgressDialog progressDialog;

	FeedLoadCallback(FeedDetailActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onSuccess(DmFeed feed, String url, boolean isSoftError) {
		progressDialog.dismiss();
		if (activity.isFinishing()) {
			return;
		}
		if (feed == null) {
			activity.toast(R.string.load_fail);
			activity.finish();
			return;
		}
		activity.feed = feed;
		activity.bindView();
	}

	@Override
	public void onError(String url, VolleyError error) {
		progressDialog.dismiss();
		if (!activity.isFinishing()) {
			activity.toast(R.string.load_fail);
			activity.finish();
		}
	}
}
