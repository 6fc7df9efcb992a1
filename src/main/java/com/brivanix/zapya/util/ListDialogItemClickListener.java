/*
 * Click listener for the rows of a popup list: the cancel view just closes the popup, and any
 * other view reports its tag to the selection callback and then closes it.
 */
package com.brivanix.zapya.util;

import android.view.View;
import android.widget.PopupWindow;

import com.brivanix.zapya.R;

class ListDialogItemClickListener implements View.OnClickListener {

    ListDialogItemClickListener(final PopupWindow popup, final CommonUtils.ItemSelectListener selectListener) {
        this.popupWindow = popup;
        this.callback = selectListener;
    }

    private final PopupWindow popupWindow;
    private final CommonUtils.ItemSelectListener callback;

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.cancelid) {
            this.popupWindow.dismiss();
        }
        else {
            // Every non-cancel row must carry an Integer tag, because the cast fails on any other
            // type.
            final Integer tag = (Integer)v.getTag();
            this.callback.onItemSelected(tag);
            this.popupWindow.dismiss();
        }
    }
}
