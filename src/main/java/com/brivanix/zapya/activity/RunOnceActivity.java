/*
 * Shows a given layout at most once per preference key. mayStartActivity records the key as shown
 * in the default SharedPreferences, then starts this activity with the layout id as an extra. The
 * activity inflates that layout and closes when its optional close view is tapped.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brivanix.zapya.R;

public class RunOnceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int rl = getIntent().getIntExtra("layout", 0);
        setContentView(rl);
        ImageView v = (ImageView) findViewById(R.id.close);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public static void mayStartActivity(Context context, int layout, String key) {
        // When the layout is 0 or the key is null or empty, nothing is stored or started.
        if (layout == 0 || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean shown = preferences.getBoolean(key, false);
        if (!shown) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, true);
            // The key is written before the start, so a later call with the same key returns
            // without starting anything.
            editor.commit();
            Intent intent = new Intent(context, RunOnceActivity.class);
            intent.putExtra("layout", layout);
            // NEW_TASK lets callers pass a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
