/*
 * Shows the current user's friends in an indexed multi-select list loaded from the server.
 * initView looks up the list, empty and progress views; initData builds the FriendListAdapter with
 * any preselected ids from the arguments and queues the friend request, whose parsing and result
 * are handled by FriendListParser and FriendListCallback. Each item click toggles a row and
 * reports the adapter's selection to the host when it implements FriendSelectionListener. Touches
 * on the list ask the host to hide the keyboard.
 */
package com.brivanix.zapya.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.FriendListAdapter;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.object.UserAccount;
import com.brivanix.zapya.view.indexableListView.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendListFragment extends DmBaseFragment implements View.OnTouchListener,AdapterView.OnItemClickListener {

	
	static final String TAG = FriendListFragment.class.getSimpleName();
 
	/**
	 * Filled with the user id in getDataFromServer; id 42 gives /v7/users/42/friends/all.
	 */
	private static final String url = "/v7/users/%s/friends/all";
	 
	private View contentView;
	private IndexableListView mListView;
	TextView mEmptyView;
	ProgressBar mProgressBar;
	FriendListAdapter mAdapter;
	

	private FriendSelectionListener mListener;
	/**
	 * Ids from the "checklist" argument; stays null when the fragment has no arguments.
	 */
	private ArrayList<String> mDefaultCheck;
	private HideInputMethodListener mHideInputMethodListener;

	@Override
	protected int setLayoutId() {
		return R.layout.common_list_layout;
	}

	@Override
	protected boolean initView() {
		contentView = getView();
		initViews();
		return false;
	}

	@Override
	protected void initData() {
		initVariables();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		mListView = (IndexableListView) contentView.findViewById(R.id.list);
		mEmptyView = (TextView) contentView.findViewById(R.id.empty);
		// The ListView shows mEmptyView in its place whenever the adapter has no rows.
		mListView.setEmptyView(mEmptyView);
		mProgressBar = (ProgressBar) contentView.findViewById(R.id.progress);		
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(this);
	}

	private void initVariables() {
		 
			if (this.getArguments() != null) {
				mDefaultCheck = this.getArguments().getStringArrayList("checklist");
			}
		  
		// Multiple selection is on from the start; setMultiple can change it later.
		mAdapter = new FriendListAdapter(getActivity(),mDefaultCheck);
		mAdapter.setMultiple(true);
		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);
		 getDataFromServer();
		
	}


	/**
	 * Parser and callback are both built with this fragment when it is constructed, so they exist
	 * before any request is queued.
	 */
	private ParsedRequest.ResponseParser<ArrayList<UserAccount>> parseListener = new FriendListParser(this);

	private ParsedRequest.ResponseListener<ArrayList<UserAccount>> resultListener = new FriendListCallback(this);


	private void getDataFromServer() {

		ParsedRequest<ArrayList<UserAccount>> request = new ParsedRequest<ArrayList<UserAccount>>(0, String.format(url, AccountManager.getUserId()), parseListener,
				resultListener);
		
		RequestManager.enqueue(null, request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
		// Toggle first so getSelected reflects this click. The host is only notified when it
		// implements FriendSelectionListener, since onAttach leaves mListener null otherwise.
		mAdapter.toggle(position);
		if (mListener != null) {
			mListener.onItemSelected(getSelected());
		}


	}

	public interface FriendSelectionListener {
		public void onItemSelected(HashMap<String, String> userIds);

		public void confirm();
	}

	public interface SelectionCallback {
		public void onSelectionChanged(HashMap<String, String> userIds);
	}

	public interface HideInputMethodListener {
		public void onHideInputMethod();
	}

	@Override
	public void onAttach(Activity activity) {
		// Both listeners are optional; an activity implementing neither simply gets no callbacks.
		if (activity instanceof FriendSelectionListener) {
			mListener = (FriendSelectionListener) activity;
		}
		if (activity instanceof HideInputMethodListener) {
			mHideInputMethodListener = (HideInputMethodListener) activity;
		}
		super.onAttach(activity);
	}

	/**
	 * mAdapter is created only in initData, so filtering needs that to have run first.
	 */
	public void filter(CharSequence filterString) {
		mAdapter.getFilter().filter(filterString);
	}


	public void setMultiple(boolean value) {
		// Calls made before initData do nothing; afterwards notifyDataSetChanged redraws the rows
		// in the new mode.
		if (mAdapter != null) {
			mAdapter.setMultiple(value);
			mAdapter.notifyDataSetChanged();
		}
	}

	public int getListViewCount() {
		return mListView.getCount();
	}

	private HashMap<String, String> getSelected() {
		// Null before initData; otherwise the adapter's map of selected users.
		if (mAdapter == null) {
			return null;
		}
		return mAdapter.getSelected();
	}
 

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mListView) {
			// Only ACTION_DOWN triggers the hide, once per gesture; returning false below lets the
			// list still scroll and take clicks.
			if (event.getAction() == MotionEvent.ACTION_DOWN && mHideInputMethodListener != null) {
				mHideInputMethodListener.onHideInputMethod();
			}
		}
		return false;
	}
}
