/*
 * Shows a login request from another user and lets the local user answer with one of the actions
 * passed in the intent. The intent supplies the user handle and two parallel int arrays: actions
 * holds the answer codes and actionsStr holds the string resources for the button labels. A tap
 * hands the chosen code to a LoginRequestInputThread and closes the screen, while back sends
 * request code 2403 with value 0 to the user's connection machine. The machine is looked up by
 * that user's id and nickname, and onDestroy removes both the listener and the machine from the
 * manager.
 */
package com.brivanix.zapya.activity.connection;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.user.DmUserHandle;
import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.ConnectionFsmListener;
import com.brivanix.zapya.connection.ConnectFsm.FsmRequest;
import com.brivanix.zapya.connection.ConnectFsm.FsmResult;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class OnLoginRequestActivity extends DmBaseActivity implements OnClickListener,
		ConnectionFsmListener {

	private static final String TAG = "ConnectionModule";
	DmUserHandle user;
	ConnectFsm fsm = null;
	int[] actions;
	int[] actionsStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getIntent().getExtras().getParcelable("userHandle");
		setContentView(R.layout.connection_prompt);
		TextView tv = (TextView) findViewById(R.id.message);
		String msg = String.format(getResources().getString(R.string.login_request_fmt),
				user.getUserProfile().getNickName());
		tv.setText(msg);
		actions = getIntent().getExtras().getIntArray("actions");
		actionsStr = getIntent().getExtras().getIntArray("actionsStr");

		LinearLayout actionList = (LinearLayout) findViewById(R.id.action_list);
		// actionsStr must be at least as long as actions, since button i takes its label from
		// actionsStr[i].
		for (int i = 0; i < actions.length; i++) {
			Button b = new Button(this);
			b.setText(actionsStr[i]);
			b.setGravity(Gravity.LEFT);
			b.setTextSize(18f);
			b.setTextColor(Color.BLACK);
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_right));
			// The tag stores the position i, not the action code; onClick maps it back through
			// actions.
			b.setTag(i);
			b.setOnClickListener(this);
			actionList.addView(b, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		fsm = ConnectFsmManager.getInstance().getFsm(user.getUserProfile().getUserId(),
				user.getUserProfile().getNickName());
		if (fsm == null) {
			finish();
		} else {
			fsm.addListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fsm != null) {
			fsm.removeListener(this);
			// Besides detaching the listener, this removes the machine itself from the manager
			// when the screen goes away.
			ConnectFsmManager.getInstance().removeFsm(fsm);
		}
	}

	@Override
	public void onBackPressed() {
		FsmRequest fsmRequest = new FsmRequest();
		fsmRequest.code = 2403;
		fsmRequest.value = 0;
		fsmRequest.user = user;
		fsm.sendRequest(fsmRequest);
		super.onBackPressed();
	}

	@Override
	public void onStopFsmDone(int requestType, FsmResult result) {
		finish();
	}

	@Override
	public void onProgress(int requestType, FsmResult result, int what, String msg) {
	}

	/**
	 * Each answer starts a new thread that is given this activity and the chosen code.
	 */
	private void userInput(final int choice) {
		new LoginRequestInputThread(this, choice).start();
	}

	@Override
	public void onClick(View v) {
		Integer index = (Integer) v.getTag();
		if (index != null) {
			userInput(actions[index]);
			finish();
		}
	}
}
