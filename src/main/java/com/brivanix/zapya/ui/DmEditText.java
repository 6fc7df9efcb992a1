/*
 * EditText that saves its current hint into its tag on touch down and puts the hint back from the
 * tag when focus is lost. Both setters wrap whatever listener a caller passes, so this behaviour
 * stays in place alongside the caller's own.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class DmEditText extends EditText {
	public DmEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Passing null installs the wrappers even when no caller ever sets a listener.
		setOnFocusChangeListener(null);
		setOnTouchListener(null);
	}

	/**
	 * The caller's listener runs first, and the hint is then restored from the tag.
	 */
	public void setOnFocusChangeListener(final View.OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (listener != null) {
					listener.onFocusChange(view, hasFocus);
				}

				EditText editText = (EditText) view;
				// A null tag means no touch has saved a hint yet, so the hint is left alone.
				if ((!hasFocus) && (editText.getTag() != null))
					editText.setHint(editText.getTag().toString());
			}
		});
	}

	public void setOnTouchListener(final View.OnTouchListener listener) {
		super.setOnTouchListener(new View.OnTouchListener() {
			/**
			 * On touch down, saves the current hint into the tag. It always returns
			 * false, so the touch still reaches the EditText.
			 */
			public boolean onTouch(View view, MotionEvent event) {
				if (listener != null) {
					// The caller's return value is dropped, so a caller's listener cannot consume
					// the touch.
					listener.onTouch(view, event);
				}

				EditText editText = (EditText) view;
				if ((event.getAction() == MotionEvent.ACTION_DOWN) && (editText.getHint() != null))
					editText.setTag(editText.getHint().toString());

				return false;
			}
		});
	}
}
