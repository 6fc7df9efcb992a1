/*
 * Shows an invitation from a WLAN user and lets the local user answer with one of the action
 * buttons passed in the intent. The message is built from the invite parameter as parsed by
 * InviteParser, any file name it carries, and an extra line added when AppContextHolder enables
 * it; "(xmpp)" is appended for invites flagged viaXmpp. Each answer, including close (0) and back
 * (0), is handed to a WlanInviteInputThread. The connection machine is found by the user's id and
 * nickname, and onDestroy detaches from it and passes it to releaseFsm.
 */
package com.brivanix.zapya.activity.connection;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class OnWlanInviteActivity extends DmBaseActivity implements OnClickListener,
		ConnectionFsmListener {

	private static final String TAG = "ConnectionModule";
	DmWlanUser wlanUser;
	ConnectFsm fsm = null;
	boolean viaXmpp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connection_prompt);
		wlanUser = getIntent().getExtras().getParcelable("wlanUser");
		String param = getIntent().getExtras().getString("param");

		final TextView tv = (TextView) findViewById(R.id.message);
		String extra = "";
		// extra stays empty unless enabled, and it is always the last format argument.
		if (AppContextHolder.isExtraEnabled()) {
			extra = getResources().getString(R.string.invite_extra);
		}

		InviteParser p = InviteParser.parse(param);
		String msg = "";
		if (p != null) {
			String fmt = null;
			// With no file name, the two-argument invite format is used whatever the type.
			if (p.payload.fileName == null || p.payload.fileName.length() == 0) {
				fmt = getResources().getString(R.string.invite_fmt);
				msg = String.format(fmt, wlanUser.nickName, extra);
			} else {
				// Types 0 and 2 share the push-file format and type 1 asks for a share. Only these
				// three set fmt; other types use the two-argument invite format.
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
				// Example: file name "a.jpg" with type 1 gives the ask-for-share text filled with
				// the nickname, "a.jpg" and extra, while the same name with type 5 falls back to
				// the invite text without the file name.
				if (fmt != null) {
					msg = String.format(fmt, wlanUser.nickName, p.payload.fileName, extra);
				} else {
					msg = String.format(getResources().getString(R.string.invite_fmt),
							wlanUser.nickName, extra);
				}
			}
		} else {
			// When parse returns null, the plain invite text is shown.
			String fmt = getResources().getString(R.string.invite_fmt);
			msg = String.format(fmt, wlanUser.nickName, extra);
		}
		viaXmpp = getIntent().getExtras().getBoolean("viaXmpp", false);
		if (viaXmpp) {
			msg += "(xmpp)";
		}
		tv.setText(msg);

		actions = getIntent().getExtras().getIntArray("actions");
		actionsStr = getIntent().getExtras().getIntArray("actionsStr");
		LinearLayout actionList = (LinearLayout) findViewById(R.id.action_list);
		for (int i = 0; i < actions.length; i++) {
			// Buttons are created with the application context; tag i is the position that onClick
			// maps back through actions, so actionsStr needs at least as many entries as actions.
			Button b = new Button(getApplicationContext());
			b.setText(actionsStr[i]);
			b.setGravity(Gravity.LEFT);
			b.setTextSize(18f);
			b.setTextColor(Color.BLACK);
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_right));
			b.setTag(i);
			b.setOnClickListener(this);
			actionList.addView(b, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		((ImageView) findViewById(R.id.dialog_close)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userInput(0);
				finish();
			}
		});

		fsm = ConnectFsmManager.getInstance().getFsm(wlanUser.id, wlanUser.nickName);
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
			// This screen hands the machine to releaseFsm, where the login request screens call
			// removeFsm.
			ConnectFsmManager.getInstance().releaseFsm(fsm);
		}
	}

	@Override
	public void onStopFsmDone(int requestType, FsmResult result) {
		finish();
	}

	@Override
	public void onProgress(int requestType, FsmResult result, int what, String msg) {
	}

	final void userInput(int choice) {
		new WlanInviteInputThread(this, choice).start();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed closes the activity first, and the refusal is then sent with choice
		// 0.
		super.onBackPressed();
		userInput(0);
	}

	@Override
	public void onClick(View v) {
		Integer index = (Integer) v.getTag();
		if (index != null) {
			userInput(actions[index]);
			finish();
		}
	}

	int[] actions;
	int[] actionsStr;
	int actionId = 30864;
}
