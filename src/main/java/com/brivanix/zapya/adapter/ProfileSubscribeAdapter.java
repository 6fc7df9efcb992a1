/*
 * Shows FeedEntry subscriptions one per row in a pinned-header list, with each row bound by
 * ItemProfileSubscribeView together with the profile and relation listeners. setData replaces the
 * list and refreshes the relation store from it, while addData only appends. Rows reuse
 * convertView when the list supplies one, and item ids are simply positions.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.object.FeedEntry;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ProfileListener;
import com.brivanix.zapya.callback.RelationStore;
import com.brivanix.zapya.view.ItemProfileSubscribeView;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ProfileSubscribeAdapter extends BaseAdapter implements PinnedHeaderRefreshListView.PinnedHeaderAdapter{

    /**
     * List positions map directly to indexes here, so getItem throws for a position outside 0 to
     * size-1.
     */
    private List<FeedEntry> mSubscribes = new ArrayList<FeedEntry>();
    private Context mContext;
    private boolean isFromMe;
    private ProfileListener mProfileChangeListener;
    private RelationStore mRelationChangeListener;
    
    public ProfileSubscribeAdapter(Context context, ProfileListener profileChangeListener, RelationStore relationChangeListener, boolean isFromMe) { 
        this.mContext = context;
        this.mProfileChangeListener = profileChangeListener;
        this.mRelationChangeListener = relationChangeListener;
        this.isFromMe = isFromMe;
    }
    
    /**
     * The full list is also handed to the room state store here. Pages appended through addData
     * are not passed to refreshFromFeedEntries.
     */
    public void setData(List<FeedEntry> data) {
        mSubscribes.clear();
        mSubscribes.addAll(data);
        mRelationChangeListener.refreshFromFeedEntries(data);
        notifyDataSetChanged();
    }
    
    public void addData(List<FeedEntry> data) {
        mSubscribes.addAll(data);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mSubscribes.size();
    }

    @Override
    public FeedEntry getItem(int position) {
        return mSubscribes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemProfileSubscribeView itemProfileSubscribeView;
        if (convertView == null) {
            // Inflated with no parent; the list attaches the returned view itself.
            itemProfileSubscribeView = (ItemProfileSubscribeView)View.inflate(mContext, R.layout.profile_item_subscribe, null);
        } else {
            itemProfileSubscribeView = (ItemProfileSubscribeView)convertView;
        }
        // Every bind, whether the view is fresh or recycled, passes the current entry, both
        // listeners and the isFromMe flag to the row view.
        itemProfileSubscribeView.setSubscribeInfo(mContext, getItem(position), mProfileChangeListener, mRelationChangeListener, isFromMe);
        return itemProfileSubscribeView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Same rule as the recommend list: positions 0 and 1 hide the pinned header, and later
        // ones show it.
        if (position <= 1) {
            return PINNED_HEADER_GONE;
        }

        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
    	
    }
}
