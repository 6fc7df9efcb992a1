/*
 * Confirmation dialog built from a fixed layout with a positive and a negative button. Both
 * buttons route through this class's onClick, which forwards the press to one optional
 * ReportDialogCallback. The callback can be set or replaced at any time, and presses made before
 * one is set do nothing. The dialog does not dismiss itself on either button.
 */
package com.brivanix.zapya.preference;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.brivanix.zapya.R;

public class ReportDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    /**
     * Holds at most one listener; it is null until setOnReportDialogClickListener is called, and
     * the click handler checks for that.
     */
    private ReportDialogCallback clickListener;

    public ReportDialog(Context context) {
        super(context, R.style.dm_alert_dialog);
        mContentView = View.inflate(context, R.layout.chat_report_group_dialog, null);
        setContentView(mContentView);
        View positiveButton = mContentView.findViewById(R.id.positiveButton);
        View negativeButton = mContentView.findViewById(R.id.negativeButton);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public void setOnReportDialogClickListener(ReportDialogCallback listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
                break;
            case R.id.negativeButton:
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
                break;
            default:
                break;
        }
    }

    public interface ReportDialogCallback {
        void onPositiveClick();

        void onNegativeClick();
    }
}
