/*
 * A GridView that reports its full content height so it can sit inside a scrolling parent.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class UserDiscipleGridView extends GridView {

	public UserDiscipleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			  // An AT_MOST spec with the largest size a MeasureSpec can hold makes the grid
			  // measure all rows instead of scrolling.
			  int expandSpec = MeasureSpec.makeMeasureSpec(
			      Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
			  super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
