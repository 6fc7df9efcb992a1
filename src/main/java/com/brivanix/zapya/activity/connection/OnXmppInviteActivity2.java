/*
 * Yes/no form of the invite prompt, with the same JSON parsing and message building, but with
 * fixed yes, no and close controls and replies through InviteActionTask2. onCreate formats the
 * message, wires the controls and attaches to the connection machine from ConnectFsmManager,
 * finishing at once if there is none. Two flags record why the screen is going away. When neither
 * flag is set, onStop sends a decline (action 0) so the invite still gets an answer when the
 * screen is hidden some other way. onDestroy detaches from the machine and releases it.
 */
package com.brivanix.zapya.activity.connection;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.connection.InviteParser;
import com.brivanix.zapya.activity.base.DmBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OnXmppInviteActivity2 extends DmBaseActivity implements
		OnClickListener, ConnectFsm.ConnectionFsmListener {

	private static final String TAG = "ConnectionModule";

	JSONObject args = null;

	ConnectFsm fsm = null;

	String userId;
	String bssid;
	String ssid;
	String nickName;
	/**
	 * Set when the machine reports its stop is done, so onStop sends no reply to an invite the
	 * machine has already ended.
	 */
	boolean stopByFsm = false;
	/**
	 * Set by userInput, so the onStop that follows an explicit answer does not send a second
	 * reply.
	 */
	boolean stopByUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connection_prompt2);

		Bundle extras = getIntent().getExtras();
		String json = extras.getString("argument");
		try {
			args = new JSONObject(json);
		} catch (JSONException e) {
			DmLog.log(TAG, e.toString());
		}

		userId = args.optString("userId");
		bssid = args.optString("bssid");
		ssid = args.optString("ssid");
		nickName = args.optString("nickName");
		String param = args.optString("param");

		TextView tv = (TextView) findViewById(R.id.message);
		String extra = "";
		if (AppContextHolder.isInviteExtraEnabled()) {
			extra = getResources().getString(R.string.invite_extra);
		}
		String fmt;
		String msg;
		String act = null;
		InviteParser xmppInviteParserOutput = InviteParser.parse(param);
		if (xmppInviteParserOutput != null) {
			if (xmppInviteParserOutput.content.text == null
					|| xmppInviteParserOutput.content.text.length() == 0) {
				fmt = getResources().getString(R.string.invite_fmt);
				msg = String.format(fmt, nickName, extra);
			} else {
				switch (xmppInviteParserOutput.content.type) {
				case 0:
					act = getResources().getString(R.string.invite_push_file_fmt);
					break;
				case 1:
					act = getResources().getString(R.string.invite_ask_for_share_fmt);
					break;
				case 2:
					act = getResources().getString(R.string.invite_push_file_fmt);
					break;
				}
				// Same fallback as the typed path: an unknown type leaves act null and uses the
				// generic two-argument format.
				msg = act == null
						? String.format(getResources().getString(R.string.invite_fmt), nickName, extra)
						: String.format(act, nickName, xmppInviteParserOutput.content.text,
								extra);
			}
		} else {
			msg = String.format(getResources().getString(R.string.invite_fmt),
					nickName, extra);
		}
		// The message is shown as formatted, with no suffix.
		tv.setText(msg);

		((ImageView) findViewById(R.id.dialog_close)).setOnClickListener(this);

		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);

		fsm = ConnectFsmManager.getInstance().getFsm(userId, nickName);
		if (fsm == null) {
			finish();
		} else {
			fsm.addListener(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Reached, for example, when another screen covers this one before any answer; that counts
		// as a decline.
		if (!stopByFsm && !stopByUser) {
			userInput(0);
		}
	}

	@Override
	public void onDestroy() {
		if (fsm != null) {
			// The listener is removed before the machine is released, only if onCreate obtained
			// one.
			fsm.removeListener(this);
			ConnectFsmManager.getInstance().releaseFsm(fsm);
		}
		super.onDestroy();
	}

	private void userInput(int action) {
		// The flag is set before the task starts, so the onStop caused by the finish() that
		// follows sees it and stays quiet.
		stopByUser = true;
		InviteActionTask2 task = new InviteActionTask2(this, action);
		task.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back finishes through super and replies with action 0.
		userInput(0);
	}

	@Override
	public void onClick(View v) {
		// The close and no controls both send 0 and yes sends 1; the screen then finishes for any
		// clicked view.
		switch (v.getId()) {
		case R.id.dialog_close:
			userInput(0);
			break;

		case R.id.no:
			userInput(0);
			break;

		case R.id.yes:
			userInput(1);
			break;
		}

		finish();
	}

	@Override
	public void onStopFsmDone(int action, ConnectFsm.FsmResult result) {
		// The flag must be set before finish() so the later onStop skips the automatic decline.
		stopByFsm = true;
		finish();
	}

	@Override
	public void onProgress(int action, ConnectFsm.FsmResult result, int state,
			String message) {
	}
}
