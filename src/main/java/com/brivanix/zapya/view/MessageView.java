/*
 * Session row that shows a text message and an error marker. The base constructor must leave a
 * layout that holds the body and status views, which are looked up once. update refreshes the base
 * state and then sets the marker and the text.
 */
package com.brivanix.zapya.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.object.DmMessage;
import com.brivanix.zapya.R;

@SuppressLint("ViewConstructor")
public class MessageView extends SessionViewBase {

    private TextView mMessageView = null;
    private ImageView mError;

    public MessageView(Context context, int type) {
        super(context, type);
        mMessageView = (TextView) findViewById(R.id.body);
        mError = (ImageView) findViewById(R.id.status);
    }

    @Override
    public void update(DmMessage info) {
        super.update(info);
        // The marker is hidden first so an earlier update's marker is cleared; it shows only for
        // an unsent message with status 0.
        mError.setVisibility(View.GONE);
        if (info.isSent() == false && info.status == 0) {
            mError.setVisibility(View.VISIBLE);
        }
        mMessageView.setText(info.payload.toString());
    }
}
