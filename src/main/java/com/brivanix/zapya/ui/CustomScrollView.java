/*
 * A ScrollView that passes each scroll position change to one listener and reports the full
 * scrollable content height.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private OnScrollChangedListener mListener;
	private boolean reachBottom;
	private int startY;
	private int lastScrollY;

	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called without a null check, so a listener must be set before the view first scrolls.
		mListener.onScrollChanged(l, t, oldl, oldt);
	}
	
	/**
	 * The whole scrollable range from computeVerticalScrollRange, not just the visible part.
	 */
	public int getTotalHeight() {
		return this.computeVerticalScrollRange();
	}
	

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mListener = listener;
	}
}
