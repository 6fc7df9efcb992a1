package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class DmEditText extends EditText {
	/**
	 * Both setters are called with null so the wrapping listeners are installed even if no caller
	 * ever sets one.
	 */
	public DmEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnFocusChangeListener(null);
		setOnTouchListener(null);
	}

	/**
	 * A listener set later is wrapped, not replacing the hint handling.
	 */
	public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(new DmEditText$1(this, listener));
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		super.setOnTouchListener(new DmEditText$2(this, listener));
	}
}
