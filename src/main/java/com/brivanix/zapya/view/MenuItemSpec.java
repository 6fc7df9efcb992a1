/*
 * Describes a menu entry with a fixed item id, whose icon and title each come from either a
 * resource id or a direct value, depending on the constructor used.
 */
package com.brivanix.zapya.view;

import android.graphics.drawable.Drawable;

public class MenuItemSpec {
    private final int itemId;
    private int titleResId;
    private int iconResId;
    private CharSequence title;
    private Drawable icon;

    /**
     * Both icon and title are resource ids here, so the title and icon fields stay null.
     */
    public MenuItemSpec(int itemId, int iconResId, final int titleResId) {
        this.itemId = itemId;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }

    /**
     * titleResId stays 0 and icon stays null with this constructor.
     */
    public MenuItemSpec(int itemId, int iconResId, CharSequence title) {
        this.itemId = itemId;
        this.iconResId = iconResId;
        this.title = title;
    }

    /**
     * Both resource ids stay 0 with this constructor.
     */
    public MenuItemSpec(int itemId, Drawable icon, CharSequence title) {
        this.itemId = itemId;
        this.icon = icon;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getItemId() {
        return itemId;
    }
}
