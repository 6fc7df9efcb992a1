/*
 * Builds a small popup of action buttons for one recommended item and hands each tap to a
 * RecommendItemListener. The main constructor inflates the layout, registers this view as the
 * click handler for the delete, subscribe, download and collect labels, and then calls setInfo.
 * setInfo chooses which labels are visible and stores the panel's pixel size in the public width
 * and height fields for the caller to read. onClick first checks the network, and for subscribe
 * and collect also checks login, before passing the stored cell to the listener.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.callback.RecommendItemListener;
import com.brivanix.zapya.util.MediaUtils;

public class DialogProfileRecommend extends RelativeLayout implements View.OnClickListener {

	private Context mContext;

	private TextView delete;
	private TextView download;
	private TextView subscribe;
	private TextView collect;
	public int height;
	public int width;
	private ProfileRecommendAdapter.RecommendCell mRecommend;
	private RecommendItemListener mRecommendActionListener;
	private View recommendView;

	public DialogProfileRecommend(Context context, boolean add, ProfileRecommendAdapter.RecommendCell recommendCell,
	                              RecommendItemListener listener, View parent) {
		super(context);
		mContext = context;
		mRecommendActionListener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_profile_recommend, this, true);
		delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		subscribe = (TextView) findViewById(R.id.subscribe);
		subscribe.setOnClickListener(this);
		download = (TextView) findViewById(R.id.download);
		download.setOnClickListener(this);
		collect = (TextView) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		setInfo(add, recommendCell, parent);
	}

	/**
	 * Neither attribute constructor inflates the layout or sets the listener, so setInfo and
	 * onClick depend on the main constructor having been used.
	 */
	public DialogProfileRecommend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialogProfileRecommend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		if (MediaUtils.checkNetworkError(mContext))
			return;
		if (v == delete) {
			mRecommendActionListener.onDelete(mRecommend);
		} else if (v == subscribe) {
			if (MediaUtils.checkLoginError(mContext)) return;
			mRecommendActionListener.onSubscribe(mRecommend);
		} else if (v == download) {
			mRecommendActionListener.onDownload(mRecommend, recommendView);
		} else if (v == collect) {
			if (MediaUtils.checkLoginError(mContext)) return;
			mRecommendActionListener.onCollect(mRecommend);
		}
	}

	public void setInfo(boolean add, ProfileRecommendAdapter.RecommendCell recommendCell, View view) {
		recommendView = view;
		height = 0;
		mRecommend = recommendCell;
		if (add) {
			delete.setVisibility(View.VISIBLE);
			height++;
		} else {
			delete.setVisibility(View.GONE);
		}
		// An active card shows download and collect, which counts as two rows. Any other card
		// shows only subscribe, which counts as one row.
		if (mRecommend.card.isActive()) {
			download.setVisibility(View.VISIBLE);
			collect.setVisibility(View.VISIBLE);
			subscribe.setVisibility(View.GONE);
			height += 2;
		} else {
			download.setVisibility(View.GONE);
			collect.setVisibility(View.GONE);
			subscribe.setVisibility(View.VISIBLE);
			height++;
		}
		final float scale = getResources().getDisplayMetrics().density;
		width = (int) (66 * scale + 0.5f);
		// height holds the number of visible rows here. It becomes 16dp of padding plus 32dp per
		// row, converted to pixels with rounding. Example: add is true and the card is active, so
		// 3 rows give 16+96=112dp, which is 224px at density 2.0. Width is always 66dp, which is
		// (int)(99.5)=99px at density 1.5.
		height = 16 + height * 32;
		height = (int) (height * scale + 0.5f);
	}
}
