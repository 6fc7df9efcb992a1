/*
 * Handles the reply to a request tied to a recommend dialog. Both outcomes dismiss the progress
 * dialog and show a toast, and success also files a report carrying the dialog's recommendText and
 * the request url.
 */
package com.brivanix.zapya.component;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.view.DmProgressDialog;
import com.google.volley.VolleyError;

class RecommendCallback implements ParsedRequest.ResponseListener {
	final CommonDialog.RecommendDialog recommendDialog;
	final DmProgressDialog progressDialog;

	RecommendCallback(CommonDialog.RecommendDialog dialog, DmProgressDialog dmProgressDialog) {
		this.recommendDialog = dialog;
		this.progressDialog = dmProgressDialog;
	}

	@Override
	public void onSuccess(Object result, String url, boolean isSoftError) {
		// A result that is not a Boolean throws here.
		onRecommendSuccess((Boolean) result, url, isSoftError);
	}

	/**
	 * The Boolean result and isSoftError are not examined, so any successful reply counts as a
	 * success.
	 */
	public void onRecommendSuccess(Boolean result, String url, boolean isSoftError) {
		progressDialog.dismiss();
		ToastUtil.show(R.string.recommend_success);
		DataReportUtils.INSTANCE.reportFileTransfer(4, -1, recommendDialog.recommendText, url,"", "", "");
	}

	@Override
	public void onError(String url, VolleyError error) {
		progressDialog.dismiss();
		ToastUtil.show(R.string.recommend_fail);
	}
}
