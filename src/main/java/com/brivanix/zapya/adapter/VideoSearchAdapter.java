/*
 * Shows search results in which each ListItem is either an album (kind 0) or a single video.
 * setData replaces the list, clears ViewStateCache and refreshes. getView builds or reuses an
 * ItemSearchAlbum or ItemSearchVideo row, fills it from the item, and registers the shared
 * VideoSelectCallback again on each bind.
 */
package com.brivanix.zapya.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.VideoSelectCallback;
import com.brivanix.zapya.video.ListItem;
import com.brivanix.zapya.view.ItemSearchAlbum;
import com.brivanix.zapya.view.ItemSearchVideo;
import com.brivanix.zapya.view.ViewStateCache;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchAdapter extends BaseAdapter
{
	private Activity mActivity;
	private List<ListItem>mSearchObjects;
	private VideoSelectCallback mVideoSelectCallback;
	
	public VideoSearchAdapter(Activity activity,VideoSelectCallback callback)
	{
		mActivity=activity;
		mVideoSelectCallback=callback;
		mSearchObjects=new ArrayList<ListItem>();
	}
	
	public void setData(List<ListItem> objects)
	{
		ViewStateCache.clearAll();
		mSearchObjects.clear();
		if(objects!=null)
		{
			mSearchObjects.addAll(objects);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return mSearchObjects.size();
	}

	@Override
	public ListItem getItem(int position) 
	{
		return mSearchObjects.get(position);
	}

	@Override
	public int getItemViewType(int position) 
	{
		// The kind is used directly as the view type, so it must be 0 or 1 to stay within
		// getViewTypeCount.
		return (getItem(position).kind);
	}

	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		int type=getItemViewType(position);
		
		// type 0 is an album row, everything else a single video
		return type==0?bindAlbumView(position,view,parent):bindVideoView(position,view,parent);
	}
	
	private View bindAlbumView(int postion,View view,ViewGroup parent)
	{
		if(view==null)
		{
			// The root of this layout must be an ItemSearchAlbum, because the cast below relies on
			// it.
			view=View.inflate(mActivity,R.layout.search_item_album,null);
		}
		ItemSearchAlbum temp=(ItemSearchAlbum) view;
		temp.setInfo(getItem(postion).getAlbum(),mActivity,postion);
		// The callback is registered on every bind, because a recycled row may have come from
		// another position.
		temp.registerCallback(mVideoSelectCallback);
		return temp;
	}
	
	private View bindVideoView(int postion,View view,ViewGroup parent)
	{
		if(null==view)
		{
			view=View.inflate(mActivity,R.layout.search_item_video,null);
		}
		ItemSearchVideo temp=(ItemSearchVideo) view;
		temp.setInfo(mActivity,getItem(postion).getVideo());
		temp.registerCallback(mVideoSelectCallback);
		return temp;
	}
}
