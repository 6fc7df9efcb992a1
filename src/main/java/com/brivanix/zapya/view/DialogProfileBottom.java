/*
 * A bottom bar with a Cancel button and a Delete button whose label shows how many items are
 * selected. Clicks are sent to two separate listener interfaces. setSelectNum updates the label
 * and the button color as the selection changes.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.BottomDialogListener;
import com.brivanix.zapya.callback.BottomActionListener;
import com.brivanix.zapya.util.MediaUtils;

public class DialogProfileBottom extends RelativeLayout implements View.OnClickListener{
	private BottomDialogListener mBottomDialogtListener;
	private BottomActionListener mBottomActionListener;
	private Button cancel;
	private Button delete;


 	/**
 	 * Inflates the bar and starts with a count of 0. Only this constructor sets up the buttons and
 	 * listeners.
 	 */
 	public DialogProfileBottom(Context context,Boolean mIsDel,BottomDialogListener dialogListener,BottomActionListener actionListener) {
		super(context);
		mBottomDialogtListener=dialogListener;
		mBottomActionListener=actionListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.dialog_profile_bottom, this, true);
	    cancel = (Button) findViewById(R.id.cancel);
	    cancel.setOnClickListener(this);
	    delete = (Button) findViewById(R.id.delete);
	    delete.setOnClickListener(this);
	    setSelectNum(0);
  	}

	/**
	 * This constructor and the next one skip inflation, so delete stays null and setSelectNum
	 * cannot be used with them.
	 */
	public DialogProfileBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogProfileBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(View v) {
		// Delete goes to the BottomActionListener's onDelete, and only without a network error.
		// Cancel goes to the BottomDialogListener's onHideBottomBar.
		if (v == delete) {
			if(!MediaUtils.checkNetworkError(getContext())){
				mBottomActionListener.onDelete();
			}
		} else if (v==cancel) {
			mBottomDialogtListener.onHideBottomBar();
		}
		
	}
	/**
	 * Formats the count into the delete2 string and colors the button by it. For example, 3 uses
	 * the delete color, while 0 or less uses the cancel color.
	 */
	public void setSelectNum(int num) {
		delete.setText(String.format(getResources().getString(R.string.delete2), num));
		if(num>0){
			delete.setBackgroundColor(getResources().getColor(R.color.download_delete_button));
		}else{
			delete.setBackgroundColor(getResources().getColor(R.color.download_cancel_button));
		}
	}
}
