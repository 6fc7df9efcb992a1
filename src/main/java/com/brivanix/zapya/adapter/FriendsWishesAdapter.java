/*
 * Shows UserInfo items in two row styles. Items of kind 4 become tag rows that show only the
 * nickname, and all others show nickname and userId. A new view is inflated on every call and
 * convertView is never reused, so a row can never come back in the other layout, at the cost of
 * one inflation per bind. setData replaces the contents.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;

import java.util.Iterator;
import java.util.List;

public class FriendsWishesAdapter extends ArrayAdapter {

    private static final boolean CAN_ADD_ALL;

    static {
        // ArrayAdapter.addAll only exists from API 11, one above GINGERBREAD_MR1, so older
        // platforms add items one at a time.
        CAN_ADD_ALL = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    private final LayoutInflater mInflater;

    public FriendsWishesAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears first, so a null list leaves the adapter empty; the refresh runs in every case.
     */
    public void setData(List data) {
        clear();
        if (data != null) {
            if (CAN_ADD_ALL) {
                addAll(data);
            } else {
                Object item;
                // add(item) runs in the update clause after the body fetched the item, keeping the
                // original order.
                for (Iterator iterator = data.iterator(); iterator.hasNext(); add(item)) {
                    item = iterator.next();
                }

            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Kind 4 selects the tag layout; every other kind uses the friend row.
        if (((UserInfo)getItem(position)).kind == 4) {
            view = mInflater.inflate(R.layout.friend_list_item_tag, null);
            TextView textView = (TextView)view.findViewById(R.id.addexam_list_item_text);
            textView.setText(((UserInfo)getItem(position)).nickName);
        } else {
            view = mInflater.inflate(R.layout.friend_list_item, null);
            TextView nickName = (TextView)view.findViewById(R.id.wish_friend_name);
            TextView userId = (TextView)view.findViewById(R.id.wish_friend_new_wish);
            nickName.setText(((UserInfo)getItem(position)).nickName);
            userId.setText(((UserInfo)getItem(position)).userId);
        }
        return view;
    }

}
