package com.brivanix.zapya.fragment;

import android.widget.Toast;

import com.brivanix.zapya.R;

/**
 * The address is no web address, so nothing is posted.
 */
class InvalidUrlTask implements Runnable {
    final AddCloudVideoFragment fragment;

    InvalidUrlTask(AddCloudVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.err_invalid_parameter, Toast.LENGTH_SHORT).show();
        }
    }
}
