package com.brivanix.zapya.fragment;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.NetworkErrorUtils;

/**
 * Says, on the UI thread, why another user's profile could not be loaded.
 */
class ProfileErrorRunnable implements Runnable {

    final MyPageFragment.ProfileLoadTask task;
    private final ApiException error;

    ProfileErrorRunnable(MyPageFragment.ProfileLoadTask task, ApiException error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        ToastUtil.show(NetworkErrorUtils.getErrorMessageRes(error));
    }
}
