package com.brivanix.zapya.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.zapya.R;

/**
 * Full-size prompt overlay built from the connection_waiting3 layout. Of its views, only the
 * message text is changed here.
 */
public class ConnectionPromptView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView message;
    private TextView displayBoard;
    static final int PROGRESS_MAX = 100;
    private View displayContainer;

    public ConnectionPromptView(Context context, String displayMsg) {
        super(context);
        // Color 0 is fully transparent, so whatever lies beneath shows around the layout.
        setBackgroundColor(0);
        // -1 for both dimensions is MATCH_PARENT, so the prompt fills its parent.
        setLayoutParams(new LayoutParams(-1, -1));
        View progress = inflate(context, R.layout.connection_waiting3, null);
        addView(progress);
        message = ((TextView) findViewById(R.id.message));
        displayBoard = ((TextView) findViewById(R.id.display_board));
        displayContainer = findViewById(R.id.display_container);
    }

    public void setProgress(String message, int step) {
        this.message.setText(message);
    }

    public void setProgress(int resId, int step) {
        setProgress(getResources().getString(resId), step);
    }
}
