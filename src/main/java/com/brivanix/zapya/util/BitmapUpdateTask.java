/*
 * Runs on the view's UI thread after ImageLoadTask.onBitmapLoaded posts it, and puts the loaded
 * bitmap into that task's ImageView.
 */
package com.brivanix.zapya.util;

import android.graphics.Bitmap;

class BitmapUpdateTask implements Runnable {
	final ImageLoadTask owner;
	final Bitmap bitmap;

	BitmapUpdateTask(ImageLoadTask owner, Bitmap bitmap) {
		super();
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		IntHolder requestId = (IntHolder) owner.imageView.getTag();
		// If the view has been reused for a newer request, its tag value differs, so this late
		// bitmap is dropped.
		if (bitmap != null && requestId != null && owner.requestId == requestId.value) {
			owner.imageView.setImageBitmap(bitmap);
		}
	}
}
