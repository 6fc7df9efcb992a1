package com.brivanix.zapya.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The choices for a user's avatar, one row each, with a cancel row under them. A tap dismisses the
 * popup and tells the listener which row was chosen (or that none was).
 */
public class UserAvatarPopupWindow extends PopupWindow {

    public interface Listener {
        void onItemSelected(int index);

        void onCancel();
    }

    Listener listener;

    public UserAvatarPopupWindow(Context context, String[] items, Listener listener) {
        super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        LinearLayout content = (LinearLayout) getContentView();
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView row = newRow(context, items[i]);
            // Click handler for the option at index. The popup is dismissed before the listener
            // is checked.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (UserAvatarPopupWindow.this.listener != null) {
                        UserAvatarPopupWindow.this.listener.onItemSelected(index);
                    }
                }
            });
            content.addView(row);
        }
        TextView cancel = newRow(context, context.getString(android.R.string.cancel));
        // Click handler that dismisses the popup before the listener is checked.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (UserAvatarPopupWindow.this.listener != null) {
                    UserAvatarPopupWindow.this.listener.onCancel();
                }
            }
        });
        content.addView(cancel);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    private static TextView newRow(Context context, String text) {
        TextView row = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.BLACK);
        row.setText(text);
        return row;
    }
}
