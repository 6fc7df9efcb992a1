/*
 * A ListView with three extras: a pull-to-refresh row at the top, a load-more row at the bottom,
 * and a pinned section header painted over the rows. Touch events move pullRefreshViewState
 * through four states. changeRefreshViewByState then sets the top row's padding, arrow and labels
 * for that state, and it also updates the footer through changeEndViewByState. Scroll callbacks
 * record the first and last visible positions, which both parts use: a pull starts only when
 * position 0 is on screen, and a load-more fires when scrolling stops at the last data row. The
 * adapter must implement PinnedHeaderAdapter, which tells configurePinnedHeaderView how to place
 * the pinned view. Callers report finished work through onRefreshComplete and onLoadMoreComplete.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;

public class PinnedHeaderRefreshListView extends ListView implements OnScrollListener {

    /**
     * Finger travel is divided by this before it becomes header padding, so a 200 px drag moves
     * the header by 100 px.
     */
    private static final int RATIO = 2;

    /**
     * Values of pullRefreshViewState; the transitions between them happen in onTouchEvent,
     * refresh, setLoadComplete and init.
     */
    private static final int RELEASE_TO_REFRESH = 0;

    private static final int PULL_TO_REFRESH = 1;

    private static final int REFRESHING = 2;

    private static final int REFRESH_DONE = 3;

    /**
     * onRefreshComplete holds back its finishing task until at least this many milliseconds have
     * passed since onRefresh.
     */
    private static final long MIN_REFRESHING_TIME = 1500l;

    /**
     * Always true, so every branch that shows, hides or fills the last-updated label runs.
     */
    private static final boolean SHOW_TIME = true;

    /**
     * Tag that marks a row as a section header; configurePinnedHeaderView compares the top row's
     * tag with it.
     */
    static final String HEADER = "header";

    /**
     * Values of mEndState for the footer; while it is ENDINT_LOADING, both scroll-idle and footer
     * clicks skip further load-more requests.
     */
    private static final int ENDINT_LOADING = 1;

    private static final int ENDINT_AUTO_LOAD_DONE = 3;

    private static final int ENDINT_MANUAL_LOAD_DONE = 2;

    private static final int ENDINT_END = 4;

    /**
     * Y position where the current pull began; it is recorded at most once per gesture (guarded by
     * isRecored) and only while position 0 is visible.
     */
    private int startY;

    private boolean isRecored;

    private int headContentWidth;

    /**
     * Measured header height; it is both the negative top padding that hides the header and the
     * scaled drag distance needed to reach RELEASE_TO_REFRESH.
     */
    private int headContentHeight;

    private LinearLayout mRefreshView;

    private ImageView arrowImageView;

    private TextView tipsTextview;

    TextView lastUpdatedTextView;

    int pullRefreshViewState;

    private RotateAnimation animation;

    private RotateAnimation reverseAnimation;

    /**
     * Set on entering RELEASE_TO_REFRESH so that a later PULL_TO_REFRESH plays the reverse arrow
     * rotation; it is cleared there and on ACTION_UP.
     */
    private boolean isBack;

    private OnRefreshListener refreshListener;

    private LayoutInflater inflater;

    /**
     * Set in onRefresh; onRefreshComplete measures MIN_REFRESHING_TIME from this value.
     */
    private long startRefreshTime;

    /**
     * First visible position from onScroll, counting the refresh row; 0 means the list is at its
     * top.
     */
    private int firstItemIndex;

    /**
     * Row made invisible while the pinned copy covers it; restored when the pinned state changes
     * to GONE.
     */
    private View hiddenHeaderView;

    /**
     * Set by casting in setAdapter, so any adapter passed in must implement PinnedHeaderAdapter.
     */
    private PinnedHeaderAdapter mAdapter;

    private int mHeaderViewHeight;

    /**
     * Read by dispatchDraw to decide whether to paint mPinnedHeaderView over the rows.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private View mPinnedHeaderView;

    /**
     * State returned on the previous configurePinnedHeaderView call; onScrollStateChanged also
     * reads it to decide about auto-loading.
     */
    private int lastPinnedHeaderState = PinnedHeaderAdapter.PINNED_HEADER_GONE;
    private OnGetDateListener getDateListener;


    /**
     * Extra view kept in step with the pinned header: hidden on every refresh state change and at
     * the top of the list, shown and brought to front while the header is pushed up.
     */
    private View mCoverView;

    private static final int MAX_ALPHA = 255;


    /**
     * True when the total row count is larger than the visible row count; the footer is hidden
     * while this is false.
     */
    private boolean mEnoughCount;

    private OnLoadMoreListener loadMoreLisener;
    int mEndState;
    private View mEndRootView;
    private ProgressBar mEndLoadProgressBar;
    private TextView mEndLoadTipsTextView;
    private Animation progressAnimation;
    /**
     * While false, the footer stays hidden and scroll-idle at the end triggers nothing.
     */
    boolean canLoadMore = false;
    /**
     * itemCount and lastItemIndex both subtract the refresh row and the footer row, so they
     * compare data rows only.
     */
    private int itemCount;
    private int lastItemIndex;
    private int visibleItemCount;
    private boolean autoLoadMore = false;
    boolean isRefreshable;

    public PinnedHeaderRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PinnedHeaderRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinnedHeaderRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
     * anything it cannot parse; the same color goes to the header and footer labels.
     */
    public void setTextColor(String colorCode) {
        int textColor = Color.parseColor(colorCode);
        tipsTextview.setTextColor(textColor);
        lastUpdatedTextView.setTextColor(textColor);
        mEndLoadTipsTextView.setTextColor(textColor);
    }

    /**
     * The order matters: the header is measured before its padding hides it, and both extra rows
     * are added before any adapter is set. The list starts in REFRESHING, so the header is shown
     * fully until setLoadComplete or a later state change hides it.
     */
    private void init(Context context) {
        setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
        inflater = LayoutInflater.from(context);

        progressAnimation = AnimationUtils.loadAnimation(context,
                R.anim.progress_rotate);

        mRefreshView = (LinearLayout) inflater.inflate(
                R.layout.pull_to_refresh_header, null);

        arrowImageView = (ImageView) mRefreshView
                .findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);

        tipsTextview = (TextView) mRefreshView
                .findViewById(R.id.head_tipsTextView);

        lastUpdatedTextView = (TextView) mRefreshView
                .findViewById(R.id.head_lastUpdatedTextView);


        // The view is not laid out yet, so its measured size would be zero without this explicit
        // measure pass.
        measureView(mRefreshView);
        headContentHeight = mRefreshView.getMeasuredHeight();
        headContentWidth = mRefreshView.getMeasuredWidth();

        // A negative top padding equal to the row's own height pushes its content above the row's
        // top; with a height of 60 px the padding is -60 and nothing shows.
        mRefreshView.setPadding(0, -1 * headContentHeight, 0, 0);

        mRefreshView.invalidate();

        DebugLog.debug("size", "width:" + headContentWidth
                + " height:" + headContentHeight);

        // Passing false keeps the refresh row from being selectable.
        addHeaderView(mRefreshView, null, false);
        addFooterView();
        // A ListView keeps one scroll listener, so setting another one elsewhere would stop the
        // position updates that this class depends on.
        setOnScrollListener(this);

        // The arrow turns from 0 to -180 degrees in 250 ms on entering release, and back in 200
        // ms; setFillAfter keeps the final angle after the animation ends.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        isRefreshable = true;
        pullRefreshViewState = REFRESHING;
        changeRefreshViewByState();
    }

    /**
     * Scrolls to the top and shows the refreshing header, but does not call onRefresh, so the
     * listener is not notified.
     */
    public void refresh() {
        setSelection(0);
        pullRefreshViewState = REFRESHING;
        changeRefreshViewByState();
    }

    public void setLoadComplete() {
        mRefreshView.setVisibility(View.VISIBLE);
        pullRefreshViewState = REFRESH_DONE;
        changeRefreshViewByState();
    }

    /**
     * If the refresh began 400 ms ago, the task is posted with a 1100 ms delay; if it began 2000
     * ms ago, it is posted at once. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one.
     */
    public void onRefreshComplete() {
        PinnedHeaderUpdateTimeTask updateTimeTask = new PinnedHeaderUpdateTimeTask(this);
        long currentTime = System.currentTimeMillis();
        if (currentTime - startRefreshTime > MIN_REFRESHING_TIME) {
            new Handler().post(updateTimeTask);
        } else {
            new Handler().postDelayed(updateTimeTask, MIN_REFRESHING_TIME
                    - (currentTime - startRefreshTime));
        }
    }

    /**
     * The fading edge is turned off so that it does not fade the pinned header drawn at the top.
     */
    public void setPinnedHeaderView(View view) {
        mPinnedHeaderView = view;
        if (mPinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = (PinnedHeaderAdapter) adapter;
        if (SHOW_TIME) {
            lastUpdatedTextView.setText(getContext().getResources().getString(R.string.pull_to_refresh_new_time)
                    + getDateString());
        }
    }

    public void setHomeMovingView(View anotherFloatView) {
        mCoverView = anotherFloatView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press counts as the start of a pull only when the list is already at its
                    // top.
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int) event.getY();
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // Releasing in PULL_TO_REFRESH means the pull was too short, so the header
                    // collapses. Releasing in RELEASE_TO_REFRESH starts a refresh and notifies the
                    // listener.
                    if (pullRefreshViewState != REFRESHING) {
                        if (pullRefreshViewState == REFRESH_DONE) {
                            // 什么都不做
                        }
                        if (pullRefreshViewState == PULL_TO_REFRESH) {
                            pullRefreshViewState = REFRESH_DONE;
                            changeRefreshViewByState();
                        }
                        if (pullRefreshViewState == RELEASE_TO_REFRESH) {
                            pullRefreshViewState = REFRESHING;
                            changeRefreshViewByState();
                            onRefresh();
                        }
                    }

                    isRecored = false;
                    isBack = false;

                    break;

                case MotionEvent.ACTION_MOVE:
                    // If the finger went down lower in the list, the pull starts from the first
                    // move seen after position 0 comes into view.
                    int tempY = (int) event.getY();

                    if (!isRecored && firstItemIndex == 0) {
                        isRecored = true;
                        startY = tempY;
                    }

                    if (pullRefreshViewState != REFRESHING && isRecored) {

                        // 可以松开刷新了
                        if (pullRefreshViewState == RELEASE_TO_REFRESH) {

                            // Keeps the list at its top so that the drag stretches the header
                            // instead of scrolling rows.
                            setSelection(0);

                            // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                            if (((tempY - startY) / RATIO < headContentHeight)
                                    && (tempY - startY) > 0) {
                                pullRefreshViewState = PULL_TO_REFRESH;
                                changeRefreshViewByState();
                            }
                            // 一下子推到顶了
                            else if (tempY - startY <= 0) {
                                pullRefreshViewState = REFRESH_DONE;
                                changeRefreshViewByState();
                            }
                        }
                        // 还没有到达显示松开刷新的时候
                        if (pullRefreshViewState == PULL_TO_REFRESH) {

                            setSelection(0);

                            // 下拉到可以进入RELEASE_TO_REFRESH的状态
                            if ((tempY - startY) / RATIO >= headContentHeight) {
                                pullRefreshViewState = RELEASE_TO_REFRESH;
                                isBack = true;
                                changeRefreshViewByState();
                            }
                            // 上推到顶了
                            else if (tempY - startY <= 0) {
                                pullRefreshViewState = REFRESH_DONE;
                                changeRefreshViewByState();
                            }
                        }

                        // done状态下
                        if (pullRefreshViewState == REFRESH_DONE) {
                            // From DONE, any downward movement from startY starts a new pull.
                            if (tempY - startY > 0) {
                                pullRefreshViewState = PULL_TO_REFRESH;
                                changeRefreshViewByState();
                            }
                        }

                        // 更新headView的paddingTop
                        if (pullRefreshViewState == PULL_TO_REFRESH) {
                            // Example: header height 60 and a drag of 80 give padding -60 + 40 =
                            // -20, so 40 px of the header show.
                            mRefreshView.setPadding(0, -1 * headContentHeight
                                    + (tempY - startY) / RATIO, 0, 0);

                        }

                        // 更新headView的paddingTop
                        if (pullRefreshViewState == RELEASE_TO_REFRESH) {
                            // Here the padding is zero or more; a drag of 160 gives 80 - 60 = 20
                            // px of space above the header content.
                            mRefreshView.setPadding(0, (tempY - startY) / RATIO
                                    - headContentHeight, 0, 0);
                        }

                    }

                    break;
                default:
                    break;
            }
        }
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            DebugLog.errorWithException("PinnedList", "", e);
        }
        return false;
    }

    /**
     * Also updates the footer, because the footer is hidden while a refresh runs, and then
     * requests a redraw.
     */
    final void changeRefreshViewByState() {
        if (mCoverView != null) {
            mCoverView.setVisibility(View.INVISIBLE);
        }
        switch (pullRefreshViewState) {
            case RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                tipsTextview.setVisibility(View.VISIBLE);
                if (SHOW_TIME) {
                    lastUpdatedTextView.setVisibility(View.VISIBLE);
                }

                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);

                tipsTextview.setText(getContext().getResources().getString(R.string.pull_to_refresh_release_label));
                break;
            case PULL_TO_REFRESH:
                tipsTextview.setVisibility(View.VISIBLE);
                if (SHOW_TIME) {
                    lastUpdatedTextView.setVisibility(View.VISIBLE);
                }
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);
                    tipsTextview.setText(R.string.pull_to_refresh_pull_label);
                } else {
                    tipsTextview.setText(R.string.pull_to_refresh_pull_label);
                }
                break;
            case REFRESHING:
                // Zero padding shows the whole header while the refresh runs.
                mRefreshView.setPadding(0, 0, 0, 0);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText(getContext().getResources().getString(R.string.pull_to_refresh_refreshing_label));
                if (SHOW_TIME) {
                    lastUpdatedTextView.setVisibility(View.GONE);
                }
                break;
            case REFRESH_DONE:
                // The header is hidden again; the list jumps to position 0 only when it was
                // already at the top, so a list scrolled elsewhere keeps its place.
                mRefreshView.setPadding(0, -1 * headContentHeight, 0, 0);
                if (firstItemIndex == 0) {
                    setSelection(0);
                }

                arrowImageView.clearAnimation();

                tipsTextview.setText(R.string.pull_to_refresh_release_label);

                if (SHOW_TIME) {
                    lastUpdatedTextView.setVisibility(View.VISIBLE);
                }
                break;
        }
        changeEndViewByState();
        invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The start time is stored before the listener runs, so a listener that completes at once
     * still gets the minimum display time.
     */
    public void onRefresh() {
        startRefreshTime = System.currentTimeMillis();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setOnGetDateListener(OnGetDateListener getDateListener) {
        this.getDateListener = getDateListener;
    }

    /**
     * Passing false removes the refresh row and ignores any exception from the removal; passing
     * true later does not add the row back.
     */
    public void setRefreshable(boolean refreshable) {
        isRefreshable = refreshable;
        if (!isRefreshable) {
            try {
                if (getHeaderViewsCount() > 0) {
                    removeHeaderView(mRefreshView);
                }
            } catch (Exception e) {
            }
        }
    }

    public interface OnRefreshListener {
        public void onRefresh();

    }

    public interface OnGetDateListener {
        public long getDateMillis(Context context);

    }

    /**
     * Uses the listener's time when one is set, otherwise the current time; FORMAT_SHOW_TIME
     * formats only the time of day.
     */
    final String getDateString() {
        long time = System.currentTimeMillis();
        if (getDateListener != null) {
            time = getDateListener.getDateMillis(getContext());
        }
        return DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * “估计”headView的width以及height
     */
    private void measureView(View child) {
        // The width spec is built from a parent spec of 0, which is UNSPECIFIED, so the list's
        // width does not limit it. The height is exact when the layout gives a positive height,
        // otherwise UNSPECIFIED, so the content sets the height.
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int padding = 0;
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                padding, layoutParams.width);
        int lpHeight = layoutParams.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (canLoadMore) {
            if (lastItemIndex == itemCount
                    && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (mEndState == ENDINT_LOADING) {

                } else {
                    if (autoLoadMore) {
                        if (isRefreshable) {
                            // While the list is refreshable, auto-loading is skipped if the pinned
                            // header was last seen pushed up.
                            if (lastPinnedHeaderState != PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP) {
                                mEndState = ENDINT_LOADING;
                                onLoadMore();
                                changeEndViewByState();
                            }
                        } else {
                            mEndState = ENDINT_LOADING;
                            onLoadMore();
                            changeEndViewByState();
                        }
                    } else {
                        // Manual mode only shows the load-more label; a footer click starts the
                        // actual load.
                        mEndState = ENDINT_MANUAL_LOAD_DONE;
                        changeEndViewByState();
                    }
                }
            }
        } else {
            if (mEndRootView != null && mEndRootView.getVisibility() == View.VISIBLE) {
                mEndRootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        itemCount = totalItemCount - 2;
        lastItemIndex = firstVisibleItem + visibleItemCount - 2;
        if (view instanceof PinnedHeaderRefreshListView) {
            ((PinnedHeaderRefreshListView) view)
                    .configurePinnedHeaderView(firstVisibleItem);
        }
        if (firstVisibleItem == 0 && mCoverView != null) {
            mCoverView.setVisibility(View.INVISIBLE);
        }
        // Example: 12 rows in total with 12 visible means the list cannot scroll, so the footer is
        // hidden through changeEndViewByState.
        boolean enough = totalItemCount > visibleItemCount;
        if (enough != mEnoughCount) {
            mEnoughCount = enough;
            changeEndViewByState();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mPinnedHeaderView != null) {
            measureChild(mPinnedHeaderView, widthMeasureSpec,
                    heightMeasureSpec);
            mHeaderViewWidth = mPinnedHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mPinnedHeaderView.getMeasuredHeight();
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mPinnedHeaderView != null) {
            if (mPinnedHeaderView.getHeight() != mHeaderViewHeight) {
                mPinnedHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
            configurePinnedHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * mAdapter is used without a null check, so setAdapter must come before anything that sets a
     * pinned header view and then lays out or scrolls the list.
     */
    public void configurePinnedHeaderView(int position) {
        if (mPinnedHeaderView != null) {
            int state = mAdapter.getPinnedHeaderState(position);
            switch (state) {
                case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                    mHeaderViewVisible = false;
                    if (lastPinnedHeaderState != PinnedHeaderAdapter.PINNED_HEADER_GONE) {
                        if (hiddenHeaderView != null) {
                            hiddenHeaderView.setVisibility(View.VISIBLE);
                            hiddenHeaderView = null;
                        }
                    }
                    break;
                }

                case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                    // getChildAt(0) is the first row on screen, not adapter position 0.
                    View topView = getChildAt(0);
                    // A row tagged HEADER at the top is hidden while the pinned copy is drawn over
                    // it. It is made visible again when the state goes from VISIBLE or PUSHED_UP to GONE.
                    if (HEADER.equals(topView.getTag())) {
                        hiddenHeaderView = topView;
                        topView.setVisibility(View.INVISIBLE);
                    }
                    mAdapter.configurePinnedHeader(mPinnedHeaderView, position, MAX_ALPHA);
                    if (mPinnedHeaderView.getTop() != 0) {
                        mPinnedHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                    }
                    mHeaderViewVisible = true;
                    break;
                }

                case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                    View firstView = getChildAt(0);
                    int bottom = firstView.getBottom();
                    int headerHeight = mPinnedHeaderView.getHeight();
                    int y;
                    int alpha;
                    // Example: a header 40 px tall over a first row whose bottom is at 30 gives y
                    // = -10 and alpha 255 * 30 / 40 = 191, so the header slides up and fades as
                    // the next section arrives.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = MAX_ALPHA;
                    }
                    mAdapter.configurePinnedHeader(mPinnedHeaderView, position, alpha);
                    // The layout runs only when the offset changes, which avoids a layout pass on
                    // every scroll frame.
                    if (mPinnedHeaderView.getTop() != y) {
                        mPinnedHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                    }
                    if (mCoverView != null) {
                        mCoverView.setVisibility(View.VISIBLE);
                        mCoverView.bringToFront();
                    }
                    mHeaderViewVisible = true;
                    break;
            }
            lastPinnedHeaderState = state;
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            if (mHeaderViewVisible && !mRefreshView.isShown()) {
                drawChild(canvas, mPinnedHeaderView, getDrawingTime());
            }
        } catch (Exception e) {
            DebugLog.errorWithException("View", "", e);
        }
    }

    /**
     * Implemented by the adapter. For the first visible position it returns one of the three
     * states below, and it binds the header's content at the given alpha (0 to 255).
     */
    public interface PinnedHeaderAdapter {

        static final int PINNED_HEADER_GONE = 0;

        static final int PINNED_HEADER_VISIBLE = 1;

        static final int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * canLoad is stored even when the listener is null, but auto mode is updated only with a
     * non-null listener, and the footer is hidden whenever the listener is null.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreLisener, boolean auto, boolean canLoad) {
        canLoadMore = canLoad;
        if (loadMoreLisener != null) {
            autoLoadMore = auto;
            if (canLoadMore) {
                mEndRootView.setVisibility(View.VISIBLE);
            } else {
                mEndRootView.setVisibility(View.GONE);
            }
        } else {
            mEndRootView.setVisibility(View.GONE);
        }
        this.loadMoreLisener = loadMoreLisener;
    }

    /**
     * Sets the idle footer state that matches the current mode; this also clears ENDINT_LOADING so
     * the next load can start.
     */
    public void onLoadMoreComplete() {
        if (autoLoadMore) {
            mEndState = ENDINT_AUTO_LOAD_DONE;
        } else {
            mEndState = ENDINT_MANUAL_LOAD_DONE;
        }
        changeEndViewByState();
    }

    /**
     * Enabling resets the footer to its idle state for the current mode; disabling hides the
     * footer and stops any further load-more.
     */
    public void setLoadMoreEnable(boolean enable) {
        if (enable) {
            canLoadMore = true;
            if (autoLoadMore) {
                mEndState = ENDINT_AUTO_LOAD_DONE;
            } else {
                mEndState = ENDINT_MANUAL_LOAD_DONE;
            }
        } else {
            canLoadMore = false;
            mEndRootView.setVisibility(View.GONE);
        }
        changeEndViewByState();
    }

    /**
     * Field initializers run before the constructor body, so autoLoadMore and canLoadMore are
     * still false here: the state becomes MANUAL_LOAD_DONE and the footer starts hidden.
     */
    private void addFooterView() {
        View view = inflater.inflate(R.layout.pull_to_refresh_footer, null);
        mEndRootView = view.findViewById(R.id.footer);
        mEndLoadProgressBar = (ProgressBar) mEndRootView
                .findViewById(R.id.pull_to_refresh_progress);
        mEndLoadTipsTextView = (TextView) mEndRootView
                .findViewById(R.id.load_more);
        // A click starts a load only when loading is allowed and no load is running; while
        // refreshable, it is also refused during a refresh.
        mEndRootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canLoadMore) {
                    if (isRefreshable) {
                        if (!(mEndState == ENDINT_LOADING || pullRefreshViewState == REFRESHING)) {
                            mEndState = ENDINT_LOADING;
                            onLoadMore();
                        }
                    } else {
                        if (mEndState != ENDINT_LOADING) {
                            mEndState = ENDINT_LOADING;
                            onLoadMore();
                        }
                    }

                }
            }
        });
        measureView(view);
        addFooterView(view, null, false);

        if (autoLoadMore) {
            mEndState = ENDINT_AUTO_LOAD_DONE;
        } else {
            mEndState = ENDINT_MANUAL_LOAD_DONE;
        }
        changeEndViewByState();
    }

    /**
     * The loading label and spinner appear only when a listener is set; without one, mEndState may
     * still be set to LOADING by the caller.
     */
    final void onLoadMore() {
        if (loadMoreLisener != null) {
            mEndLoadTipsTextView
                    .setText(R.string.pull_to_refresh_loading_more_label);
            mEndLoadTipsTextView.setVisibility(View.VISIBLE);
            mEndLoadProgressBar.setVisibility(View.VISIBLE);
            loadMoreLisener.onLoadMore();
        }

    }

    /**
     * After the state is applied, the footer is hidden anyway when the list cannot scroll or when
     * a refresh is running in a refreshable list.
     */
    private void changeEndViewByState() {
        if (canLoadMore) {
            switch (mEndState) {
                case ENDINT_LOADING:
                    mEndLoadTipsTextView
                            .setText(R.string.pull_to_refresh_loading_more_label);
                    mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                    mEndLoadProgressBar.setVisibility(View.VISIBLE);
                    break;

                case ENDINT_AUTO_LOAD_DONE:
                    mEndLoadTipsTextView
                            .setText(R.string.pull_to_refresh_load_more_label);
                    mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                    mEndLoadProgressBar.setVisibility(View.GONE);
                    mEndRootView.setVisibility(View.VISIBLE);
                    break;

                case ENDINT_MANUAL_LOAD_DONE:
                    mEndLoadTipsTextView
                            .setText(R.string.pull_to_refresh_load_more_label);
                    mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                    mEndLoadProgressBar.setVisibility(View.GONE);
                    mEndRootView.setVisibility(View.VISIBLE);
                    break;

                case ENDINT_END:
                    mEndRootView.setVisibility(View.GONE);
                    break;
            }

            if (!mEnoughCount || (pullRefreshViewState == REFRESHING && isRefreshable)) {
                mEndRootView.setVisibility(View.GONE);
            }
        } else {
            mEndRootView.setVisibility(View.GONE);
        }
    }
}
