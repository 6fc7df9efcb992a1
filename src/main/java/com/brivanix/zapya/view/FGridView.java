/*
 * GridView whose onMeasure ignores the parent's height spec and passes an AT_MOST spec of
 * Integer.MAX_VALUE >> 2. The grid therefore measures itself tall enough for every row, not just
 * those that fit the given height.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FGridView extends GridView {
    public FGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size bits of a MeasureSpec hold only 30 bits, because the top two bits carry the
        // mode. Shifting right by 2 keeps the largest size from spilling into the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
