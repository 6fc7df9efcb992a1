/*
 * Adds nothing to DmDropTargetView. Its three constructors forward to the matching super
 * constructors, which lets the view be inflated from XML.
 */
package com.brivanix.zapya.ui.transfer;

import android.content.Context;
import android.util.AttributeSet;

import com.brivanix.zapya.ui.drag.DmDropTargetView;

public class MyDropTargetView extends DmDropTargetView {

	public MyDropTargetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDropTargetView(Context context) {
		super(context);
	}

	public MyDropTargetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
