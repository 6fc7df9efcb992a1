/*
 * Dialog in the clearMessage style whose confirm and cancel buttons are looked up once in the
 * constructor; callers attach their own click listeners through the two setters.
 */
package com.brivanix.zapya.activity.preference;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brivanix.zapya.R;

public class ClearMessageDialog extends Dialog{

	private Context context;
	private View dialogView;
	private RelativeLayout layout;
	private Button confirm;
	private Button cancel;
	
	public ClearMessageDialog(Context context) {
		super(context, R.style.clearMessage);
		
		this.context = context;
		
		// Inflated with no parent and set as content before the findViewById calls, which need
		// this view.
		dialogView = LayoutInflater.from(context).inflate(R.layout.clearmessage_dialog, null);
		setContentView(dialogView);
		
		confirm = (Button)dialogView.findViewById(R.id.confirm);
		cancel = (Button)dialogView.findViewById(R.id.cancel);
	}

	/** 
	 * 确定键监听器 
	 * @param clickListener 
	 */  
	public void setOnPositive(View.OnClickListener clickListener) {
		// Replaces any earlier listener; the dialog stays open unless the listener dismisses it.
		confirm.setOnClickListener(clickListener);
	}  
	/** 
	 * 取消键监听器 
	 * @param clickListener 
	 */  
	public void setOnNegative(View.OnClickListener clickListener){
		cancel.setOnClickListener(clickListener);
	}
}
