package com.brivanix.zapya.callback;

public interface PageListener {

    void onShow();

    /**
     * Progress changes arrive as an int between onShow and onHide.
     */
    void onProgressChanged(int progress);

    void onHide();
}
