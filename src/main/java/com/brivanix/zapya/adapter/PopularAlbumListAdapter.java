/*
 * Lists albums as cover rows showing a thumbnail, a new badge, the title, the description and the
 * subscriber and like counts. setData replaces the list from an AlbumPage and addData appends
 * another page, and both notify the list. changeAlbumSubscribe and changeAlbumPraise edit an
 * item's counts in place so the change shows at once.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.object.Album;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.base.ViewFinder;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PopularAlbumListAdapter extends BaseAdapter implements PinnedHeaderRefreshListView.PinnedHeaderAdapter {

	private List<Album> albums = new ArrayList<Album>();
	private LayoutInflater mInflater;
	/**
	 * These fields hold the views of the most recently bound row. getView looks them up again for
	 * every row, so they say nothing about other rows.
	 */
	private ImageView thumb;
	private ImageView newBadge;
	private TextView title;
	private TextView description;
	private TextView subNum;
	private TextView likeNum;
	
	public PopularAlbumListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Album getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only forwards to the superclass.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; no holder is stored, so the lookups below run on
		// every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_album_cover, null);
		}
		thumb = ViewFinder.findView(convertView, R.id.album_thumb);
        newBadge = ViewFinder.findView(convertView, R.id.album_new_badge);
        title = ViewFinder.findView(convertView, R.id.album_title);
        description = ViewFinder.findView(convertView, R.id.album_description);
        subNum = ViewFinder.findView(convertView, R.id.subNum);
        likeNum = ViewFinder.findView(convertView, R.id.likeNum);
		Album item = albums.get(position);
		
		
		ImageLoader.getInstance().displayImage(item.thumb,
				thumb,
				DmApplication.instance.backgroundOptions);
		
		// The badge shows only when isNew equals 1 and is hidden otherwise, so a recycled row
		// never keeps an earlier album's badge.
		newBadge.setVisibility(item.isNew == 1 ? View.VISIBLE : View.GONE);
		title.setText(item.name);
		description.setText(item.desc);
		// Counts are printed as plain numbers through Long.toString.
		subNum.setText(Long.toString(item.subNum));
		likeNum.setText(Long.toString(item.likeNum));
		return convertView;
	}
	
	public void setData(AlbumManager.AlbumPage page) {
		albums.clear();
		for(Album a : page.albums){
			albums.add(a);
		}
		this.notifyDataSetChanged();
	}
	
	public void addData(AlbumManager.AlbumPage page) {
		albums.addAll(page.albums);
		this.notifyDataSetChanged();
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// no pinned header for the first two positions
		if (position <= 1)
			return PINNED_HEADER_GONE;
		else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {

	}
	
	/**
	 * Moves subNum up or down by one and sets isSub to 1 or 0; the position must be a valid index.
	 */
	public void changeAlbumSubscribe(int position, boolean isSub) {
		if(isSub) {
			getItem(position).isSub = 1;
			getItem(position).subNum += 1;
		}else {
			getItem(position).isSub = 0;
			getItem(position).subNum -= 1;
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only likeNum changes, since no praised flag is kept on the album here.
	 */
	public void changeAlbumPraise(int position) {
			getItem(position).likeNum += 1;
		this.notifyDataSetChanged();
	}

}
