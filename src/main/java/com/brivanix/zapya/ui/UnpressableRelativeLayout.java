/*
 * A RelativeLayout that can still be clicked but never takes on the pressed state.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * clickable relative layout
 *
 * disable pressed status of this layout
 *
 */
public class UnpressableRelativeLayout extends RelativeLayout {

	public UnpressableRelativeLayout(Context context) {
		super(context);
	}

	public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Skipping the super call discards every pressed change, so pressed drawable states never
	 * show.
	 */
	@Override
	public void setPressed(boolean pressed) {
	}
}
