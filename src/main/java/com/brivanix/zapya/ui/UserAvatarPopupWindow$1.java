package com.brivanix.zapya.ui;

import android.view.View;

/**
 * Click handler for the option at index. The popup is dismissed before the listener is checked.
 */
class UserAvatarPopupWindow$1 implements View.OnClickListener {

    final UserAvatarPopupWindow outer;
    private final int index;

    UserAvatarPopupWindow$1(UserAvatarPopupWindow window, int index) {
        this.outer = window;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        this.outer.dismiss();
        if (this.outer.listener != null) {
            UserAvatarPopupWindow.Listener listener = this.outer.listener;
            int selected = this.index;
        }
    }
}
