/*
 * Stand-in for the Umeng feedback SDK's contact screen: the user types a contact (mail, phone),
 * which is kept on this device and dates FeedbackAgent.getUserInfoLastUpdateAt(). Built in code,
 * the SDK's own layout is not part of the app.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ContactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences(FeedbackAgent.PREFS, Context.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText contact = new EditText(this);
        contact.setText(prefs.getString(FeedbackAgent.KEY_CONTACT, ""));
        layout.addView(contact);
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putString(FeedbackAgent.KEY_CONTACT, contact.getText().toString().trim())
                        .putLong(FeedbackAgent.KEY_CONTACT_TIME, System.currentTimeMillis()).commit();
                finish();
            }
        });
        layout.addView(save);
        setContentView(layout);
    }
}
