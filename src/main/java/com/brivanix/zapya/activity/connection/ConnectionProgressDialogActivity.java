/*
 * Shows a full-screen progress prompt while the connection state machine for a user connects, and
 * lets the user cancel it. onCreate fetches the machine by userId and nickName and closes at once
 * if none exists; otherwise it registers as listener and calls start. Progress callbacks are
 * forwarded to the UI thread through ProgressUpdateRunnable, and a stop notification from the
 * machine closes the screen. Back presses and the cancel view share one debounced path that
 * cancels both the registry entry and the machine.
 */
package com.brivanix.zapya.activity.connection;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.ConnectionFsmListener;
import com.brivanix.zapya.connection.ConnectFsm.FsmResult;
import com.brivanix.zapya.connection.ConnectFsmManager;
import com.brivanix.zapya.connection.ConnectionRegistry;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.ui.ConnectionPromptView;

import java.util.Timer;
import java.util.regex.Pattern;

public class ConnectionProgressDialogActivity extends DmBaseActivity implements OnClickListener,
        ConnectionFsmListener {

    ConnectionPromptView prompt = null;
    Timer timer = null;
    String userId = null;
    String userName = null;
    ConnectFsm fsm = null;
    View connectCancel = null;
    View dotProgress = null;
    long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        userId = getIntent().getExtras().getString("userId");
        userName = getIntent().getExtras().getString("nickName");
        prompt = new ConnectionPromptView(this, userName);
        setContentView(prompt);
        connectCancel = findViewById(R.id.connect_cancel);
        dotProgress = findViewById(R.id.dot_progress);
        connectCancel.setOnClickListener(this);
        fsm = ConnectFsmManager.getInstance().getFsm(userId, userName);
        if (fsm == null) {
            new StringBuilder(String.valueOf(userName)).append(" fsm is null").toString();
            finish();
        } else {
            // State 0 closes the screen; onStart repeats this check each time the activity becomes
            // visible.
            if (fsm.getState() == 0) {
                finish();
            }
            fsm.addListener(this);
            fsm.start();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animated background is set again on every focus change, so the dot animation
        // restarts from its first frame each time.
        dotProgress.setBackgroundResource(R.anim.dot_progress);
        AnimationDrawable anim = (AnimationDrawable) dotProgress.getBackground();
        anim.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fsm != null)
            fsm.removeListener(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        if (fsm.getState() == 0) {
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // Ignore repeated back presses within two seconds
        long t = System.currentTimeMillis();
        // A press goes through only if it comes at least 2000 ms after the last accepted one:
        // after a press accepted at 10000, one at 11500 is ignored and one at 12100 is accepted.
        // The screen is not closed here; it closes when the machine reports that it has stopped.
        if (t - lastClickTime < 2000) {
            return;
        }
        lastClickTime = t;
        ConnectionRegistry.getInstance().cancelConnection(userId);
        fsm.cancel();
    }

    @Override
    public void onStopFsmDone(int requestType, FsmResult result) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onProgress(int requestType, FsmResult result, int what, String msg) {
        // The callback's values are packed into a runnable so the prompt view is updated on the UI
        // thread.
        runOnUiThread(new ProgressUpdateRunnable(this, msg, what, requestType, result));
    }

    private boolean valid(String text) {
        return Pattern.compile("[0-9a-zA-Z_]{8}").matcher(text).matches();
    }

    @Override
    public void onClick(View v) {
        // Routing the cancel view through onBackPressed makes it share the two-second guard.
        if (v == connectCancel) {
            onBackPressed();
        }
    }

}
