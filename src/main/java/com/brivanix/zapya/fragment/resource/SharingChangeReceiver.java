/*
 * Redraws the fragment's list when a sharing-changed broadcast arrives.
 */
package com.brivanix.zapya.fragment.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SharingChangeReceiver extends BroadcastReceiver {
    final ResourceBaseFragment fragment;
    SharingChangeReceiver(ResourceBaseFragment f) {
        fragment = f;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if ("com.brivanix.zapya.action.sharing.changed".equals(intent.getAction())) {
            // The adapter is only assigned in onActivityCreated, so a broadcast that arrives
            // earlier finds null and is skipped.
            if (fragment.mResourceAdapter != null) {
                fragment.mResourceAdapter.notifyDataSetChanged();
            }
        }
    }
}
