/*
 * Fits as many share items as the screen width allows into one row and adds a spotlight image and
 * a hidden badge for each item. Each item is given its light and badge, and a
 * HomeListAdapter.ShareTag is set as its tag. reset() shows the row but hides each item together
 * with its extras, and setLightUp swaps the spotlight image on all of them. COUNT is static, so
 * every instance shares it and each construction overwrites it.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.HomeListAdapter;

public class HomeShareView extends RelativeLayout {
    public static int COUNT = 3;
    public HomeShareItemView[] shareViews;
    public String userId;

    private LayoutInflater mInflater;

    public HomeShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(true);
        int widthSize = getResources().getDisplayMetrics().widthPixels;
        int viewMargin = getResources().getDimensionPixelSize(R.dimen.home_share_view_margin);
        int itemVigthXml = getResources().getDimensionPixelSize(R.dimen.home_share_width);
        widthSize = widthSize - viewMargin;
        // Example: a width of 1080 minus a margin of 40 leaves 1040. With a 300-pixel item, COUNT
        // is 3 and each slot becomes 346 pixels wide.
        COUNT = widthSize / itemVigthXml;

        int itemWidthActual = widthSize / COUNT;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        shareViews = new HomeShareItemView[COUNT];
        getResources().getDimensionPixelSize(R.dimen.home_share_item_height);
        int lightWidth = getResources().getDimensionPixelSize(R.dimen.home_share_light_width);
        int badgeLeftMargin = getResources().getDimensionPixelSize(R.dimen.home_share_badge_margin_left);
        int badgeTopMargin = getResources().getDimensionPixelSize(R.dimen.home_share_badge_margin_top);
        for (int i = 0; i < COUNT; i++) {
            ImageView light = new ImageView(context);
            light.setScaleType(ImageView.ScaleType.MATRIX);
            light.setImageResource(R.drawable.kuaina_nearby_store_spotlight);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Centres the light on slot i. With slot 1 at 346 pixels the centre is 519, so a
            // 100-pixel light starts at 469.
            params.leftMargin = (int) ((int) ((i + 0.5) * itemWidthActual) - 0.5 * lightWidth);
            this.addView(light, params);


            // Inflated without a parent, so the layout params are supplied when it is added below.
            HomeShareItemView view = (HomeShareItemView) mInflater.inflate(R.layout.home_list_share_view_item, null);
            shareViews[i] = view;
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.width = itemWidthActual;
            params.leftMargin = itemWidthActual * i;
            this.addView(view, params);
            HomeListAdapter.ShareTag tag = new HomeListAdapter.ShareTag();
            tag.itemView = view;
            view.setTag(tag);
            // Linking the light lets the item's setVisibility override hide or show it.
            view.lightView = light;
        }
        // Badges are added in a second pass, after all items, so they are later children and are
        // drawn above the items and lights.
        for (int i = 0; i < COUNT; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The badge sits at the slot's centre, shifted by the badge margins.
            params.leftMargin = (int) ((i + 0.5) * itemWidthActual) + badgeLeftMargin;
            params.topMargin = badgeTopMargin;
            ImageView badge = new ImageView(context);
            badge.setVisibility(View.INVISIBLE);
            this.addView(badge, params);
            shareViews[i].badgeView = badge;
        }
    }

    public void reset() {
        setVisibility(View.VISIBLE);
        if (shareViews != null) {
            for (HomeShareItemView shareView : shareViews) {
                // Each item's setVisibility override also hides its light, badge and gain view.
                shareView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setLightUp(boolean up) {
        if (shareViews != null) {
            // The off image is used unless up is true.
            int res = R.drawable.kuaina_dynamic_store_spotlightoff;
            if (up) {
                res = R.drawable.kuaina_nearby_store_spotlight;
            }
            for (HomeShareItemView shareView : shareViews) {
                shareView.lightView.setImageResource(res);
            }
        }
    }
}
