/*
 * A full-size, transparent overlay that inflates a connection waiting layout and lets callers
 * change its message text through setProgress.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class ConnectionPromptView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView message;
    private TextView displayBoard;
    static final int PROGRESS_MAX = 100;
    private View displayContainer;

    public ConnectionPromptView(Context context, String displayMsg) {
        super(context);
        // Transparent, so whatever lies beneath shows around the layout.
        setBackgroundColor(Color.TRANSPARENT);
        // The prompt fills its parent.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Inflated without a parent and added as a child, so the lookups below search inside it.
        View progress = inflate(context, R.layout.connection_waiting3, null);
        addView(progress);
        message = ((TextView) findViewById(R.id.message));
        displayBoard = ((TextView) findViewById(R.id.display_board));
        displayContainer = findViewById(R.id.display_container);
    }

    public void setProgress(String message, int step) {
        this.message.setText(message);
    }

    /**
     * Resolves the string resource and passes it on with the same step.
     */
    public void setProgress(int resId, int step) {
        setProgress(getResources().getString(resId), step);
    }
}
