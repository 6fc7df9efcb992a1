/*
 * Draws a vertical index strip of 30 slots and turns a finger's position on it into a jump in the
 * attached ListView. The first slot holds a search icon and the rest hold letters and symbols.
 * setListView and setTextView must be called before any touch, because onTouchEvent uses the
 * list's SectionIndexer adapter and the overlay TextView without checks. While the finger is down
 * or moving, the strip gets a background and the overlay shows the current slot. Other actions
 * hide the overlay, and lifting the finger clears the background.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class SiderBarView extends View {
	private TextView mDialogText;
	private SectionIndexer sectionIndexter = null;
	private ListView list;
	private Paint paint;
	private char[] indexChars;
	private int type = 1;
	private int color = 0xff999999;
	int textSize = 12;
	Bitmap mbitmap;

	public SiderBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SiderBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SiderBarView(Context context) {
		super(context);
		init();
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	private void init() {
		paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(getResources().getDimension(R.dimen.sidbar_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		// onTouchEvent and onDraw both index this array, so its order is the order of the rows,
		// and slot 0 is handled as the search entry.
		indexChars = new char[] { '!', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z', '#', '$', '+' };
		mbitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.scroll_bar_search_icon);
	}

	public void setListView(ListView _list) {
		list = _list;
		ListAdapter adapter = list.getAdapter();
		if (adapter != null && adapter instanceof SectionIndexer) {
			sectionIndexter = (SectionIndexer) adapter;
		}
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int y = (int) event.getY();
		// Slot height is the measured height divided by 30 in integer arithmetic. For example, a
		// height of 600 gives 20px slots, so y = 45 is slot 2, 'B'. Touches above or below the
		// strip are clamped to the first or last slot.
		int idx = y / (getMeasuredHeight() / indexChars.length);
		if (idx >= indexChars.length) {
			idx = indexChars.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			setBackgroundResource(R.drawable.scrollbar_bg);
			mDialogText.setVisibility(View.VISIBLE);
			if (idx == 0) {
				mDialogText.setText(R.string.search_text);
				mDialogText.setTextSize(16);
			} else {
				mDialogText.setText(String.valueOf(indexChars[idx]));
				mDialogText.setTextSize(34);
			}
			if (sectionIndexter == null) {
				sectionIndexter = (SectionIndexer) list.getAdapter();
			}
			// The char is widened to its code for the section argument; a result of -1 leaves the
			// list where it is.
			int position = sectionIndexter.getPositionForSection(indexChars[idx]);
			if (position == -1) {
				return true;
			}
			list.setSelection(position);

		} else {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float widthCenter = getMeasuredWidth() / 2;
		if (indexChars.length > 0) {
			float height = getMeasuredHeight() / indexChars.length;
			for (int i = 0; i < indexChars.length; i++) {
				// For any type other than 2, the first row draws the search bitmap with its top at
				// the row's middle and 7px left of center. Every other row draws its character
				// with the baseline on the row's bottom edge.
				if (i == 0 && type != 2) {
					canvas.drawBitmap(mbitmap, widthCenter - 7, (i + 1)
							* height - height / 2, paint);
				} else {
					canvas.drawText(String.valueOf(indexChars[i]), widthCenter,
							(i + 1) * height, paint);
				}
			}
		}
		super.onDraw(canvas);
	}
}
