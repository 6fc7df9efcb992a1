package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brivanix.library.account.HotkeyRepository;
import com.brivanix.library.common.util.NetworkUtil;

/**
 * Hot search tags that could not load offline are fetched once the network is back.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final SearchFragment fragment;

    ConnectivityReceiver(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && NetworkUtil.isNetworkAvailable() && fragment.mOtags.isEmpty()) {
            HotkeyRepository.getInstance().fetchHotkeys(new SearchTagCallback(fragment));
        }
    }
}
