/*
 * Response listener for a request tied to a session key. A successful response is cast to
 * DmProfile and used to open a transfer session with that peer. A request error only shows a
 * failure toast.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.view.SessionActivity;
import com.google.volley.VolleyError;

final class SessionStartCallback implements ParsedRequest.ResponseListener {

    SessionStartCallback(MessageBoxFragment fragment, SessionKey key) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public void onSuccess(Object data, String rawStr, boolean cached) {
        startTransferSession((DmProfile) data, rawStr, cached);
    }

    @Override
    public void onError(String url, VolleyError error) {
        fragment.toast(R.string.err_request_failure);
    }

    /**
     * Opens the transfer session screen for key.session, titled with the peer's display name. A
     * null profile, or a fragment no longer attached to an activity, gets the failure toast
     * instead, so no activity is started from a detached fragment.
     */
    public void startTransferSession(DmProfile peer, String msg, boolean cached) {
        if (peer == null || fragment.getActivity() == null) {
            fragment.toast(R.string.err_request_failure);
            return;
        }
        SessionActivity.startForTransfer(fragment.getActivity(), key.session, peer.getDisplayName());
    }

    final MessageBoxFragment fragment;
    final SessionKey key;
}
