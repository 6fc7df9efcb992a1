/*
 * Shows a fixed list of rows from parallel resource-id arrays: names for text, icons for drawables
 * and, optionally, textIds for a second text. The row count comes from names, so the other arrays
 * must be at least as long. The three-argument constructor sets isWeiboList and selects
 * dm_invite_list_item; the four-argument one selects dm_invtie_ways_list_item. getItem has no item
 * to return and gives null.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class DmInviteListAdapter extends BaseAdapter {
    /**
     * Set only by the three-argument constructor; it fixes which layout every row is inflated
     * from.
     */
    private boolean isWeiboList = false;
    private int[] names;
    private int[] icons;
    private int textIds[];
    private Context mContext;


    public DmInviteListAdapter(Context context, int[] array, int[] icon) {
        this.names = array;
        this.icons = icon;
        this.mContext = context;
        this.isWeiboList = true;

    }

    public DmInviteListAdapter(Context context, int[] array, int[] icon, int[] texts) {
        this.names = array;
        this.icons = icon;
        this.textIds = texts;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are kept, but their child views are looked up again on each bind since no
        // holder is stored.
        if (convertView == null) {
            if (!isWeiboList) {
                convertView = View.inflate(mContext, R.layout.dm_invtie_ways_list_item, null);
            } else {
                convertView = View.inflate(mContext, R.layout.dm_invite_list_item, null);
            }
        }
        ImageView iconImage = (ImageView)convertView.findViewById(R.id.iv_invite_item_icon);
        TextView waysView = (TextView)convertView.findViewById(R.id.tv_invite_item_ways);
        TextView waysTextView = (TextView)convertView.findViewById(R.id.tv_invite_ways);
        iconImage.setImageResource(icons[position]);
        waysView.setText(names[position]);
        // Only a layout that contains this view gets the third text. textIds must then be set,
        // through the four-argument constructor or setDate, and cover this position.
        if (waysTextView != null) {
            waysTextView.setText(textIds[position]);
        }
        return convertView;
    }

    /**
     * Swaps the text ids without a refresh, so visible rows keep their old text until they are
     * bound again.
     */
    public void setDate(int[] date) {
        this.textIds = date;
    }
}
