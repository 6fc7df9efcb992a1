/*
 * Forwards a shared video file message to a set of chat recipients, with an optional note.
 * initData reads the original DmMessage, its FileBody and a recipient map from the intent, and
 * fills in the title and thumbnail. The OK button checks for recipients and a network connection.
 * send then posts one file message per recipient, plus a text message when a note was typed, and
 * closes with a success toast.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.component.ToastUtil;
import com.google.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PrivateSendVideoActivity extends DmBaseActivity implements View.OnClickListener {

    private NetworkImageView mThumbView;
    private TextView mTitlView;
    private TextView mSummaryView;
    private EditText mEditText;
    private TextView mCancelView;
    private TextView mOkView;
    private FileBody fileBody;
    private HashMap<String, String> users;
    private DmMessage message;

    @Override
    protected int setLayoutId() {
        return R.layout.private_send_add_video_layout;
    }

    /**
     * Only the map's keys are used, as recipient ids; three recipients plus a note produce six
     * sendMessage calls. The success toast and finish follow the loop directly.
     */
    private void send(Map<String, String> recipients) {
        String input = mEditText.getText().toString();
        if (input == null) {
            input = "";
        }
        final ChatServiceProxy proxy = ChatServiceProxy.getInstance();
        for (String id : recipients.keySet()) {
            // Each recipient gets a session key built from its id, the current user id and type 2.
            String sessionId = MessageUtil.getUniqueKeyForSession(new SessionKey(id,
                    AccountManager.getUserId(), 2));
            // Copies the source, body type, sender, status and read flag of the original message,
            // but uses the FileBody's JSON and a fresh timestamp.
            DmMessage msg = new DmMessage(sessionId, message.source, message.bodyType,
                    fileBody.toJson(), message.sender, message.senderName,
                    message.status, message.read, System.currentTimeMillis());
            MobclickAgent.onEvent(this, "newPrivateMessage", "onlineVideo");
            proxy.sendMessage(msg);
            if (!TextUtils.isEmpty(input)) {
                // The note is a body type 0 message whose timestamp is always at least 5 ms later
                // than the file message's.
                DmMessage imput = new DmMessage(sessionId, message.source, 0, input,
                        message.sender, message.senderName, message.status,
                        message.read, System.currentTimeMillis() + 5);
                proxy.sendMessage(imput);
            }
        }
        ToastUtil.show(R.string.private_send_video_succ);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                // An empty or missing recipient map makes OK do nothing.
                if (users != null && users.size() != 0) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.show(R.string.common_network_error);
                        return;
                    }
                    send(users);
                }
            default:
                break;
        }

    }

    @Override
    protected boolean initView() {
        mTitlView = (TextView) findViewById(R.id.title);
        mSummaryView = (TextView) findViewById(R.id.summary);
        mThumbView = (NetworkImageView) findViewById(R.id.thumb);
        mEditText = (EditText) findViewById(R.id.input);
        mCancelView = (TextView) findViewById(R.id.cancel);
        mOkView = (TextView) findViewById(R.id.ok);
        return false;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Once the intent exists, message must be present, since getExtra is called on it
            // directly, and its extra must be a FileBody for the cast.
            message = intent.getParcelableExtra("message");
            fileBody = (FileBody) message.getExtra();
            users = (HashMap<String, String>) intent.getSerializableExtra("users");
        }
        // Without a FileBody the title and thumbnail stay empty.
        if (fileBody != null) {
            mTitlView.setText(fileBody.fileName);
            mThumbView.setImageUrl(fileBody.fileThumb);
        }
        // The summary always shows the same fixed string.
        mSummaryView.setText("\u6682\u65e0\u63cf\u8ff0");
        mCancelView.setOnClickListener(this);
        mOkView.setOnClickListener(this);
    }
}
