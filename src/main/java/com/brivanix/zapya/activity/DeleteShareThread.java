package com.brivanix.zapya.activity;

import android.view.View;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.user.ShareItem;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.google.volley.Response;
import com.google.volley.VolleyError;

/**
 * Withdraws one of the user's own shares on the server, off the UI thread, from the share's
 * screen or from the list of shares; the server answers the user's new share summary. The
 * share screen then closes with result 2, the list drops the row.
 */
class DeleteShareThread extends Thread {
    private static final String PATH_SHARE = "/v2/users/%s/shares/%s";

    final SharingItemActivity itemActivity;
    final MyShareActivity listActivity;
    final ShareItem item;

    DeleteShareThread(SharingItemActivity activity) {
        this.itemActivity = activity;
        this.listActivity = null;
        this.item = activity.shareItem;
    }

    DeleteShareThread(MyShareActivity activity, ShareItem item) {
        this.itemActivity = null;
        this.listActivity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        ShareItem.ShareSummary summary = null;
        try {
            summary = deleteShare();
        } catch (ApiException e) {
            // reported below
        }
        final ShareItem.ShareSummary result = summary;
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (itemActivity != null) {
                    itemActivity.progressDialog.dismiss();
                    if (result != null) {
                        itemActivity.shareSummary = result;
                        itemActivity.finishSelf(2);
                    } else {
                        Toast.makeText(itemActivity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    listActivity.progressBar.setVisibility(View.GONE);
                    if (result != null) {
                        listActivity.removeShare(item);
                        listActivity.updateSummary(result);
                    } else {
                        Toast.makeText(listActivity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        if (itemActivity != null) {
            itemActivity.runOnUiThread(done);
        } else {
            listActivity.runOnUiThread(done);
        }
    }

    private ShareItem.ShareSummary deleteShare() throws ApiException {
        String path = String.format(PATH_SHARE, UserManager.getInstance().getUserId(), item.getShareId());
        try {
            Response<String> response = RequestManager.executeSync(new BaseUrlStringRequest(3, path));
            if (response == null || !response.isSuccess()) {
                throw new ApiException("share not deleted");
            }
            return new ShareItem.ShareSummary(response.result);
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        }
    }
}
