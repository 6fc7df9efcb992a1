/*
 * Shows a bottom menu popup whose layout and buttons depend on the type code, with a second,
 * tinted window behind it that dims the screen. The constructor calls one init method to inflate
 * mMenuView and wire its buttons, then sets up the popup and builds backWindow. The action buttons
 * go to the caller's listener. The cancel button and a touch released above the menu panel both
 * call dismiss, and the dismiss listener closes backWindow too.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.zapya.R;

public class SelectOperatePopup extends PopupWindow {

	/**
	 * Type codes for the constructor; each one picks one of the three init methods and so the
	 * layout that gets inflated.
	 */
	public static final int POPUP_DETAIL = 0;
	public static final int POPUP_SHOW = 1;
	public static final int POPUP_STAR = 2;
	private LayoutInflater inflater;
	PopupWindow backWindow;
	View mMenuView;

	private View.OnClickListener itemsOnClick;
	private Button takePhoto;
	private Button pickPhoto;
	private Button cancel;

	private TextView mDeleteView;
	private TextView mRemarkView;
	private TextView mCancleView;

	/**
	 * itemsOnClick is stored before the init call because the init methods attach it to the action
	 * buttons, and the init call must come before setContentView, which takes the view it
	 * inflates.
	 */
	public SelectOperatePopup(Context context,
			View.OnClickListener itemsOnClick, int type) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.itemsOnClick = itemsOnClick;
		if (type == POPUP_DETAIL)
			initDetailPopup();
		if (type == POPUP_SHOW)
			initShowPopup();
		if (type == POPUP_STAR)
			initStarPopup();
		this.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.operate_background));
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.popwin_back_anim_style);
		// backWindow is assigned further down, but this listener reads it only when the popup is
		// dismissed, so by then it holds the dimming window.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backWindow.dismiss();
			}
		});
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Lifting the finger above the top edge of pop_layout, the panel holding the
				// items, dismisses the popup; every touch on the menu view is consumed.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// 弹出时显示在后面的半透明背景窗口
		backWindow = new PopupWindow(context);
		// Black at alpha 0x30 (48 of 255) gives the light dimming tint.
		ColorDrawable dw = new ColorDrawable(0x30000000);
		backWindow.setBackgroundDrawable(dw);
		backWindow.setContentView(inflater.inflate(R.layout.empty_view, null));
		backWindow.setWidth(LayoutParams.MATCH_PARENT);
		backWindow.setHeight(LayoutParams.WRAP_CONTENT);
		backWindow.setFocusable(true);
		backWindow.setAnimationStyle(R.style.popwin_back_anim_style);

	}

	private void initStarPopup() {
		mMenuView = inflater.inflate(R.layout.user_profile_popup_foot, null);
		mDeleteView = (TextView) mMenuView.findViewById(R.id.delete);
		mDeleteView.setText(R.string.star_clear);
		mCancleView = (TextView) mMenuView.findViewById(R.id.cancel);
		mCancleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mDeleteView.setOnClickListener(itemsOnClick);
	}

	private void initShowPopup() {
		mMenuView = inflater.inflate(R.layout.user_profile_popup_foot, null);
		mDeleteView = (TextView) mMenuView.findViewById(R.id.delete);
		mRemarkView = (TextView) mMenuView.findViewById(R.id.remarks);
		mCancleView = (TextView) mMenuView.findViewById(R.id.cancel);
		mCancleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mDeleteView.setOnClickListener(itemsOnClick);
		mRemarkView.setOnClickListener(itemsOnClick);
	}

	private void initDetailPopup() {
		mMenuView = inflater.inflate(R.layout.select_operate_popup, null);
		takePhoto = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		pickPhoto = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		pickPhoto.setOnClickListener(itemsOnClick);
		takePhoto.setOnClickListener(itemsOnClick);
	}

	/**
	 * Maps 0 to delete, 1 to remarks and any other number to cancel; the init methods for the star
	 * and show types set these fields, and only the show type sets mRemarkView.
	 */
	public TextView getItemView(final int number) {
		return number == 0 ? mDeleteView : number == 1 ? mRemarkView
				: mCancleView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The dimming window is shown first so that the menu sits above it; if backWindow or
		// parent is null, neither window is shown.
		if (backWindow != null && parent != null) {
			backWindow.showAtLocation(parent, gravity, x, y);
			super.showAtLocation(parent, gravity, x, y);
		}
	}

}
