/*
 * Image-loading listener that shows each successfully loaded bitmap as a circle drawable in its
 * ImageView; the start, failure and cancel callbacks do nothing.
 */
package com.brivanix.zapya.application;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

class ImageLoadingCallback implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	final DmApplication application;

	ImageLoadingCallback(DmApplication application) {
		this.application = application;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap theBitmap) {
		// The bitmap is drawn only if it is present, not recycled (drawing a recycled bitmap
		// throws) and the view is an ImageView; otherwise the view is left unchanged.
		if (theBitmap != null && !theBitmap.isRecycled() && view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer.CircleDrawable(theBitmap, null, 0));
		}

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

}
