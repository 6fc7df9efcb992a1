/*
 * A LinearLayout that inflates a row of three image buttons with text labels, keeps references to
 * them, hands the buttons out by index and rescales all three labels together.
 */
package com.brivanix.zapya.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;

/**
 * 展示多选订阅、下载与推荐的layout
 */
public class MultiOperateLayout extends LinearLayout{
	
	private ImageButton subscribeButton;
	private ImageButton recommendButton;
	private ImageButton downloadButton;
	private TextView subscribeTextView;
	private TextView recommendTextView;
	private TextView downloadTextView;
	private int mDefaultTextSize;
	public static final int BUTTON_SUBSCRIBE = 0;
	public static final int BUTTON_RECOMMENT = 1;
	public static final int BUTTON_DOWNLOAD = 2;
	
	public MultiOperateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MultiOperateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MultiOperateLayout(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Every constructor ends here. The inflated layout is attached to this view, so the
	 * findViewById calls below find its children, and the base label size is read once in pixels.
	 */
	private void init(Context context){
		inflate(context, R.layout.layout_multi_operate, this);
		mDefaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_s);
		subscribeButton = (ImageButton) findViewById(R.id.ib_operate_subscribe);
		subscribeTextView = (TextView) findViewById(R.id.tv_operate_subscribe);
		recommendButton = (ImageButton) findViewById(R.id.ib_operate_recommend);
		recommendTextView = (TextView) findViewById(R.id.tv_operate_recommend);
		downloadButton = (ImageButton) findViewById(R.id.ib_operate_download);
		downloadTextView = (TextView) findViewById(R.id.tv_operate_download);
	}
	public void setSubscribeButton(int resId){
		subscribeButton.setImageResource(resId);
	}
	/**
	 * 返回相应索引的控件，0为subscribe, 1为recommend, 2为download
	 */
	public ImageButton getButton(int index){
		// Any index other than the three constants leaves b null, so callers get null back.
		ImageButton b = null;
		switch (index) {
		case BUTTON_SUBSCRIBE:
			b = subscribeButton;
			break;
		case BUTTON_RECOMMENT:
			b = recommendButton;
			break;
		case BUTTON_DOWNLOAD:
			b = downloadButton;
			break;
		}
		return b;
	}
	
	/**
	 * 修改收藏、推荐、下载三个button输入的scale
	 */
	public void setTextScale(float scale) {
		// Sizes are computed from the stored base, not the current size, so repeated calls do not
		// compound: with a base of 24 px, scale 1.5 gives 36 px and a later scale of 1 returns to
		// 24 px. Pixel units keep the product from being scaled again by screen density.
		subscribeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize * scale);
		recommendTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize * scale);
		downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize * scale);
	}
}
