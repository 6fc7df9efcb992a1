/*
 * ListView that always measures against an AT_MOST height of Integer.MAX_VALUE >> 2 rather than
 * the height its parent offers. Its measured height then covers all of its rows, not a clipped
 * window onto them.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FListView extends ListView {

    public FListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FListView(Context context) {
        super(context);
    }

    public FListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The value is shifted by 2 so it fits in the 30 size bits, leaving the two mode bits of
        // the spec untouched.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
