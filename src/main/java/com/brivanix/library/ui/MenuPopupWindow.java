package com.brivanix.library.ui;

/**
 * The popup menus of list items. Dismissed tells their dismiss listeners how a menu went away.
 */
public final class MenuPopupWindow {

    private MenuPopupWindow() {
    }

    /**
     * ACTION: an entry was chosen; CANCELED: the menu was closed without one.
     */
    public enum Dismissed {
        ACTION, CANCELED
    }
}
