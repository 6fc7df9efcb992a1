/*
 * Password editing screen that loads the stored signal password into a text field, with a checkbox
 * that shows or hides the characters. Confirm runs three checks in order and, when all pass,
 * stores the text, shows a confirmation and returns result 1. Cancel and back both call
 * restorePassword and return result 2. A PasswordWatcher built with this activity follows edits to
 * the field.
 */
package com.brivanix.zapya.activity.preference;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmSetPassActivity extends DmBaseActivity {
	PrefsManager setting = null;
	private CheckBox cb;
	private Button surebtn,canclebtn;
	EditText content;
	/**
	 * Read by the confirm handler, which rejects the entry with the password_zn message while this
	 * is true.
	 */
	boolean passInvalid = false;
	Animation shake;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dm_setpass);
		// Shake animation played on the field when confirm is pressed with empty input.
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		setting = PrefsManager.getInstance();	
		content = (EditText)findViewById(R.id.content);
		content.addTextChangedListener(new PasswordWatcher(this));
		String oldpass = setting.getSignalPassword();
		// The watcher is attached before setText, so it also sees this prefilled value.
		content.setText(oldpass);
		surebtn = (Button)findViewById(R.id.sure);
		canclebtn=(Button)findViewById(R.id.cancle);
		cb=(CheckBox)findViewById(R.id.cb);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 如果选中，显示密码
					content.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					// 否则隐藏密码
					content.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

			}
		});
		surebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters: empty input, then passInvalid, then the pattern; the first
				// failing check shows its message and leaves the screen open.
				if(content.getText().toString().length()<=0){
					toast(R.string.password_notify);
					content.startAnimation(shake);
					return;
				}
				else if(passInvalid) {					
					toast(R.string.password_zn);
					return;
				} else if(!Valid()){
					toast(R.string.set_password_text);
					return;
				}
				textflag = true;
				setting.setSignalPassword(content.getText().toString());
				toast(R.string.password_status);
				setResult(1);
				finish();
			}
		});
		canclebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel restores the password through the manager before returning result 2.
				setting.restorePassword();
				setResult(2);
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back on key-down behaves like cancel, then still passes the event on to super.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			setting.restorePassword();
			setResult(2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
    }
	boolean textflag;
	/**
	 * matches() requires the whole text to fit, so it must be exactly 8 characters of digits,
	 * ASCII letters or underscore; "abc_1234" passes, while "abc12345x" (9 characters) and
	 * "abc-1234" fail.
	 */
	final boolean Valid() {
		String ssid = content.getText().toString();
		String mPattern = "[0-9a-zA-Z_]{8}";

		Pattern p = Pattern.compile(mPattern);
		Matcher m = p.matcher(ssid);
		return m.matches();
	}

}
