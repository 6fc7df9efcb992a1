/*
 * A GridView that measures itself tall enough to show all rows, for use inside a scrolling parent.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class UserDiacipleGridView extends GridView {

	public UserDiacipleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE>>2 is the largest size that fits in a MeasureSpec, so AT_MOST lets the grid
		// lay out every row instead of scrolling.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
	      		  Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
