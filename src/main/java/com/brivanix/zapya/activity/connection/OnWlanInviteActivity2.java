/*
 * Yes/no version of the WLAN invite prompt: the message is chosen the same way from the parsed
 * invite parameter, its file name and the optional extra text, and the answer goes to a
 * WlanInviteInputThread2 with 1 for yes and 0 for no. Close and no both route through
 * onBackPressed, so they close the screen and refuse in the same way. stopByUser and stopByFsm
 * record whether an answer was sent or the machine stopped, and onStop sends a refusal only when
 * neither is set. The machine is looked up by the user's id and nickname and released in
 * onDestroy.
 */
package com.brivanix.zapya.activity.connection;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.ConnectionFsmListener;
import com.brivanix.zapya.connection.ConnectFsm.FsmResult;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.connection.InviteParser;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class OnWlanInviteActivity2 extends DmBaseActivity implements OnClickListener,
		ConnectionFsmListener {

	private static final String TAG = "ConnectionModule";
	DmWlanUser wlanUser;
	ConnectFsm fsm = null;
	boolean viaXmpp = false;
	boolean stopByFsm = false;
	boolean stopByUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connection_prompt2);
		wlanUser = getIntent().getExtras().getParcelable("wlanUser");
		String param = getIntent().getExtras().getString("param");

		final TextView tv = (TextView) findViewById(R.id.message);
		String extra = "";
		if (AppContextHolder.isExtraEnabled()) {
			extra = getResources().getString(R.string.invite_extra);
		}

		InviteParser p = InviteParser.parse(param);
		String msg = "";
		if (p != null) {
			String fmt = null;
			if (p.payload.fileName == null || p.payload.fileName.length() == 0) {
				fmt = getResources().getString(R.string.invite_fmt);
				msg = String.format(fmt, wlanUser.nickName, extra);
			} else {
				switch (p.payload.type) {
				case 0:
					fmt = getResources().getString(R.string.invite_push_file_fmt);
					break;
				case 1:
					fmt = getResources().getString(R.string.invite_ask_for_share_fmt);
					break;
				case 2:
					fmt = getResources().getString(R.string.invite_push_file_fmt);
					break;
				default:
					break;
				}
				// Types other than 0, 1 and 2 leave fmt null and get the two-argument invite text;
				// type 1 with file "a.jpg", by contrast, formats the ask-for-share text with the
				// nickname, "a.jpg" and extra.
				if (fmt == null) {
					fmt = getResources().getString(R.string.invite_fmt);
					msg = String.format(fmt, wlanUser.nickName, extra);
				} else {
					msg = String.format(fmt, wlanUser.nickName, p.payload.fileName, extra);
				}
			}
		} else {
			String fmt = getResources().getString(R.string.invite_fmt);
			msg = String.format(fmt, wlanUser.nickName, extra);
		}
		viaXmpp = getIntent().getExtras().getBoolean("viaXmpp", false);
		tv.setText(msg);
		((ImageView) findViewById(R.id.dialog_close)).setOnClickListener(this);
		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);

		fsm = ConnectFsmManager.getInstance().getFsm(wlanUser.id, wlanUser.nickName);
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
		if (!stopByFsm && !stopByUser) {
			userInput(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fsm != null) {
			fsm.removeListener(this);
			ConnectFsmManager.getInstance().releaseFsm(fsm);
		}
	}

	@Override
	public void onStopFsmDone(int requestType, FsmResult result) {
		// Marking the stop first keeps the later onStop from sending a refusal.
		stopByFsm = true;
		finish();
	}

	@Override
	public void onProgress(int requestType, FsmResult result, int what, String msg) {
	}

	private void userInput(int choice) {
		// Set before the thread starts, so onStop, which runs after the answer, sees it and sends
		// nothing more.
		stopByUser = true;
		new WlanInviteInputThread2(this, choice).start();
	}

	@Override
	public void onBackPressed() {
		// The close starts before the refusal is sent, but userInput sets stopByUser before onStop
		// can run.
		super.onBackPressed();
		userInput(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_close) {
			onBackPressed();
		} else if (id == R.id.no) {
			onBackPressed();
		} else if (id == R.id.yes) {
			userInput(1);
		}
		// finish runs after every click; for close and no the activity is already finishing from
		// onBackPressed.
		finish();
	}
}
