/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): NetworkImageView, the served
 * Volley's view with the fork's setImageUrl(String), which loads through the app's image loader
 * (the last toolbox.p made), and setDefaultImageDrawable, shown while no image is loaded.
 */
package com.google.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

	private Drawable defaultDrawable;

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, p.current);
	}

	public void setDefaultImageDrawable(Drawable drawable) {
		defaultDrawable = drawable;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap == null && defaultDrawable != null) {
			setImageDrawable(defaultDrawable);
		} else {
			super.setImageBitmap(bitmap);
		}
	}
}
