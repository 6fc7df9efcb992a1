/*
 * Stacks count list rows vertically for a group. The first row uses a different layout from the
 * member rows. Each row's child views are gathered into a HomeListAdapter.ShareViewHolder, and the
 * holders list keeps them in row order. The attribute-set constructor only creates an empty
 * holders list and adds no rows.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.HomeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeWlanGroupLayout extends LinearLayout {

    public List holders;

    public HomeWlanGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        holders = new ArrayList();
    }

    public HomeWlanGroupLayout(Context context, int count) {
        super(context);
        holders = new ArrayList();
        setWillNotDraw(true);
        setOrientation(LinearLayout.VERTICAL);
        int areaHeight = getResources().getDimensionPixelSize(R.dimen.home_userhead_area_height);
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.home_list_item_height);
        // A count of 0 or less adds no rows.
        for (int i = 0; i < count; i++) {
            View view;
            if (i == 0) {
                view = View.inflate(context, R.layout.home_list_item_v2, null);
            } else {
                view = View.inflate(context, R.layout.home_list_item_member, null);
            }
            HomeListAdapter.ShareViewHolder holder = new HomeListAdapter.ShareViewHolder();
            View contentView = view.findViewById(R.id.content);
            holder.contentView = contentView;
            holder.indicatorView = (ImageView) view.findViewById(R.id.indicator);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.iconGroupView = view.findViewById(R.id.iconGroup);
            holder.textView = (TextView) view.findViewById(R.id.text);
            holder.shareView = (HomeShareView) view.findViewById(R.id.shareview);
            holder.signatureView = (TextView) view.findViewById(R.id.signature);
            holder.noShareView = (TextView) view.findViewById(R.id.no_share);
            holder.sharesCountView = (TextView) view.findViewById(R.id.sharesCount);
            holder.coverView = view.findViewById(R.id.cover);
            holder.vipView = (ImageView) view.findViewById(R.id.vip);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            // The negative top margin pulls each row up by the header area height so that it
            // overlaps the row above. The first row resets this to 0.
            params.topMargin = -areaHeight;
            holder.sharesCountView.setVisibility(View.GONE);
            // The background depends on position. With count 1, only the top style is used. With
            // count 2, the rows get the top and bottom styles. Only the first row shows its shares
            // count.
            if (i == 0) {
                holder.sharesCountView.setVisibility(View.VISIBLE);
                contentView.setBackgroundResource(R.drawable.home_list_item_group_up_bg);
                params.topMargin = 0;
            } else if (i < count - 1) {
                contentView.setBackgroundResource(R.drawable.home_list_item_group_middle_bg);
            } else {
                contentView.setBackgroundResource(R.drawable.home_list_item_group_bottom_bg);
            }
            holders.add(holder);
            addView(view, params);
        }
    }
}
