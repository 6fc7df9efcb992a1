package com.brivanix.zapya.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class DmEditText$2 implements View.OnTouchListener {
	final DmEditText outer;
	private final View.OnTouchListener listener;

	DmEditText$2(DmEditText paramDmEditText, View.OnTouchListener paramOnTouchListener) {
		outer = paramDmEditText;
		listener = paramOnTouchListener;
	}

	/**
	 * On touch down (action 0), saves the current hint into the tag. It always returns false, so
	 * the touch still reaches the EditText.
	 */
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		if (listener != null) {
			listener.onTouch(paramView, paramMotionEvent);
		}

		EditText localEditText = (EditText) paramView;
		if ((paramMotionEvent.getAction() == 0) && (localEditText.getHint() != null))
			localEditText.setTag(localEditText.getHint().toString());

		return false;
	}
}
