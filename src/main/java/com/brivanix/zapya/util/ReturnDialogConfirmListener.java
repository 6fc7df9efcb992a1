/*
 * Confirm handler that saves the current CommonUtils.checkState under the "ifcheck" key and then
 * finishes the hosting activity.
 */
package com.brivanix.zapya.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class ReturnDialogConfirmListener implements View.OnClickListener {

    ReturnDialogConfirmListener(final SharedPreferences.Editor editor, final Context context) {
        this.editor = editor;
        this.context = context;
    }

    private final SharedPreferences.Editor editor;
    private final Context context;

    @Override
    public void onClick(final View v) {
        this.editor.putString("ifcheck", CommonUtils.checkState);
        // commit writes synchronously, so the value is stored before finish runs; the context must
        // be an Activity or the cast throws.
        this.editor.commit();
        ((Activity)this.context).finish();
    }
}
