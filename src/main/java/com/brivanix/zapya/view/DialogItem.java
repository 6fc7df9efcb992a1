/*
 * Plain holder for one dialog entry's icon, title and click listener. Any field may be null: the
 * no-argument constructor leaves all three unset, and each setter replaces its value.
 */
package com.brivanix.zapya.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DialogItem {
    private Drawable icon;
    private String title;
    private View.OnClickListener clickListener;

    public DialogItem() {
    }

    public DialogItem(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

}
