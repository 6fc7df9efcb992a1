/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): NetworkImageView, the served
 * Volley's view with the fork's setImageUrl(String), which loads through the app's image loader
 * (the last ImageLoader made), and setDefaultImageDrawable, shown while no image is loaded; once
 * setUseToParseGray is called, setParseGray chooses whether loaded images are drawn in gray.
 */
package com.google.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

	private Drawable defaultDrawable;
	private boolean useGray;
	private boolean parseGray;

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
		setImageUrl(url, ImageLoader.current);
	}

	public void setDefaultImageDrawable(Drawable drawable) {
		defaultDrawable = drawable;
	}

	public void setUseToParseGray() {
		useGray = true;
	}

	public void setParseGray(boolean gray) {
		parseGray = gray;
	}

	/**
	 * A gray copy of the bitmap.
	 */
	public Bitmap convertGrayImg(Bitmap bitmap) {
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap == null && defaultDrawable != null) {
			setImageDrawable(defaultDrawable);
		} else if (bitmap != null && useGray && parseGray) {
			super.setImageBitmap(convertGrayImg(bitmap));
		} else {
			super.setImageBitmap(bitmap);
		}
	}
}
