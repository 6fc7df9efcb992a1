/*
 * Searches users by name or by id and shows paged results in a list. An editor action with new
 * text marks textChanged and calls refreshAndSearch, and search first clears the old results and
 * offset through beforeSearch; onLoadMore calls search again without clearing. Results go to
 * SearchResultListener, built with this fragment. The spinner's selection sets type, which decides
 * whether SearchManager gets the text as a name or as an id.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.account.SearchManager;
import com.brivanix.library.account.SearchManager.UserItem;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.UserProfileActivity;
import com.brivanix.zapya.activity.base.DmBaseFragment;
import com.brivanix.zapya.adapter.SearchFriendsAdapter;
import com.brivanix.zapya.adapter.SearchSpinnerAdapter;
import com.brivanix.zapya.adapter.SearchSpinnerAdapter.SearchType;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView.OnLoadMoreListener;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView.OnRefreshListener;

import java.util.List;

import roboguice.inject.InjectView;

public class InviteSearchFragment extends DmBaseFragment implements
		android.view.View.OnClickListener, OnItemSelectedListener,OnRefreshListener,OnLoadMoreListener {

	/**
	 * Views filled by roboguice injection; onViewCreated uses them only after super.onViewCreated.
	 */
	@InjectView(R.id.search_edit)
	EditText mSearchEdit;
	@InjectView(R.id.list)
	PinnedHeaderRefreshListView mListView;
	@InjectView(R.id.progress_layout)
	LinearLayout progressLayout;
	@InjectView(R.id.empty_view)
	TextView mEmptyView;
	@InjectView(R.id.search_spinner)
	Spinner spinner;
	private SearchSpinnerAdapter mSpinnerAdapter;

	/**
	 * Last searched text; starts null, so the first editor action always counts as a new query.
	 */
	String searchText;
	int offset = 0;

	int limit = 30;

	/**
	 * Set by the editor action and consumed by beforeSearch to decide whether to reset paging.
	 */
	boolean textChanged = false;
	SearchFriendsAdapter mAdapter;

	public static final int MIXED = 0;
	public static final int TYPE_ID = 1;
	public static final int TYPE_NAME = 2;
	int type = MIXED;
	/**
	 * Set before each request in this class so load-more and refresh do not start a second one.
	 */
	boolean searching = false;

	boolean noMore = false;
	DataCallback<List<UserItem>> listener = new SearchResultListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.invite_search_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The starting hint matches the first spinner entry, which is the name search.
		mSearchEdit.setHint(R.string.search_user_hint_name);
		mSearchEdit.setOnEditorActionListener(editorActionlistener);
		mListView.setOnRefreshListener(this);
		// Pull-to-refresh is off; refreshAndSearch still calls mListView.refresh() itself.
		mListView.setRefreshable(false);
		mListView.setOnItemClickListener(itemListener);
		mListView.setOnLoadMoreListener(this,true,false);
		mAdapter = new SearchFriendsAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mEmptyView.setVisibility(View.GONE);
		mListView.onRefreshComplete();
		// The spinner reports to spinnerSelectedListener, not to this fragment's own
		// onItemSelected.
		spinner.setOnItemSelectedListener(spinnerSelectedListener);
		mSpinnerAdapter = new SearchSpinnerAdapter(getActivity(), R.layout.search_type_item, R.id.search_type, getSearchTypes());
		spinner.setAdapter(mSpinnerAdapter);
	}

	/**
	 * Order gives name at position 0 and id at position 1, the mapping onItemSelected assumes.
	 */
	private SearchType[] getSearchTypes() {
		SearchType typeName = new SearchType(TYPE_NAME, getResources().getString(R.string.search_type_name));
		SearchType typeId = new SearchType(TYPE_ID, getResources().getString(R.string.search_type_id));

		return new SearchType[] { typeName, typeId, };
	}

	/**
	 * Only TYPE_ID and TYPE_NAME send a request, each passing the text in its own parameter slot
	 * and null in the other.
	 */
	private void search() {
		beforeSearch();
		switch (type) {
		case TYPE_ID:
			SearchManager.getInstance().searchUsers(null, searchText, limit, offset, listener);
			break;
		case TYPE_NAME:
			SearchManager.getInstance().searchUsers(searchText, null, limit, offset, listener);
			break;
		}
	}

	/**
	 * Paging and results are reset only for a new query; a load-more keeps them.
	 */
	private void beforeSearch() {
		if (textChanged) {
			textChanged = false;
			offset = 0;
			noMore = false;
			mAdapter.clear();
		}
	}

	@Override
	public void onClick(View v) {

	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserItem user = (UserItem) parent.getAdapter().getItem(position);
			Intent intent = new Intent(getActivity(), UserProfileActivity.class);
			intent.putExtra("userid", user.id);
			intent.putExtra("username", user.name);
			startActivity(intent);
		}
	};

	private OnEditorActionListener editorActionlistener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			hideInputMethod();
			// Repeating the same text does nothing, so the action does not reload the same
			// results.
			if (!v.getText().toString().equals(searchText)) {
				textChanged = true;
				searchText = v.getText().toString();
			} else {
				textChanged = false;
			}

			if (textChanged) {
				refreshAndSearch();
			}

			// Returning false leaves the editor's default action handling in place.
			return false;
		}
	};

	final void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow only hides the keyboard. Here it runs after an editor action to hide
		// the keyboard.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		}
	}

	final void refreshAndSearch() {
		// A request already running causes this call to be dropped entirely.
		if (!searching) {
			if(mEmptyView.getVisibility()==View.VISIBLE){
				mEmptyView.setVisibility(View.GONE);
			}
			searching = true;
			mListView.refresh();
			progressLayout.setVisibility(View.VISIBLE);
			search();
		}
	}

	@Override
	public void onLoadMore() {

		// With noMore set, only the list's load-more progress is ended and no request is sent.
		if (!searching) {
			if (noMore) {
				mListView.onLoadMoreComplete();
			} else {
				searching = true;
				search();
			}
		}
	}

	@Override
	public void onRefresh() {
		refreshAndSearch();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 maps to name search; any other position maps to id search.
		if (position == 0) {
			type = TYPE_NAME;
			mSearchEdit.setHint(R.string.search_user_hint_name);
		} else {
			type = TYPE_ID;
			mSearchEdit.setHint(R.string.search_user_hint_id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		type = TYPE_NAME;
		mSearchEdit.setHint(R.string.search_user_hint_name);
	}

	private OnItemSelectedListener spinnerSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The local named type hides the field, so the field is set through
			// InviteSearchFragment.this.
			SearchType type = (SearchType) parent.getItemAtPosition(position);
			InviteSearchFragment.this.type = type.typeCode;

			DebugLog.log("type," + InviteSearchFragment.this.type + ", title" + type.displayName);

			switch (InviteSearchFragment.this.type) {
			case TYPE_ID:
				mSearchEdit.setHint(R.string.search_user_hint_id);
				break;
			case TYPE_NAME:
				mSearchEdit.setHint(R.string.search_user_hint_name);

				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Here type is the fragment's field, since the local of that name exists only inside
			// onItemSelected; the hint is left unchanged.
			type = TYPE_NAME;
		}
	};
}
