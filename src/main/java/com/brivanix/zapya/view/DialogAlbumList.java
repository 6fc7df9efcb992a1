/*
 * An album episode list overlay that works in two modes. In mode 0 it plays an item; in mode 1 it
 * picks several items for download. setListMode fills the adapter from CardManager and switches
 * the top bar. Row taps, load-more and request results go to helper listener classes, which read
 * the package-visible fields. onClick handles select-all, the batch download and closing.
 * Detaching from the window clears the selection state.
 */
package com.brivanix.zapya.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.AlbumDetailFullAdapter;
import com.brivanix.zapya.callback.ItemSelectionListener;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.util.MediaUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("ViewConstructor")
public class DialogAlbumList extends RelativeLayout implements View.OnClickListener {
	/**
	 * These fields are package-visible because AlbumItemClickListener and the other helper
	 * listeners read and update them directly.
	 */
	TextView downloadSeleceVideos;
	String downloadString;
	PinnedHeaderRefreshListView listView;
	Context mContext;
	Album mAlbum;
	/**
	 * Starts at -1, so the first setListMode with 0 or 1 always applies the visibility switch.
	 */
	int mListMode = -1;
	CheckBox checkBox;
	ItemSelectionListener mActionDone;
	AlbumDetailFullAdapter mAdapter;
	int mOffset = 0;
	int mLimit = 20;
	boolean mIsLoadMore = false;
	boolean mNoMoreData = false;
	private TextView closeAlbumList;
	private View downloadTopLayout;

	/**
	 * Field initializers run before the constructor body, so these listeners already exist when
	 * they are attached below.
	 */
	private PinnedHeaderRefreshListView.OnLoadMoreListener loadMoreListener = new AlbumLoadMoreListener(this);


	ParsedRequest.ResponseListener<List<Video>> mRefreshResultListener = new AlbumDataCallback(this);

	private AdapterView.OnItemClickListener mOnItemClickListener = new AlbumItemClickListener(this);



	public DialogAlbumList(Context context, Album album, ItemSelectionListener callback) {
		super(context);
		mContext = context;
		mAlbum = album;
		mActionDone = callback;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_player_list, this, true);

		closeAlbumList = (TextView) findViewById(R.id.closeAlbum);
		closeAlbumList.setOnClickListener(this);

		downloadTopLayout = findViewById(R.id.downloadListTopLayout);
		downloadSeleceVideos = (TextView) findViewById(R.id.downloadSelectVideo);
		downloadSeleceVideos.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkBox.setOnClickListener(this);
		downloadString = getResources().getString(R.string.download_selected);
		downloadSeleceVideos.setText(String.format(downloadString, 0));
		listView = (PinnedHeaderRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setOnLoadMoreListener(loadMoreListener,true, false);
		listView.setRefreshable(false);
		listView.setLoadMoreEnable(true);
		listView.setTextColor("#e5ffffff");


		// Created here but attached to the list only in setListMode.
		mAdapter = new AlbumDetailFullAdapter(mContext);

	}

	/**
	 * This constructor and the next one do not inflate the layout or create the adapter, so the
	 * view fields stay null.
	 */
	public DialogAlbumList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogAlbumList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reloads cards only when CardManager holds more than the adapter. For example, 0 cards in the
	 * adapter and 12 in the manager leads to setData and setAdapter. The mode always reaches the
	 * adapter, but the bars change only when the mode changes. Modes other than 0 and 1 are stored
	 * without changing visibility.
	 */
	public void setListMode(int mode) {
		if (mAdapter.getCount() < CardManager.INSTANCE.getCount()) {
			mAdapter.setData(CardManager.INSTANCE.getCards());
			listView.setAdapter(mAdapter);
		}
		mAdapter.setListMode(mode);
		if (mListMode != mode) {
			mListMode = mode;
			if (mode == 0) {
				closeAlbumList.setVisibility(VISIBLE);
				downloadTopLayout.setVisibility(GONE);
			} else if (mode == 1) {
				downloadTopLayout.setVisibility(VISIBLE);
				closeAlbumList.setVisibility(GONE);
			}
		}

	}



	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the play and selection state so the next attach starts with nothing selected and
		// a zero count.
		mAdapter.clearPos();
		downloadSeleceVideos.setText(String.format(downloadString, 0));
		checkBox.setChecked(false);
	}

	/**
	 * Resets the loading flag and stops the footer spinner so the next load-more can start.
	 */
	public void loadMoreError() {
		mIsLoadMore = false;
		listView.onLoadMoreComplete();
	}

	public void setPlayPos(int pos) {
		mAdapter.setPlayPos(pos);
		// Scrolls so the playing row sits two rows below the top. For example, pos 5 selects 3,
		// and pos 0 to 2 select 0.
		listView.setSelection(pos - 2 > 0 ? (pos - 2) : 0);
		// Pre-marks the playing item for download unless a file with the same title is already
		// present.
		if (!MediaUtils.hasDuplicateFile(mContext,mAdapter.getItem(pos).videoTitle)) {
			mAdapter.changeSelectPosition(pos);
			downloadSeleceVideos.setText(String.format(downloadString, mAdapter.getSelectSize()));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.checkBox:
			mAdapter.selectAll(checkBox.isChecked());
			downloadSeleceVideos.setText(String.format(downloadString, mAdapter.getSelectSize()));
			break;
		case R.id.downloadSelectVideo:
			// An empty selection does nothing. Each selected card is first tagged with this
			// album's id and name, then the whole list goes to the download service.
			if (mAdapter.getSelectCards().size() != 0) {

				MobclickAgent.onEvent(getContext(), "downloadSource", "fullScreenMulti");
				for (int i = 0; i < mAdapter.getSelectCards().size(); i++) {
					mAdapter.getSelectCards().get(i).albumId = mAlbum.id;
					mAdapter.getSelectCards().get(i).albumName = mAlbum.name;
				}

				DownloadServiceUtil.INSTANCE.downloadOnlineVideos(mContext, mAdapter.getSelectCards(),
						new DownloadQueueCompleteListener(this));
			}
			break;
		case R.id.closeAlbum:
			mActionDone.onRefresh();
			break;
		default:
			break;
		}
	}
}
