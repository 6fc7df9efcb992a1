/*
 * Builds one row of COUNT equal-weight item cells, each with a spotlight image centred above it
 * and an initially hidden badge image. Positions come from the screen width, and the cells are
 * exposed through shareViews for SharingPreviewView to fill.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivanix.zapya.Attrs;
import com.brivanix.zapya.R;

public class SharingViewGroup extends RelativeLayout {
	/**
	 * Static, so it is shared by every instance and read by SharingPreviewView; each constructor
	 * recomputes it.
	 */
	public static int COUNT = 4;

	private Drawable spotlight = null;

	private LayoutInflater inflater;

	public SharingItemView shareViews[];

	public SharingViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		int screenW = getResources().getDisplayMetrics().widthPixels;
		int margin = getResources().getDimensionPixelSize(R.dimen.sharing_view_group_margin);
		int w = getResources().getDimensionPixelSize(R.dimen.sharing_view_group_item_w);
		screenW -= margin;
		// For example, a screen width of 1080, a margin of 40 and an item width of 200 give 1040 /
		// 200 = 5 cells; narrower screens are raised to 4.
		COUNT = screenW / w;
		if (COUNT < 4) {
			COUNT = 4;
		}

        TypedArray a = getContext().obtainStyledAttributes(attrs, Attrs.Styleable.SharingViewGroup);
        // The spotlight comes from the layout attribute when it is set, otherwise from the default
        // drawable.
        spotlight = a.getDrawable(R.styleable.ShareGroup_spotlight);
        if (spotlight == null) {
        	spotlight = getResources().getDrawable(R.drawable.kuaina_talk_store_spotlight);
        }
        a.recycle();


		// Continuing the example, 1040 / 5 = 208 pixels per cell.
		int itemWidth = screenW / COUNT;


		inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareViews = new SharingItemView[COUNT];
		int lightW = getResources().getDimensionPixelSize(R.dimen.home_share_light_width);
		int bgW = getResources().getDimensionPixelSize(R.dimen.home_share_badge_margin_left);
		LinearLayout ll = new LinearLayout(context);
		for(int i = 0; i < COUNT; i++) {
			SharingItemView item = (SharingItemView)inflater.inflate(R.layout.sharing_item, null);
			shareViews[i] = item;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			lp.gravity = Gravity.BOTTOM;

			ll.addView(item, lp);

			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.MATRIX);
			iv.setImageDrawable(spotlight);
			LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Centres each spotlight on its cell: with a cell width of 208, i = 0 and lightW =
			// 100, the margin is 104 - 50 = 54.
			lp2.leftMargin = (int)((int)(itemWidth * (i + 0.5)) - lightW * 0.5);
			addView(iv, lp2);

			item.lightView = iv;
		}

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		// A 3 dp bottom margin, converted to pixels and rounded.
		lp.bottomMargin = (int)(3 * context.getResources().getDisplayMetrics().density + 0.5f);
		addView(ll, lp);

		// The badges are added after the item row, so they are drawn on top of it; each starts bgW
		// to the right of its cell's centre.
		for(int i = 0; i < COUNT; i++) {
			LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.leftMargin = (int)(itemWidth * (i + 0.5)) + bgW;
			lp2.topMargin = 0;

			ImageView iv = new ImageView(context);
			iv.setVisibility(View.INVISIBLE);
			addView(iv, lp2);

			shareViews[i].badgeView = iv;
		}
	}

	/**
	 * Shows the group itself but hides every cell until content is set.
	 */
	public void reset() {
		setVisibility(View.VISIBLE);
		if (shareViews != null) {
			for (SharingItemView shareView : shareViews) {
				shareView.setVisibility(View.INVISIBLE);
			}
		}

	}

}
