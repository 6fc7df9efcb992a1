/*
 * Draws a vertical index bar of 30 evenly spaced characters, with the first slot drawn as a search
 * icon when type is not 2. A touch maps its y position to a slot, shows that character in the
 * dialog TextView and scrolls the list to the matching section. setTextView must be called, and
 * either setListView or a list whose adapter is a SectionIndexer, before the bar is touched.
 */
package com.brivanix.zapya.ui;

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
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.adapter.UserFriendAdapter;

public class SiderBarView extends View {
	private Paint paint;
	private char[] indexChars;
	private ListView list;
	private SectionIndexer sectionIndexter = null;
	private TextView mDialogText;
	/**
	 * When type is 2, slot 0 is drawn as text instead of the icon.
	 */
	private int type = 1;
	Bitmap mbitmap;
	private int color = 0xff999999;
	int textSize = 12;

	public SiderBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SiderBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SiderBarView(Context context) {
		super(context);
		init();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	private void init() {
		paint = new Paint();
		paint.setColor(color);

		paint.setTextSize(getResources().getDimension(R.dimen.sidbar_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		indexChars = new char[]{'!', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#', '$', '+'
		};
		mbitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.scroll_bar_search_icon);
	}

	public void setListView(ListView list) {
		this.list = list;
		// Expects the adapter to be a HeaderViewListAdapter that wraps a UserFriendAdapter; any
		// other adapter makes the casts throw.
		HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) list.getAdapter();
		sectionIndexter = (UserFriendAdapter) headerListAdapter.getWrappedAdapter();
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// Divides by the slot height: with a height of 600 each slot is 20 pixels, so y = 45 gives
		// slot 2 ('B'); values are clamped to the first and last slot.
		int index = (int) event.getY() / (getMeasuredHeight() / indexChars.length);
		if (index >= indexChars.length) {
			index = indexChars.length - 1;
		} else if (index < 0) {
			index = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			setBackgroundResource(R.drawable.scrollbar_bg);
			mDialogText.setVisibility(View.VISIBLE);
			// Slot 0 shows the search text at a smaller size than the letters.
			if (index == 0) {
				mDialogText.setText(R.string.search_text);
				mDialogText.setTextSize(16);
			} else {
				mDialogText.setText(String.valueOf(indexChars[index]));
				mDialogText.setTextSize(34);
			}
			if (sectionIndexter == null) {
				sectionIndexter = (SectionIndexer) list.getAdapter();
			}
			// The section is passed as the character code, for example 66 for 'B'.
			int position = sectionIndexter.getPositionForSection((int) indexChars[index]);
			// -1 means no matching section; returning early leaves the dialog shown and skips the
			// list scroll.
			if (position == -1) {
				return true;
			}
			list.setSelection(position);
		} else {
			// Any action other than down or move hides the dialog.
			mDialogText.setVisibility(View.INVISIBLE);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int xPos = getMeasuredWidth() / 2;

		if (indexChars.length > 0) {
			// The height is divided as integers before conversion to float, so any remainder is
			// left unused at the bottom.
			float interval = getMeasuredHeight() / indexChars.length;
			for (int i = 0; i < indexChars.length; i++) {
				if (i == 0 && type != 2) {
					// The icon's top edge sits at the middle of slot 0 and is moved 7 pixels left
					// of centre.
					canvas.drawBitmap(mbitmap, xPos - 7, ((i + 1) * interval) - interval / 2, paint);
				} else {
					// The text baseline is at the bottom of each slot.
					canvas.drawText(String.valueOf(indexChars[i]), xPos, (i + 1) * interval, paint);
				}

			}
		}
		super.onDraw(canvas);
	}
}
