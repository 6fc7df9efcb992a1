/*
 * Prompts for a connection password and hands it to the connection state machine that
 * ConnectFsmManager holds for the user named in the launching intent. onCreate wires the buttons
 * and the show-password checkbox, then looks up the machine by userId and nickName and registers
 * this activity as its listener; onDestroy removes that listener. Confirming sends the password
 * and closes the screen, while cancel or back cancels the machine and closes it. A stop
 * notification from the machine also closes the screen.
 */
package com.brivanix.zapya.activity.connection;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.ConnectionFsmListener;
import com.brivanix.zapya.connection.ConnectFsm.FsmResult;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class ConnectionPasswordActivity extends DmBaseActivity implements
		OnClickListener, OnCheckedChangeListener, ConnectionFsmListener {

	EditText passEdit = null;
	Button sureBtn = null;
	Button cancelBtn = null;
	String userId = null;
	String userName = null;
	String bssid = null;
	String ssid = null;
	ConnectFsm fsm = null;
	private CheckBox checkbox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_password);
		passEdit = (EditText) findViewById(R.id.pass_text);
		passEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared once focus arrives and is not put back when focus leaves.
				if (hasFocus) {
					passEdit.setHint("");
				}
			}
		});
		sureBtn = (Button) findViewById(R.id.sure_btn);
		sureBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		checkbox.setOnCheckedChangeListener(this);

		userId = getIntent().getExtras().getString("userId");
		userName = getIntent().getExtras().getString("nickName");
		bssid = getIntent().getExtras().getString("bssid");
		ssid = getIntent().getExtras().getString("ssid");
		// The intent must carry these extras, and the machine is looked up with the same userId
		// and nickName keys the other connection screens use.
		fsm = ConnectFsmManager.getInstance().getFsm(userId, userName);
		fsm.addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fsm.removeListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		fsm.cancel();
	}

	@Override
	public void onStopFsmDone(int requestType, FsmResult result) {
		// The screen may already be closing after cancel, back or a sent password, so finish is
		// only called when it is not.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public void onProgress(int requestType, FsmResult result, int arg, String tips) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			fsm.cancel();
			finish();
		} else if (v.getId() == R.id.sure_btn) {
			String pass = passEdit.getText().toString().trim();
			// The trimmed text must be exactly 8 characters: "abcd1234" is sent and closes the
			// screen, while " abc123 " trims to 6 characters, so only the prompt toast appears and
			// the screen stays open.
			if (pass != null && pass.length() == 8) {
				fsm.sendPassword(pass);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.input_pass_prompt, Toast.LENGTH_SHORT)
                        .show();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the typed characters; unchecked masks them again.
		if (isChecked) {
			passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
}
