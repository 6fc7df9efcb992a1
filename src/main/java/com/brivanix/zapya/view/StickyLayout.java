/*
 * A vertical LinearLayout whose header can be dragged shut or open by vertical swipes; the header
 * and content are found by the resource ids sticky_header and sticky_content.
 * onInterceptTouchEvent decides whether a vertical move is taken over. onTouchEvent then changes
 * the header height by each move delta, and on release the header snaps fully open or closed
 * through an animation thread. setHeaderHeight clamps the height, updates the expanded or
 * collapsed status, notifies the DragListener, and shifts, scales and fades the header. The views
 * are looked up lazily in initData, either on window focus or on the first height change.
 */
package com.brivanix.zapya.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.brivanix.library.common.util.DebugLog;
import com.nineoldandroids.view.ViewHelper;

import java.util.NoSuchElementException;

public class StickyLayout extends LinearLayout {

	/**
	 * Consulted only for a vertical move outside the header that is not an upward drag while
	 * expanded. A true answer, together with a downward move of at least the touch slop, lets the
	 * layout take the gesture.
	 */
	public interface GiveUpTouchEventListener {
		public boolean shouldGiveUpTouchEvent(MotionEvent event);
	}

	/**
	 * Receives status and height changes from setHeaderHeight; initData also sends onExpanded once
	 * with the measured height.
	 */
	public interface DragListener {
		void onExpanded(int oringinHeight);

		void onHeightChanged(int newHeight, int originHeight);

		void onCollapsed();
	}

	private static final String TAG = "StickyLayout";
	private static final boolean DEBUG = true;

	public static final int STATUS_EXPANDED = 1;
	public static final int STATUS_COLLAPSED = 2;

	/**
	 * Set by setHeaderHeight and by the snap decision on release. Intercept reads it so that
	 * upward drags are taken only while expanded.
	 */
	private int mStatus = STATUS_EXPANDED;

	private GiveUpTouchEventListener mGiveUpTouchEventListener;

	private View mHeader;
	private View mContent;

	/**
	 * Full header height, measured in initData or given through setOriginalHeaderHeight. It is the
	 * upper clamp bound and the denominator of the animation fraction.
	 */
	private int mOriginalHeaderHeight;
	/**
	 * Current shown height. onTouchEvent adds raw deltas to it, and setHeaderHeight then pulls it
	 * back into 0..mOriginalHeaderHeight.
	 */
	private int mHeaderHeight;

	private int mTouchSlop;

	/**
	 * Previous position for onTouchEvent deltas. Intercept seeds it on ACTION_DOWN because, when
	 * the layout takes over mid-gesture, onTouchEvent receives only the later events.
	 */
	private int mLastX = 0;
	private int mLastY = 0;
	/**
	 * Gesture start as seen by intercept: deltas there are measured from the DOWN point, not from
	 * the previous event.
	 */
	private int mLastXIntercept = 0;
	private int mLastYIntercept = 0;

	private boolean mIsSticky = true;
	/**
	 * Becomes true only once a positive header height is known, so setHeaderHeight keeps calling
	 * initData until then.
	 */
	private boolean mInitDataSucceed = false;
	/**
	 * While true, moves whose y lies within the current header height are never intercepted.
	 */
	private boolean mDisallowInterceptTouchEventOnHeader = true;

