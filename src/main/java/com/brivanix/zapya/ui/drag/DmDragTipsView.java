/*
 * A RelativeLayout with no behavior of its own, built from XML through its attribute constructor.
 */
package com.brivanix.zapya.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DmDragTipsView extends RelativeLayout {

	public DmDragTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
