/*
 * Shows a waiting dialog with a message, built from the dialog_wait_tip layout in the shared
 * dialog style. The static show helpers create, label and display the dialog in one call and
 * return it so the caller can dismiss it later. setMessage and setProgress look up their view each
 * time and silently do nothing when the layout lacks a matching view.
 */
package com.brivanix.zapya.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class DmProgressDialog extends Dialog {

    public static final int STYLE_NORMAL = 0;
    /**
     * With this style no content view is set, so the setters find no views. The constructor taking
     * a style is private, and the public one always passes STYLE_NORMAL.
     */
    public static final int STYLE_EXTRA = 1;
    
    public static DmProgressDialog show(Context context, int messageId) {
        DmProgressDialog dialog = new DmProgressDialog(context);
        dialog.setMessage(messageId);
        dialog.show();
        return dialog;
    }

    public static DmProgressDialog show(Context context, String message) {
        DmProgressDialog dialog = new DmProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    public DmProgressDialog(Context context) {
        this(context, STYLE_NORMAL);
    }
    
    private DmProgressDialog(Context context, int style) {
        super(context, R.style.dm_alert_dialog);
        if (style == STYLE_NORMAL) {
            setContentView(R.layout.dialog_wait_tip);
        }
    }

    public void setMessage(String message) {
        View view = findViewById(R.id.message);
        // instanceof is false for null, so the check also covers a missing view.
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(message);
        }
    }

    public void setMessage(int id) {
        View view = findViewById(R.id.message);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(id);
        }
    }

    /**
     * Only takes effect if the layout contains a ProgressBar with the progress_bar id.
     */
    public void setProgress(int progress) {
        View view = findViewById(R.id.progress_bar);
        if (view != null && view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar)view;
            bar.setProgress(progress);
        }
    }
    
}
