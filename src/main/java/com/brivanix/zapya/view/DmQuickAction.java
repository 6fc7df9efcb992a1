package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.quickactionbar.QuickActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down column of menu entries with an arrow pointing at its anchor: the arrow on top
 * (first) when the column opens below the anchor, the one below (last) when it opens above. The
 * arrow in use (current) is pressed together with the entry next to it.
 */
public class DmQuickAction {

    protected final View anchor;
    final Context context;
    private final PopupWindow window;
    private final LinearLayout root;
    private final LinearLayout track;
    private final List<QuickActionItem> entries = new ArrayList<QuickActionItem>();

    View first;
    View last;
    View current;
    /** How far, in pixels, a finger may leave an entry and still release on it. */
    int margin;

    public DmQuickAction(View anchor) {
        this.anchor = anchor;
        this.context = anchor.getContext();
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        first = new ImageView(context);
        ((ImageView) first).setImageResource(R.drawable.zapya_data_downmenu_arrow_up);
        first.setBackgroundResource(R.drawable.zapya_data_downmenu_arrow_up_blue);
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        track.setBackgroundColor(0xee333333);
        last = new ImageView(context);
        ((ImageView) last).setImageResource(R.drawable.zapya_data_downmenu_arrow_down);
        root.addView(first);
        root.addView(track);
        root.addView(last);
        current = first;

        // Pressing the menu key while the column has key focus closes it and consumes the key.
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean retval = false;
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dismiss();
                    retval = true;
                }
                return retval;
            }
        });

        window = new PopupWindow(context);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(root);
    }

    public void addEntry(QuickActionItem entry) {
        entries.add(entry);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    /**
     * Shows the column with its top at the screen height y, centred on the anchor. When it does
     * not fit below y it opens above the anchor instead.
     */
    public void show(int y) {
        track.removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            track.addView(createEntryView(entries.get(i), i, i == entries.size() - 1));
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        first.setVisibility(View.VISIBLE);
        last.setVisibility(View.GONE);
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = root.getMeasuredWidth();
        int height = root.getMeasuredHeight();
        if (y + height > screenHeight && location[1] - height >= 0) {
            first.setVisibility(View.GONE);
            last.setVisibility(View.VISIBLE);
            current = last;
            y = location[1] - height;
        } else {
            current = first;
        }
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        x = Math.max(0, Math.min(x, screenWidth - width));
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, Math.max(0, y));
        root.requestFocus();
    }

    public void dismiss() {
        window.dismiss();
    }

    private View createEntryView(QuickActionItem entry, final int position, final boolean isLast) {
        final LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundResource(R.drawable.zapya_data_downmenu_blue);
        int padding = margin;
        container.setPadding(padding * 2, padding, padding * 2, padding);
        if (entry.getIcon() != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(entry.getIcon());
            container.addView(icon);
        }
        TextView title = new TextView(context);
        title.setText(entry.getTitle());
        title.setTextColor(Color.WHITE);
        title.setPadding(padding, 0, 0, 0);
        container.addView(title);
        container.setFocusable(true);
        container.setClickable(true);

        // Gaining focus presses the arrow too when this entry is next to the arrow in use; losing
        // focus always releases it.
        container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if ((position == 0 && current == first) || (isLast && current == last))
                        current.setPressed(true);
                } else {
                    current.setPressed(false);
                }
            }
        });

        final View.OnClickListener listener = entry.getOnClickListener();
        if (listener == null) {
            return container;
        }
        // On release the click listener is called here, unless the finger moved beyond the entry
        // plus the margin.
        container.setOnTouchListener(new View.OnTouchListener() {
            boolean cancelled = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // With margin 10 and an entry 100 wide, x from -10 to 109 still counts as
                    // inside.
                    if (x < 0 - margin || x >= view.getWidth() + margin || y < 0 - margin
                            || y >= view.getHeight() + margin) {
                        current.setPressed(false);
                        cancelled = true;
                    }
                    break;

                // A new press clears the cancel flag left by the previous gesture.
                case MotionEvent.ACTION_DOWN:
                    cancelled = false;
                    view.setPressed(true);
                    if (position == 0 && current == first || isLast && current == last)
                        current.setPressed(true);
                    break;

                case MotionEvent.ACTION_UP:
                    current.setPressed(false);
                    view.setPressed(false);
                    if (!cancelled)
                        listener.onClick(container);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    current.setPressed(false);
                    break;
                }
                // Returning false leaves the event to the view's normal handling.
                return false;
            }
        });
        return container;
    }
}
