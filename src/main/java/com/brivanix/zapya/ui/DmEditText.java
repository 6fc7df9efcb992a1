package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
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
	public void setOnFocusChangeListener(final View.OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			/**
			 * On losing focus, restores the hint that the touch listener saved in the tag. The
			 * caller's listener runs first.
			 */
			public void onFocusChange(View paramView, boolean paramBoolean) {
				if (listener != null) {
					listener.onFocusChange(paramView, paramBoolean);
				}

				EditText localEditText = (EditText) paramView;
				if ((!paramBoolean) && (localEditText.getTag() != null))
					localEditText.setHint(localEditText.getTag().toString());
			}
		});
	}

	public void setOnTouchListener(final View.OnTouchListener listener) {
		super.setOnTouchListener(new View.OnTouchListener() {
			/**
			 * On touch down, saves the current hint into the tag. It always returns
			 * false, so the touch still reaches the EditText.
			 */
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				if (listener != null) {
					listener.onTouch(paramView, paramMotionEvent);
				}

				EditText localEditText = (EditText) paramView;
				if ((paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) && (localEditText.getHint() != null))
					localEditText.setTag(localEditText.getHint().toString());

				return false;
			}
		});
	}
}
