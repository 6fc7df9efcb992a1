/*
 * Dialog that asks for a share tag. The confirm button trims the entered text and passes it to the
 * registered listener when it is non-empty; cancel passes nothing. Both buttons then dismiss, and
 * dismissing always clears focus and hides the soft keyboard first.
 */
package com.brivanix.zapya.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class DmAddShareTagDialog extends Dialog implements View.OnClickListener {
	public interface TagInputListener {
		void onTagEntered(String tag);
	}

	private EditText mEdit;
	private Button mCancelBtn;
	private Button mSureBtn;
	/**
	 * Only one listener is held; addCallBack replaces any earlier one.
	 */
	private TagInputListener callback;
	TextView mTips;

	public DmAddShareTagDialog(Context context) {
		super(context, R.style.dm_alert_dialog);

		init();
	}

	private void init() {
		setContentView(R.layout.add_share_tag_dialog);
		mEdit = (EditText) findViewById(R.id.edit);
		mCancelBtn = (Button) findViewById(R.id.cancel);
		mSureBtn = (Button) findViewById(R.id.sure);
		mEdit.addTextChangedListener(new ShareTagTextWatcher(this));
		mTips = (TextView) findViewById(R.id.tips);
		mEdit = (EditText) findViewById(R.id.edit);
		mCancelBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
	}

	public void onClick(View view) {
		// Cancel does nothing itself and falls through to dismiss below.
		if (view == mCancelBtn) {
		} else if (view == mSureBtn) {
			// Text that is empty or only whitespace is not passed on, but the dialog still closes.
			if ((mEdit.getText().toString().trim().length() > 0) && (callback != null)) {
				callback.onTagEntered(mEdit.getText().toString().trim());
			}
		} else {
			// A click from any other view leaves the dialog open.
			return;
		}
		dismiss();
	}

	/**
	 * Every dismissal, including one not made through the buttons, hides the keyboard bound to the
	 * edit field's window.
	 */
	public void dismiss() {
		mEdit.clearFocus();
		((InputMethodManager) getContext().getSystemService("input_method")).hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
		super.dismiss();
	}

	public void addCallBack(TagInputListener callBack) {
		this.callback = callBack;
	}

}
