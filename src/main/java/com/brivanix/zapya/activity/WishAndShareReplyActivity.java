/*
 * Lets the user type a reply to a wish or a share and sends it over XMPP to the user named by the
 * launching intent. onCreate reads the jabberID, type and title extras, picks the hint and
 * message-prefix formats for that type, and binds the XMPP service only when a jabberID is
 * present; onDestroy unbinds. The done button sends the fixed prefix followed by the typed text to
 * the nickname taken from the jabberID, then hides the keyboard and closes. The bind intent is
 * kept in a field so unbinding can tell whether a bind was attempted.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.xmpp.service.XMPPService;
import com.brivanix.library.xmpp.service.XmppServiceProxy;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.ui.DmEditText;

public class WishAndShareReplyActivity extends DmBaseActivity {
    static final String TAG = WishAndShareReplyActivity.class.getSimpleName();

    ImageView backImage;
    ImageView doneBtn;
    TextView textView;
    DmEditText dmEditText;
    TextView repTextView;

    XmppServiceProxy mServiceProxy;
    String userId = "";
    String nickName = "";
    String title = "";
    public static final int TYPE_WISH = 0;
    public static final int TYPE_SHARE = 1;
    int type = TYPE_WISH;
    String hintFmt = "";
    String messageFmt = "";

    String hint = "";
    String sendMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sign_edit);
        Intent intent = getIntent();
        userId = intent.getStringExtra("jabberID");
        // A missing type extra falls back to the wish strings.
        type = intent.getIntExtra("type", TYPE_WISH);
        title = intent.getStringExtra("title");
        Resources resources = getResources();

        // Only TYPE_WISH selects the wish strings; any other value, not just TYPE_SHARE, gets the
        // share strings.
        if (type == TYPE_WISH) {
            hintFmt = resources.getString(R.string.reply_wish_hint_fmt);
            messageFmt = resources.getString(R.string.reply_wish_fmt);
        } else {
            hintFmt = resources.getString(R.string.reply_share_hint_fmt);
            messageFmt = resources.getString(R.string.reply_share_fmt);
        }
        // Both formats take the title as their only argument; the hint fills the empty edit box
        // and the formatted message becomes the prefix of every reply.
        hint = String.format(hintFmt, title);
        sendMessage = String.format(messageFmt, title);

        // isEmpty covers both a missing extra (null) and an empty string; in that case there is no
        // bind, nickName stays empty and mServiceIntent stays null.
        if (!TextUtils.isEmpty(userId)) {
            bindXMPPService();
            nickName = JabberUtils.stripDomain(userId);
        }
        backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus is cleared and the keyboard hidden before finishing so the soft input does
                // not stay over the previous screen.
                dmEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dmEditText.getWindowToken(), 0);
                finish();
            }
        });
        doneBtn = (ImageView) findViewById(R.id.done);
        textView = (TextView) findViewById(R.id.user_sign_size_limit);
        textView.setVisibility(View.GONE);
        dmEditText = (DmEditText) findViewById(R.id.user_sign_edit);
        dmEditText.setHint(hint);
        repTextView = (TextView) findViewById(R.id.head_title);
        repTextView.setText(R.string.reply_wish_menu);
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input only shows a prompt and keeps the screen open.
                if (TextUtils.isEmpty(dmEditText.getText().toString())) {
                    Toast.makeText(getApplicationContext(),
                            R.string.reply_empty_prompt, Toast.LENGTH_SHORT).show();
                } else if (mServiceProxy != null) {
                    // Prefix and typed text are joined with no separator, so a prefix "P" and
                    // input "hi" send "Phi"; when mServiceProxy is null the click does nothing at
                    // all.
                    mServiceProxy.sendMessage(nickName,
                            sendMessage + dmEditText.getEditableText().toString());
                    Toast.makeText(getApplicationContext(),
                            R.string.reply_sent, Toast.LENGTH_SHORT).show();
                    dmEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dmEditText.getWindowToken(), 0);

                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindXMPPService();
    }

    /**
     * The same connection object must be passed to bindService and unbindService, so it is held in
     * a field for the activity's lifetime.
     */
    private ServiceConnection mServiceConnection = new XmppServiceConnection(this);
    private Intent mServiceIntent;

    private void bindXMPPService() {
        mServiceIntent = new Intent(this, XMPPService.class);
        mServiceIntent.putExtra("bindlocal", true);

        try {
            // BIND_AUTO_CREATE starts the service if it is not running; an
            // IllegalArgumentException is caught and logged so the screen still opens without the
            // service.
            bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Service wasn't bound!");
        }
    }

    private void unbindXMPPService() {
        // no binding was attempted without a user id
        if (mServiceIntent == null) {
            return;
        }
        try {
            mServiceIntent.removeExtra("bindlocal");
            // unbindService throws IllegalArgumentException when the connection is not registered,
            // for example after a failed bind; catching it lets onDestroy complete.
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Service wasn't bound!");
        }
    }
}
