/*
 * Serves as one share item: it finds its icon, name and gain views after inflation, while its
 * light and badge views are assigned later by the parent that creates them. Visibility changes are
 * passed on to those three extra views, so hiding the item hides them too.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class HomeShareItemView extends RelativeLayout {
    public ImageView iconImageView;
    public ImageView lightView;
    public TextView nameTextView;
    public ImageView badgeView;
    public TextView gainView;

    public HomeShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups are skipped in the layout editor's preview mode.
        if (!isInEditMode()) {
            iconImageView = (ImageView) findViewById(R.id.shareIcon);
            nameTextView = (TextView) findViewById(R.id.name);
            gainView = (TextView) findViewById(R.id.gainCount);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (lightView != null) {
            lightView.setVisibility(visibility);
        }
        if (badgeView != null) {
            badgeView.setVisibility(visibility);
        }
        if (gainView != null) {
            gainView.setVisibility(visibility);
        }
    }
}