	private static final int TAN = 2;

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Views are looked up only while missing. If the header measures 0 here, mInitDataSucceed
		// stays false and a later setHeaderHeight tries again.
		if (hasWindowFocus && (mHeader == null || mContent == null)) {
			initData();
		}
	}

	private void initData() {
		// Ids are resolved by name at run time; if either id is missing from the package
		// resources, a NoSuchElementException is thrown.
		int headerId = getResources().getIdentifier("sticky_header", "id",
				getContext().getPackageName());
		int contentId = getResources().getIdentifier("sticky_content", "id",
				getContext().getPackageName());
		if (headerId != 0 && contentId != 0) {
			mHeader = findViewById(headerId);
			mContent = findViewById(contentId);
			mOriginalHeaderHeight = mHeader.getMeasuredHeight();
			if (dragListener != null) {
				dragListener.onExpanded(mOriginalHeaderHeight);
			}
			mHeaderHeight = mOriginalHeaderHeight;
			mTouchSlop = ViewConfiguration.get(getContext())
					.getScaledTouchSlop();

			if (mHeaderHeight > 0) {
				mInitDataSucceed = true;
			}

			Log.d(TAG, "mTouchSlop = " + mTouchSlop + "mHeaderHeight = "
					+ mHeaderHeight);
		} else {
			throw new NoSuchElementException(
					"Did your view with id \"sticky_header\" or \"sticky_content\" exists?");
		}
	}

	public void setOnGiveUpTouchEventListener(
			GiveUpTouchEventListener giveUpTouchEventListener) {
		mGiveUpTouchEventListener = giveUpTouchEventListener;
	}

	private boolean dragable = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		// With dragging off, nothing is intercepted and children get every event.
		if (!dragable) {
			return intercepted;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastXIntercept = x;
			mLastYIntercept = y;
			mLastX = x;
			mLastY = y;
			intercepted = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastXIntercept;
			int deltaY = y - mLastYIntercept;

			// Checks run in this order: touches over the header are left alone, and so are mostly
			// horizontal moves (|dy| <= |dx|). An upward move of at least the slop while expanded
			// is taken. Otherwise a downward move of at least the slop is taken only if the
			// give-up listener agrees. For example, with slop 8, expanded, dy = -10 and dx = 3,
			// the move is intercepted.
			if (mDisallowInterceptTouchEventOnHeader
					&& y <= getHeaderHeight()) {
				intercepted = false;
			} else {
				if (Math.abs(deltaY) <= Math.abs(deltaX)) {
					intercepted = false;
				} else if (mStatus == STATUS_EXPANDED && deltaY <= -mTouchSlop) {
					intercepted = true;
				} else if (mGiveUpTouchEventListener != null) {
					if (mGiveUpTouchEventListener
							.shouldGiveUpTouchEvent(event)
							&& deltaY >= mTouchSlop) {
						intercepted = true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			intercepted = false;
			mLastXIntercept = mLastYIntercept = 0;
			break;
		default:
			break;
		}
		DebugLog.debug(TAG, "intercepted=" + (intercepted ? 1 : 0));

		// Even a positive decision is dropped while not sticky.
		return intercepted && mIsSticky;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When not sticky, the event is consumed without moving the header.
		if (!mIsSticky) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			DebugLog.debug(TAG, "mHeaderHeight=" + mHeaderHeight + "  deltaY="
					+ deltaY + "  mlastY=" + mLastY);
			// The height follows the finger one to one and setHeaderHeight clamps it: 180 + 40
			// with an original height of 200 becomes 200.
			mHeaderHeight += deltaY;
			setHeaderHeight(mHeaderHeight);
			break;
		case MotionEvent.ACTION_UP:
			int destHeight = 0;
			// The snap threshold is half the full height: with an original height of 200,
			// releasing at 100 collapses and releasing at 101 expands.
			if (mHeaderHeight <= mOriginalHeaderHeight * 0.5) {
				destHeight = 0;
				mStatus = STATUS_COLLAPSED;
			} else {
				destHeight = mOriginalHeaderHeight;
				mStatus = STATUS_EXPANDED;
			}
			smoothSetHeaderHeight(mHeaderHeight, destHeight, 500);
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
		return true;
	}

	public void smoothSetHeaderHeight(final int from, final int to,
			long duration) {
		smoothSetHeaderHeight(from, to, duration, false);
	}

	public void smoothSetHeaderHeight(final int from, final int to,
			long duration, boolean modifyOriginalHeight) {

		// about 30 frames per second
		final int frameCount = (int) (duration * 1f / 1000 * 30) + 1;
		// Per-frame step. For example, 500 ms gives frameCount 15 + 1 = 16, and going from 120 to
		// 200 gives a step of 5.0. The +1 keeps frameCount at least 1, so a zero duration does not
		// divide by zero.
		final float partation = (to - from) / (float) frameCount;
		// The to value is passed before from in this constructor call.
		new HeaderAnimThread(this, "Thread#smoothSetHeaderHeight", frameCount, to,
				from, partation, modifyOriginalHeight).start();
	}

	public void setOriginalHeaderHeight(int originalHeaderHeight) {
		mOriginalHeaderHeight = originalHeaderHeight;
	}

	public void setHeaderHeight(final int height, boolean initRefreshHeight) {
		// With initRefreshHeight, the given height also becomes the full height, and a positive
		// value marks init as done even if initData measured 0.
		if (initRefreshHeight) {
			if (!mInitDataSucceed) {
				initData();
			}
			setOriginalHeaderHeight(height);
			if (height > 0) {
				mInitDataSucceed = true;
			}
		}
		setHeaderHeight(height);
	}

	public void setHeaderHeight(final int height) {
		if (!mInitDataSucceed) {
			initData();
		}
		Log.d(TAG, "setHeaderHeight height=" + height);

		int realHeight = height;
		// The height is clamped into 0..mOriginalHeaderHeight, so drags past either end stop at
		// the edge.
		if (realHeight <= 0) {
			realHeight = 0;
		} else if (realHeight > mOriginalHeaderHeight) {
			realHeight = mOriginalHeaderHeight;
		}
		// The listener fires on every call, not only on status changes: onCollapsed at height 0
		// and onExpanded for any positive height.
		if (realHeight == 0) {
			mStatus = STATUS_COLLAPSED;
			if (dragListener != null)
				dragListener.onCollapsed();
		} else {
			mStatus = STATUS_EXPANDED;
			if (dragListener != null)
				dragListener.onExpanded(mOriginalHeaderHeight);
		}
		if (mHeader != null && mHeader.getLayoutParams() != null) {
			mHeader.getLayoutParams().height = realHeight;
			mHeader.requestLayout();
			mHeaderHeight = realHeight;
			if (dragListener != null)
				dragListener.onHeightChanged(mHeaderHeight,
						mOriginalHeaderHeight);
			float f = (float) mHeaderHeight / (float) mOriginalHeaderHeight;
			animateViewUp(f);
		} else {
			Log.e(TAG, "null LayoutParams when setHeaderHeight");
		}
	}

	public int getHeaderHeight() {
		return mHeaderHeight;
	}

	public void setSticky(boolean isSticky) {
		mIsSticky = isSticky;
	}

	/**
	 * Pass false to let drags that start over the header move it too.
	 */
	public void requestDisallowInterceptTouchEventOnHeader(
			boolean disallowIntercept) {
		mDisallowInterceptTouchEventOnHeader = disallowIntercept;
	}

	public StickyLayout(Context context) {
		super(context);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private DragListener dragListener;

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	/**
	 * Told the header's shown height on every change.
	 */
	public interface OnDragListener {
		void onDrag(int top);
	}

	/**
	 * Wraps the OnDragListener so that only height changes are passed on. Both setters share one
	 * field, so this replaces any DragListener set before.
	 */
	public void setDragListener(final OnDragListener listener) {
		setDragListener(new DragListener() {
			@Override
			public void onExpanded(int oringinHeight) {
			}

			@Override
			public void onHeightChanged(int newHeight, int originHeight) {
				listener.onDrag(newHeight);
			}

			@Override
			public void onCollapsed() {
			}
		});
	}

	/**
	 * Asked on each touch whether the layout may take it over to move the header.
	 */
	public interface OnGiveUpTouchEventListener {
		boolean giveUpTouchEvent(MotionEvent event);
	}

	/**
	 * Adapts the public listener shape to the internal one; it likewise replaces any earlier
	 * give-up listener.
	 */
	public void setOnGiveUpTouchEventListener(final OnGiveUpTouchEventListener listener) {
		setOnGiveUpTouchEventListener(new GiveUpTouchEventListener() {
			@Override
			public boolean shouldGiveUpTouchEvent(MotionEvent event) {
				return listener.giveUpTouchEvent(event);
			}
		});
	}

	public void setDragable(boolean dragable) {
		this.dragable = dragable;
	}

	/**
	 * At f = 1 the header sits in place, full size and opaque. At f = 0.5 it is shifted up by
	 * height/4.6, scaled to 0.75, with alpha (0.5 - 0.5) * 2 = 0. At f = 0 it is shifted up by
	 * height/2.3 and scaled to 0.5.
	 */
	private void animateViewUp(float f) {
		ViewHelper.setTranslationY(mHeader, -(mHeader.getHeight() / 2.3f) + (mHeader.getHeight() / 2.3f * f));
		ViewHelper.setScaleX(mHeader, 0.5f + f * 0.5f);
		ViewHelper.setScaleY(mHeader, 0.5f + f * 0.5f);
		ViewHelper.setAlpha(mHeader, (f - 0.5f) * 2);
	}

	public boolean isOpened() {
		// A partly dragged header counts as open.
		return mStatus != STATUS_COLLAPSED;
	}
}
