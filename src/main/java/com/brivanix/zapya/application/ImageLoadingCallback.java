package com.brivanix.zapya.application;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

class ImageLoadingCallback implements com.nostra13.universalimageloader.core.listener.a_2 {
	final DmApplication application;

	ImageLoadingCallback(DmApplication application) {
		this.application = application;
	}

	@Override
	public void a(String imageUri, View view) {

	}

	@Override
	public void a(String imageUri, View view, com.nostra13.universalimageloader.core.a.b_2 failReason) {

	}

	@Override
	public void a(String imageUri, View view, Bitmap theBitmap) {
		// A recycled bitmap throws when drawn, so it is skipped. Views that are not ImageViews are
		// left untouched.
		if (theBitmap != null && !theBitmap.isRecycled() && view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(new com.nostra13.universalimageloader.core.c.b_2.a_2(theBitmap));
		}

	}

	@Override
	public void b(String imageUri, View view) {

	}

}
