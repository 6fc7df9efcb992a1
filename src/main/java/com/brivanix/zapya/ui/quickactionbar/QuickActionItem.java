package com.brivanix.zapya.ui.quickactionbar;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickActionPopup: icon, title and click handler. The popup makes its view.
 */
public class QuickActionItem {

	private Drawable icon;
	private String title;
	private View.OnClickListener onClickListener;

	public QuickActionItem() {
	}

	public QuickActionItem(Drawable icon) {
		this.icon = icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
}
