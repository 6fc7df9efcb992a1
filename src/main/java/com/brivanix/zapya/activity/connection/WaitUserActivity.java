/*
 * Shows a waiting message while a group connection is being set up and lets the user cancel it.
 * onCreate chooses the text from the "from" extra and registers a WaitUserCallback with the shared
 * DmConnectionServiceProxy, and onDestroy removes it. The cancel control and back take the same
 * path: they mark the screen cancelled, set RESULT_CONNECT_CANCEL, stop the group if it has
 * started, and switch the text to a disconnecting message. The screen does not finish itself in
 * that path.
 */
package com.brivanix.zapya.activity.connection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.ui.ConnectionPromptView;

public class WaitUserActivity extends Activity implements OnClickListener {

	public static final int REQUEST_CODE = 0x7895;
	/**
	 * Result code set on cancel so the calling screen can tell a user cancel apart.
	 */
	public static final int RESULT_CONNECT_CANCEL = 99;
	private View cancelBtn;
	/**
	 * Values of the "from" extra; any value other than FROM_SESSION shows the no-network variant
	 * of the text.
	 */
	public static final int FROM_SESSION = 0;
	public static final int FROM_MAIN = 1;
	private ConnectionPromptView prompt = null;
	private TextView message = null;
	/**
	 * Set on cancel only when no group has started yet.
	 */
	boolean userStop = false;
	DmConnectionServiceProxy connectionServiceProxy;
	private ConnectionServiceListener connectionServiceCallback = new WaitUserCallback(
			this);
	private int fromPage = FROM_SESSION;
	private boolean canceled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FROM_SESSION is the default when the extra is absent.
		fromPage = getIntent().getIntExtra("from", FROM_SESSION);
		prompt = new ConnectionPromptView(this, null);
		setContentView(prompt);
		cancelBtn = findViewById(R.id.connect_cancel);
		cancelBtn.setOnClickListener(this);
		message = (TextView) findViewById(R.id.message);
		if (fromPage == FROM_SESSION) {
			message.setText(R.string.create_group_wait_user);
		} else {
			message.setText(R.string.create_group_wait_user_no_network);
		}
		connectionServiceProxy = DmConnectionServiceProxy.getInstance();
		connectionServiceProxy.addListener(connectionServiceCallback);
		// Login requests to the group reach their prompt through the users' machines.
		ConnectFsmManager.getInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the addListener in onCreate, so the proxy stops calling back into a destroyed
		// activity.
		connectionServiceProxy.removeListener(connectionServiceCallback);
	}

	/**
	 * super is not called, so back does not close the screen; it keeps showing the disconnecting
	 * text.
	 */
	@Override
	public void onBackPressed() {
		canceled = true;
		setResult(RESULT_CONNECT_CANCEL);
		// A running group is stopped through stopGroup2; otherwise the cancel is only recorded in
		// the flag.
		if (connectionServiceProxy.isGroupStarted()) {
			connectionServiceProxy.stopGroup2();
		} else if (!userStop) {
			userStop = true;
		}
		message.setText(R.string.session_status_disconnecting);
	}

	@Override
	public void onClick(View v) {
		// The cancel control reuses the back handling.
		onBackPressed();
	}

}
