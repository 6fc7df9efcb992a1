/*
 * Shows a waiting layout with a message and a progress bar. The static show helpers build the
 * dialog, set the message from a string or a resource id, display it in one call and return it, so
 * the caller can update or dismiss it later.
 */
package com.brivanix.zapya.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class DmProgressDialog extends Dialog {
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_EXTRA = 1;

	public static DmProgressDialog show(Context context, int message) {
		DmProgressDialog dialog = new DmProgressDialog(context);
		dialog.setMessage(message);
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
		// Only the normal style gets a content view; with any other style the setters below find
		// no views and do nothing.
		if (style == STYLE_NORMAL) {
			this.setContentView(R.layout.connection_waiting);
		}
	}

	public void setMessage(String message) {
		View view = this.findViewById(R.id.message);
		if (view != null && view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setText(message);
		}
	}

	public void setMessage(int message) {
		View view = this.findViewById(R.id.message);
		if (view != null && view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setText(message);
		}
	}

	/**
	 * Has an effect only if the inflated layout holds a ProgressBar with this id.
	 */
	public void setProgress(int progress) {
		View view = this.findViewById(R.id.progress_bar);
		if (view != null && view instanceof ProgressBar) {
			ProgressBar progressBar = (ProgressBar) view;
			progressBar.setProgress(progress);
		}
	}
}
