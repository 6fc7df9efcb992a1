/*
 * Runs on the view's UI thread after ImageLoadTask.onDrawableLoaded posts it, and puts the loaded
 * drawable into that task's ImageView.
 */
package com.brivanix.zapya.util;

import android.graphics.drawable.Drawable;

class DrawableUpdateTask implements Runnable {
	final ImageLoadTask owner;
	final Drawable drawable;

	DrawableUpdateTask(ImageLoadTask owner, Drawable drawable) {
		super();
		this.owner = owner;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		IntHolder requestId = (IntHolder) owner.imageView.getTag();
		// Null is checked here because onDrawableLoaded posts without checking, and a stale
		// request id also skips the update.
		if (drawable != null && requestId != null && owner.requestId == requestId.value) {
			owner.imageView.setImageDrawable(drawable);
		}
	}
}
