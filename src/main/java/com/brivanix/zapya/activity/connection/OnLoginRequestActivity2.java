/*
 * Asks the local user to accept or refuse a login request from another user, with yes, no and
 * close controls. When the intent's isExceed is 1, the message uses the exceed format and yes
 * first opens a UserSelectDialog; choosing a user there evicts that user through
 * DmConnectionServiceProxy before the request is accepted. Each answer goes through userInput,
 * which starts a LoginRequestInputThread2 with 1 to accept or 0 to refuse. The stopByUser and
 * stopByFsm flags decide whether onStop must still send a refusal.
 */
package com.brivanix.zapya.activity.connection;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.ConnectionFsmListener;
import com.brivanix.zapya.connection.ConnectFsm.FsmRequest;
import com.brivanix.zapya.connection.ConnectFsm.FsmResult;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.ui.UserSelectDialog;

public class OnLoginRequestActivity2 extends DmBaseActivity implements OnClickListener,
		ConnectionFsmListener, UserSelectDialog.UserSelectCallback {

	private static final String TAG = "ConnectionModule";
	DmUserHandle user;
	ConnectFsm fsm = null;

	UserSelectDialog selectDialog;
	int isExceed = 0;
	/**
	 * Set when the machine reports it has stopped, so onStop sends no answer.
	 */
	boolean stopByFsm = false;
	/**
	 * Set by userInput before its thread starts, so an explicit answer is never followed by a
	 * second refusal from onStop.
	 */
	boolean stopByUser = false;

	DmConnectionServiceProxy connectionProxy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getIntent().getExtras().getParcelable("userHandle");
		isExceed = getIntent().getExtras().getInt("isExceed");
		setContentView(R.layout.connection_prompt2);
		TextView tv = (TextView) findViewById(R.id.message);
		String msg = String.format(getResources().getString(R.string.login_request_fmt), user
				.getUserProfile().getNickName());
		if (isExceed == 1) {
			msg = String.format(getResources().getString(R.string.login_request_exceed_fmt),
					user.getUserProfile().getNickName());
		}
		tv.setText(msg);

		((ImageView) findViewById(R.id.dialog_close)).setOnClickListener(this);
		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);

		connectionProxy = DmConnectionServiceProxy.getInstance();

		fsm = ConnectFsmManager.getInstance().getFsm(user.getUserProfile().getUserId(),
				user.getUserProfile().getNickName());
		if (fsm == null) {
			finish();
		} else {
			fsm.addListener(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the prompt without an answer counts as a refusal
		if (!stopByUser && !stopByFsm) {
			userInput(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fsm != null) {
			fsm.removeListener(this);
			ConnectFsmManager.getInstance().removeFsm(fsm);
		}
		if (selectDialog != null && selectDialog.isShowing()) {
			selectDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// The request is sent only when a machine was found; either way the activity then closes.
		if (fsm != null) {
			FsmRequest fsmRequest = new FsmRequest();
			fsmRequest.code = 2403;
			fsmRequest.value = 0;
			fsmRequest.user = user;
			fsm.sendRequest(fsmRequest);
		}
		super.onBackPressed();
	}

	@Override
	public void onStopFsmDone(int requestType, FsmResult result) {
		stopByFsm = true;
		finish();
	}

	@Override
	public void onProgress(int requestType, FsmResult result, int what, String msg) {
	}

	private void userInput(final int choice) {
		stopByUser = true;
		new LoginRequestInputThread2(this, choice).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_close) {
			userInput(0);
			finish();
		} else if (id == R.id.no) {
			userInput(0);
			finish();
		} else if (id == R.id.yes) {
			// With isExceed at 1 the answer waits until the dialog reports a selection or a
			// cancel, and the screen stays open meanwhile.
			if (isExceed == 1) {
				selectDialog = new UserSelectDialog(this, this);
				selectDialog.setDialogTitle(R.string.evict_user_title);
				selectDialog.setButtonTitle(R.string.evict_user_button);
				selectDialog.show();
			} else {
				userInput(1);
				finish();
			}
		}

	}

	@Override
	public void onUserSelectCanceled() {
		userInput(0);
		finish();
	}

	@Override
	public void onUserSelected(DmUserHandle user) {
		// The parameter shadows the user field, so the user picked in the dialog is the one
		// evicted.
		connectionProxy.evictUser(TAG, user, "");
		userInput(1);
		finish();
	}
}
