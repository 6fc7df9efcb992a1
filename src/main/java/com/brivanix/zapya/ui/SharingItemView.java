/*
 * Shows a sharing entry as either its icon, name and summary or a single total text, and switches
 * between the two. badgeView and lightView are public and never set here, so every use checks them
 * for null.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class SharingItemView extends RelativeLayout {
    public ImageView badgeView;
    public ImageView iconImageView;
    public ImageView lightView;
    public TextView nameTextView;
    public TextView sumTextView;
    public TextView totalTextView;

    public SharingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // In layout-editor preview the child lookups and focus requests are skipped.
        if (!isInEditMode()) {
            requestFocus();
            setBackgroundResource(R.drawable.sharing_item_color_selector);
            this.iconImageView = (ImageView) findViewById(R.id.shareIcon);
            this.nameTextView = (TextView) findViewById(R.id.name);
            this.sumTextView = (TextView) findViewById(R.id.summary);
            this.totalTextView = (TextView) findViewById(R.id.sharing_total);
            this.totalTextView.requestFocus();
            this.totalTextView.setBackgroundResource(R.drawable.common_sharing_total_selector);
        }
    }

    /**
     * Hiding or showing the item carries over to the optional light and badge views, which need
     * not be children of this layout.
     */
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (this.lightView != null) {
            this.lightView.setVisibility(visibility);
        }
        if (this.badgeView != null) {
            this.badgeView.setVisibility(visibility);
        }
    }

    public void lightOff() {
        if (this.lightView != null) {
            this.lightView.setVisibility(View.INVISIBLE);
        }
    }

    public void lightOn() {
        if (this.lightView != null) {
            this.lightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the given total. The icon, name, summary, badge and light are hidden but keep
     * their space.
     */
    public void showArrow(String total) {
        totalTextView.setText(total);
        lightOff();
        if (badgeView != null) {
            badgeView.setVisibility(View.INVISIBLE);
        }
        iconImageView.setVisibility(View.INVISIBLE);
        nameTextView.setVisibility(View.INVISIBLE);
        sumTextView.setVisibility(View.INVISIBLE);
        totalTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showArrow: the icon, name, summary, badge and light come back, and the total text
     * is hidden.
     */
    public void hideArrow() {
        lightOn();
        if (badgeView != null) {
            badgeView.setVisibility(View.VISIBLE);
        }
        iconImageView.setVisibility(View.VISIBLE);
        nameTextView.setVisibility(View.VISIBLE);
        sumTextView.setVisibility(View.VISIBLE);
        totalTextView.setVisibility(View.INVISIBLE);
    }
}
