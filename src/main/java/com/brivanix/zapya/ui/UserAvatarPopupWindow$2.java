package com.brivanix.zapya.ui;

import android.view.View;

/**
 * Click handler that dismisses the popup before the listener is checked.
 */
class UserAvatarPopupWindow$2 implements View.OnClickListener {

    final UserAvatarPopupWindow outer;

    UserAvatarPopupWindow$2(UserAvatarPopupWindow window) {
        this.outer = window;
    }

    @Override
    public void onClick(View view) {
        this.outer.dismiss();
        if (this.outer.listener != null) {
            UserAvatarPopupWindow.Listener listener = this.outer.listener;
        }
    }
}
