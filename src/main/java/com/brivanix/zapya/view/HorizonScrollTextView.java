/*
 * TextView whose isFocused always returns true. Any TextView behaviour that depends on focus, such
 * as marquee scrolling of text too long for one line, runs whether or not the view actually holds
 * focus.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class HorizonScrollTextView extends TextView {

	public HorizonScrollTextView(Context context) {
		super(context);
	}
	public HorizonScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HorizonScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    } 
	
    //要跑马灯只需将该方法返回TRUE
	@Override
	@ViewDebug.ExportedProperty(category = "focus") 
	public boolean isFocused() {  
		return true; 
	} 
}
