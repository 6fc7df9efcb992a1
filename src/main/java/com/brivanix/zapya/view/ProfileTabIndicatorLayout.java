package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;

/**
 * The three tabs of a profile: fans (0), recommendations (1) and subscriptions (2), each showing
 * its count over its name. The selected tab is highlighted; the fans tab carries a badge with the
 * number of new fans.
 */
public class ProfileTabIndicatorLayout extends LinearLayout {

    private static final int[] TITLES = { R.string.my_fans, R.string.common_recommend, R.string.follow };
    private static final int COLOR_NORMAL = 0xff888888;
    private static final int COLOR_SELECTED = 0xffff8a00;

    private final View[] mItems = new View[TITLES.length];
    private final TextView[] mCounts = new TextView[TITLES.length];
    private final TextView[] mTitles = new TextView[TITLES.length];
    private final TextView mNewFans;

    public ProfileTabIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        for (int i = 0; i < TITLES.length; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            mCounts[i] = new TextView(context);
            mCounts[i].setText("0");
            mCounts[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTitles[i] = new TextView(context);
            mTitles[i].setText(TITLES[i]);
            mTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.addView(mCounts[i]);
            item.addView(mTitles[i]);
            mItems[i] = item;
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        mNewFans = new TextView(context);
        mNewFans.setTextColor(Color.WHITE);
        mNewFans.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mNewFans.setBackgroundColor(Color.RED);
        mNewFans.setPadding(padding / 2, 0, padding / 2, 0);
        mNewFans.setVisibility(View.GONE);
        // The badge sits on the top right of the fans tab.
        LinearLayout fans = (LinearLayout) mItems[0];
        FrameLayout countFrame = new FrameLayout(context);
        fans.removeView(mCounts[0]);
        countFrame.addView(mCounts[0], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        countFrame.addView(mNewFans, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        fans.addView(countFrame, 0);
        setSelection(0);
    }

    public View getItem(int index) {
        return mItems[index];
    }

    public void setText(int index, String text) {
        mCounts[index].setText(text);
    }

    public void setSelection(int index) {
        for (int i = 0; i < mItems.length; i++) {
            boolean selected = i == index;
            mItems[i].setSelected(selected);
            mCounts[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            mTitles[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * A count of 0 or null hides the badge.
     */
    public void setNewFansNum(Integer count) {
        if (count == null || count <= 0) {
            clearNewFansNumber();
            return;
        }
        mNewFans.setText(count > 99 ? "99+" : String.valueOf(count));
        mNewFans.setVisibility(View.VISIBLE);
    }

    public void clearNewFansNumber() {
        mNewFans.setText("");
        mNewFans.setVisibility(View.GONE);
    }
}
