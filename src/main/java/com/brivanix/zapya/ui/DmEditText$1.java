package com.brivanix.zapya.ui;

import android.view.View;
import android.widget.EditText;

class DmEditText$1 implements View.OnFocusChangeListener {
	final DmEditText outer;
	private final View.OnFocusChangeListener listener;

	DmEditText$1(DmEditText paramDmEditText, View.OnFocusChangeListener paramOnFocusChangeListener) {
		outer = paramDmEditText;
		listener = paramOnFocusChangeListener;
	}

	/**
	 * On losing focus, restores the hint that the touch listener saved in the tag. The caller's
	 * listener runs first.
	 */
	public void onFocusChange(View paramView, boolean paramBoolean) {
		if (listener != null) {
			listener.onFocusChange(paramView, paramBoolean);
		}

		EditText localEditText = (EditText) paramView;
		if ((!paramBoolean) && (localEditText.getTag() != null))
			localEditText.setHint(localEditText.getTag().toString());
	}
}
