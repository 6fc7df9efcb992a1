/*
 * Renders a text message row. The text comes from the CustomMessage extra when one is present,
 * otherwise from the raw text. For outgoing messages a status icon is shown only while the state
 * is 1.
 */
package com.brivanix.zapya.ui.transfer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.file.provider.FileMessage;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.custom.CustomMessage;

public class MessageView extends SessionViewBase {
    private TextView mMessageView = null;
    private ImageView mStateView = null;

    public MessageView(Context ctx, int layoutId) {
        super(ctx, layoutId);
        mMessageView = (TextView) this.findViewById(R.id.body);
        mStateView = (ImageView) this.findViewById(R.id.status);
        privilege = (ImageView) this.findViewById(R.id.privilege_cion);
    }

    public void update(FileMessage message) {
        super.update(message);
        CustomMessage msg = (CustomMessage)message.getExtra();
        if (msg != null) {
            mMessageView.setText(msg.getMessageText());
        } else {
            mMessageView.setText(message.getText());
        }
        if (message.isOutgoing()) {
            // Incoming messages never change the status icon's visibility, so it keeps whatever
            // the layout set.
            if (message.getState() == 1) {
                mStateView.setVisibility(View.VISIBLE);
            } else {
                mStateView.setVisibility(View.GONE);
            }
        }
    }
}
