/*
 * Specialises RoundListViewAdapter for a friends list using the friends_list_item layout. It takes
 * the row view and its RoundListViewHolder from the base getView, fills the icon and subtitle from
 * the RoundListItem at that position, and picks a rounded background from the row's itemState
 * entry.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapya.R;

import java.util.List;

public class FriendsAdapter extends RoundListViewAdapter {

    public FriendsAdapter(List data, Context context, List state) {
        super(data, context, state);
        // Assigned after the base constructor returns, so only views created after that use this
        // layout.
        viewId = R.layout.friends_list_item;
    }

    @Override
    public int numberOfSectionsInList() {
         return 1;
    }

    @Override
    public int numberOfItemsInSection(int section) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView , ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        RoundListViewHolder holder = (RoundListViewHolder) view.getTag();
        // The holder comes from the base class, so these two views are looked up once per row view
        // and then reused.
        if (holder.iconView == null) {
            holder.iconView = (ImageView)view.findViewById(R.id.icon);
        }
        if (holder.subtitleView == null) {
            holder.subtitleView = (TextView)view.findViewById(R.id.textValue2);
        }
        RoundListItem item = (RoundListItem)mData.get(position);
        // groupId is passed as a drawable resource id and sortOrder becomes the subtitle text.
        holder.iconView.setImageResource(item.groupId);
        holder.subtitleView.setText(item.sortOrder);
        // A state outside these four cases leaves whatever background the row already had.
        switch (itemState.get(position)) {
            case TOP_CAP:
                holder.backgroundView.setBackgroundResource(R.drawable.round_top);
                break;
            case BOTTOM_CAP:
                holder.backgroundView.setBackgroundResource(R.drawable.round_bottom);
                break;
            case NO_CAP:
                holder.backgroundView.setBackgroundResource(R.drawable.round_no);
                break;
            case TOP_AND_BOTTOM:
                holder.backgroundView.setBackgroundResource(R.drawable.round_bottom_and_top);
                break;
        }
        return view;
    }
}
