/*
 * A ListView that places a progress row in its header (pull-down mode) or footer (any other mode)
 * and calls a listener to load more data when a scroll-state change finds the list at its top or
 * its last row visible. onScroll records the visible indices, and onScrollStateChanged reads them
 * to decide. mRefreshing blocks further calls until the owner calls onRefreshComplete.
 * saveSelectPosition and restoreSelectPosition keep the visible row and its pixel offset across a
 * data change, shifting the position by the number of added rows in pull-down mode.
 */
package com.brivanix.zapya.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.zapya.R;

public class AutoLoadMoreListView extends ListView implements
        AbsListView.OnScrollListener {
    public static final int MODE_NONE = 0;
    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    public static final int MODE_PULL_UP_TO_REFRESH = 2;
    /**
     * Stays MODE_NONE when the attribute is absent; the progress row then goes into the footer and
     * scrolling never triggers a refresh, because neither mode branch in onScrollStateChanged
     * matches.
     */
    private int mMode = MODE_NONE;

    /**
     * Adapter index of the last visible row, written in onScroll and compared with mLastIndex to
     * detect the bottom.
     */
    private int mPageLastIndex = 0;

    private int mLastIndex = 0;

    /**
     * Starts at -1, so no pull-down refresh can fire before the first onScroll call.
     */
    private int mFirstIndex = -1;

    /**
     * Also serves as the "more data" flag: onRefreshComplete(false) clears it, which stops
     * auto-loading and hides the spinner.
     */
    private boolean mIsPullToRefreshEnabled = true;

    /**
     * Set only by refresh() and cleared only by onRefreshComplete(), so one load is outstanding at
     * a time.
     */
    private boolean mRefreshing = false;

    private OnRefreshListener mOnRefreshListener = null;

    private View mMoreLayout = null;

    private ProgressBar mProgressBar = null;
    private SavedScrollPosition saveStatus;

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.brivanix.zapya.Attrs.Styleable.AutoLoadMoreListView);

        if (a.hasValue(R.styleable.AutoLoadListView_mode)) {
            mMode = a.getInteger(R.styleable.AutoLoadListView_mode,
                    MODE_PULL_DOWN_TO_REFRESH);
        }

        // The row is inflated with no parent and then attached as a header or footer, so it
        // occupies an adapter position; in pull-down mode index 0 is this header row.
        mMoreLayout = inflate(context, R.layout.pull_to_refresh_header, null);
        if (a.hasValue(R.styleable.AutoLoadListView_headerBackground)) {
            mMoreLayout.setBackgroundResource(a.getResourceId(
                    R.styleable.AutoLoadListView_headerBackground, -1));
        }
        mProgressBar = (ProgressBar) mMoreLayout
                .findViewById(R.id.pull_to_refresh_progress);

        if (mMode == MODE_PULL_DOWN_TO_REFRESH) {
            addHeaderView(mMoreLayout);
        } else {
            addFooterView(mMoreLayout);
        }

        // The view listens to its own scrolling; installing another scroll listener would replace
        // this one and stop auto-loading.
        setOnScrollListener(this);

        a.recycle();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!mIsPullToRefreshEnabled) {
            return;
        }
        if (!mRefreshing) {
            DmLog.d("dengcb", "scrollState:" + scrollState);

            if (mMode == MODE_PULL_DOWN_TO_REFRESH) {
                if (mFirstIndex == 0) {
                    refresh();
                }
            } else if (mMode == MODE_PULL_UP_TO_REFRESH) {
                // Example: 21 rows give mLastIndex 20; first visible 12 with 9 visible gives 12 +
                // 9 - 1 = 20, which matches and triggers a refresh.
                if (mPageLastIndex == mLastIndex) {
                    refresh();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        mLastIndex = totalItemCount - 1;
        mFirstIndex = firstVisibleItem;
        mPageLastIndex = firstVisibleItem + visibleItemCount - 1;
        if (mIsPullToRefreshEnabled) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * The owner must call this after handling onRefresh; until then mRefreshing stays true and
     * every later refresh() returns early.
     */
    public final void onRefreshComplete(boolean isMoreData) {
        DmLog.d("dengcb", "refresh finished");

        mRefreshing = false;
        mIsPullToRefreshEnabled = isMoreData;
        if (!isMoreData) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public final void setPullToRefreshEnable(boolean isMoreData) {
        mIsPullToRefreshEnabled = isMoreData;
        if (!isMoreData) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is set before the callback, so a refresh() made from inside onRefresh returns at
     * once; with no listener set the view still stays marked as refreshing.
     */
    public final void refresh() {
        if (mRefreshing) {
            DmLog.d("dengcb", "is refreshing");
            return;
        }
        DmLog.d("dengcb", "refresh start");
        mRefreshing = true;
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

	public final void saveSelectPosition() {
		// Each save replaces the previous snapshot; restore uses it once and then drops it.
		saveStatus = new SavedScrollPosition();
		saveStatus.savePosition(this, mMode);
	}

	public final void restoreSelectPosition() {
		if (saveStatus != null) {
			saveStatus.restorePosition(this);
			saveStatus = null;
		}
	}

	final class SavedScrollPosition {

		private int firstPosition;

		private int topOffset;

		private int itemCount;

		private int mode;

		private boolean hasSavedPosition = false;

		public final void savePosition(ListView listView, int mode) {
			View topView;
			// Get the first visible ListView item
			if (mode == MODE_PULL_DOWN_TO_REFRESH) {
				// In pull-down mode the anchor is the row after the first visible one when that
				// row exists, which steps past the header when it is showing.
				firstPosition = listView.getFirstVisiblePosition();
				if (firstPosition + 1 < listView.getCount()) {
					firstPosition += 1;
				}
			} else if (mode == MODE_PULL_UP_TO_REFRESH) {
				firstPosition = listView.getFirstVisiblePosition();
			}
			// getChildAt takes an index relative to the first visible row; a null child means
			// nothing is recorded and the later restore does nothing.
			topView = listView.getChildAt(firstPosition - listView.getFirstVisiblePosition());
			if (null != topView) {
				this.mode = mode;
				topOffset = topView.getTop();
				itemCount = listView.getCount();
				hasSavedPosition = true;
			}
		}

		public final void restorePosition(ListView listView) {
			if (hasSavedPosition) {
				int newFirstPosition;
				int count = listView.getCount();
				if (mode == MODE_PULL_DOWN_TO_REFRESH) {
					// Rows added above the anchor push it down. Example: 20 rows saved with anchor
					// 1, then 30 rows gives 30 - 20 + 1 = 11.
					newFirstPosition = count - itemCount + firstPosition;
				} else {
					newFirstPosition = firstPosition;
				}
				listView.setSelectionFromTop(newFirstPosition, topOffset);
			}
		}
	}
}
