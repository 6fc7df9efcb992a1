/*
 * Configures its title, hint, initial text, empty rule and input type from optional intent extras.
 * Done returns RESULT_OK with the text only when it differs from the initial text. Unchanged text
 * returns RESULT_CANCELED. Empty text, when not allowed, shakes the field and keeps the screen
 * open. Back closes without setting a result.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

import roboguice.inject.InjectView;

/**
 * An activity for editing a text value; the changed text is returned as the result data.
 */
public class EditorActivity extends DmBaseActivity implements View.OnClickListener {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_HINT = "hint";
	public static final String EXTRA_DEFAULT = "default";
	/**
	 * Defaults to false, so empty text is refused unless the caller allows it.
	 */
	public static final String EXTRA_CANBE_EMPTY = "canEmpty";
	/**
	 * Holds raw InputType flags; when absent, the layout's own input type stays.
	 */
	public static final String EXTRA_INPUT_TYPE = "inputType";
	
	private Animation shake;
	@InjectView(R.id.title)
	private TextView mTitleView;
	
	@InjectView(R.id.edit)
	private EditText mEditText;

	@InjectView(R.id.back)
	private View mBackView;
	
	@InjectView(R.id.done)
	private View mDoneView;
	
	/**
	 * Baseline text that decides whether done counts as a change.
	 */
	private String defaultText = null;
	private boolean canEmpty = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editor_activity);
		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_TITLE)) {
			mTitleView.setText(intent.getStringExtra(EXTRA_TITLE));
		}
		
		if (intent.hasExtra(EXTRA_HINT)) {
			mEditText.setHint(intent.getStringExtra(EXTRA_HINT));
		}
		
		if (intent.hasExtra(EXTRA_DEFAULT)) {
			defaultText = intent.getStringExtra(EXTRA_DEFAULT);
		}
		// A missing or null default becomes "", so the equals check in onClick never runs on
		// null.
		if (defaultText == null) defaultText = "";
		
		canEmpty = intent.getBooleanExtra(EXTRA_CANBE_EMPTY, false);
		
		mEditText.setText(defaultText);
		
		if (intent.hasExtra(EXTRA_INPUT_TYPE)) {
			mEditText.setInputType(intent.getIntExtra(EXTRA_INPUT_TYPE, 0));
		}
		
		mBackView.setOnClickListener(this);
		mDoneView.setOnClickListener(this);
		mDoneView.setVisibility(View.VISIBLE);
		
		// Loaded once and replayed each time an empty submit is refused.
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.done:
			String text = mEditText.getText().toString();
			// With canEmpty set, an empty entry passes and is returned only when the default was
			// not empty.
			if (canEmpty || !TextUtils.isEmpty(text)) {
				// Only text equal to the default counts as unchanged; "Name" against "name" is a
				// change.
				if (!defaultText.equals(text)) {
					Intent intent = new Intent();
					// The result text is carried as the Intent's data Uri, not as an extra.
					intent.setData(Uri.parse(text));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			} else {
				// Refused input keeps the screen open with no result set.
				mEditText.startAnimation(shake);
			}
			break;
		}
	}
}
