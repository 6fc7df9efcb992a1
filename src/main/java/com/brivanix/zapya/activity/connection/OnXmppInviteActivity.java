/*
 * Shows an invite prompt whose text comes from the JSON "argument" extra and whose buttons come
 * from the "actions" and "actionsStr" extras, then reports the user's choice through an
 * InviteActionTask. onCreate reads the sender fields, formats the message, adds one button per
 * action, and asks ConnectFsmManager for the connection machine for userId and nickName. If there
 * is no machine, the screen finishes at once; otherwise it listens to that machine. The close
 * icon, back and each button all send an action code, and a finished stop on the machine also
 * closes the screen. onDestroy releases the machine and drops the listener.
 */
package com.brivanix.zapya.activity.connection;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class OnXmppInviteActivity extends DmBaseActivity implements
		OnClickListener, ConnectFsm.ConnectionFsmListener {

	private static final String TAG = "ConnectionModule";

	/**
	 * Parsed invite payload; it stays null when the "argument" string is not valid JSON.
	 */
	JSONObject args = null;

	/**
	 * Action codes sent on click; each button's tag is its index here, so the button with tag 1
	 * sends actions[1].
	 */
	int actions[];

	/**
	 * String resource ids used as button labels, paired by index with actions; it is read for
	 * every index of actions, so it needs at least as many entries.
	 */
	int actionsStr[];

	ConnectFsm fsm = null;

	String userId;
	String bssid;
	String ssid;
	String nickName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connection_prompt);

		Bundle extras = getIntent().getExtras();
		String json = extras.getString("argument");
		try {
			args = new JSONObject(json);
		} catch (JSONException e) {
			DmLog.log(TAG, e.toString());
		}

		// optString returns "" for a missing key rather than null, so the format calls below
		// always get a string.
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
		// If the param parses, carries text and has a known type, a type-specific format takes three
		// arguments (nickName, text, extra). Otherwise the generic format takes two (nickName, extra).
		InviteParser xmppInviteParserOutput = InviteParser.parse(param);
		// A null parse result skips the typed formats and uses the generic two-argument message in
		// the else branch.
		if (xmppInviteParserOutput != null) {
			String act = null;
			if (xmppInviteParserOutput.content.text == null
					|| xmppInviteParserOutput.content.text.length() == 0) {
				fmt = getResources().getString(R.string.invite_fmt);
				msg = String.format(fmt, nickName, extra);
			} else {
				// Types 0 and 2 share the push-file format, and type 1 uses the ask-for-share
				// format; any other type leaves act null, which falls back to the generic format.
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

				if (act == null) {
					fmt = getResources().getString(R.string.invite_fmt);
					msg = String.format(fmt, nickName, extra);
				} else {
					msg = String.format(act, nickName, xmppInviteParserOutput.content.text,
							extra);
				}
			}
		} else {
			fmt = getResources().getString(R.string.invite_fmt);

			msg = String.format(fmt, nickName, extra);
		}
		// The fixed suffix is appended after formatting, so it never takes part in the format
		// arguments.
		tv.setText(msg + "(lbs invite)");

		actions = getIntent().getExtras().getIntArray("actions");
		actionsStr = getIntent().getExtras().getIntArray("actionsStr");

		LinearLayout LayoutList = (LinearLayout) this
				.findViewById(R.id.action_list);
		// Buttons are added in the order of actions, each one filling the width of the list.
		for (int i = 0; i < actions.length; i++) {
			Button btn = new Button(getApplicationContext());
			btn.setText(actionsStr[i]);
			btn.setGravity(Gravity.LEFT);
			btn.setTextSize(18);
			btn.setTextColor(Color.BLACK);
			btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_button_right));
			// The int is boxed to an Integer tag, which is what onClick casts back to find the
			// slot.
			btn.setTag(i);
			btn.setOnClickListener(this);
			LayoutList.addView(btn, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		((ImageView) findViewById(R.id.dialog_close)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing the dialog reports action 0, the same code that back sends.
						userInput(0);
						finish();
					}
				});

		// With no machine for this user, nothing can receive the choice, so the prompt closes
		// straight away without registering.
		fsm = ConnectFsmManager.getInstance().getFsm(userId, nickName);
		if (fsm == null) {
			finish();
		} else {
			fsm.addListener(this);
		}
	}

	@Override
	public void onDestroy() {
		if (fsm != null) {
			// The machine is handed back to the manager and this listener is removed, only when
			// onCreate actually obtained one.
			ConnectFsmManager.getInstance().releaseFsm(fsm);
			fsm.removeListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Starts an InviteActionTask with this activity and the code; the caller does not wait for its
	 * result.
	 */
	final void userInput(int action) {
		InviteActionTask task = new InviteActionTask(this, action);
		task.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already begins finishing the screen; action 0 is then sent as the
		// reply.
		userInput(0);
	}

	@Override
	public void onClick(View v) {
		// Views without an Integer tag are ignored because of the null check; a tagged button
		// sends its action and closes the prompt.
		Integer i = (Integer) (v.getTag());
		if (i != null) {
			userInput(actions[i]);
			finish();
		}
	}

	@Override
	public void onStopFsmDone(int action, ConnectFsm.FsmResult result) {
		// Any completed stop of the machine closes the prompt, whatever its action or result.
		finish();
	}

	@Override
	public void onProgress(int action, ConnectFsm.FsmResult result, int state,
			String message) {
	}

}
