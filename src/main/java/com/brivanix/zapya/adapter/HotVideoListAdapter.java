/*
 * Feeds a pinned-header list with videos appended page by page from card list results, each drawn
 * by ItemHotVideoView. The list only grows: addData appends and redraws, and getData returns the
 * adapter's own list.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.account.CardManager.CardListResult;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.ItemHotVideoView;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HotVideoListAdapter extends BaseAdapter implements PinnedHeaderRefreshListView.PinnedHeaderAdapter {


    private Context context;
   
	
	private List<Video> cards=new ArrayList<Video>();
	
	
	public HotVideoListAdapter(Context context) {
		this.context = context;
			
	}

	/**
	 * Appends in the order of data.items and keeps earlier entries, so repeated pages accumulate.
	 */
	public void addData(CardListResult data) {
		for (Video video : data.items) {
			cards.add(video);
		}
		notifyDataSetChanged();

	}


	public List<Video> getData()
	{
		return cards;
	}
	
	public int getCount() {
		return cards.size();
	}

	public Video getItem(int position) {
		return cards.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHotVideoView iTemVideoImageView;
		if (convertView == null) {
			iTemVideoImageView = (ItemHotVideoView) View.inflate(context,
					R.layout.item_kuaina_hot_video, null);
		} else {
			iTemVideoImageView = (ItemHotVideoView) convertView;
		}
		iTemVideoImageView.setVideoInfo(getItem(position));
		return iTemVideoImageView;
	}

	public int getPinnedHeaderState(int position) {
		// The pinned header is hidden for positions 0 and 1 and shown from position 2 onward.
		if (position <= 1)
			return PINNED_HEADER_GONE;
		return PINNED_HEADER_VISIBLE;
	}

	public void configurePinnedHeader(View header, int position, int alpha) {
	}

}
