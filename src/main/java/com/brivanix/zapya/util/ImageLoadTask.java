/*
 * Base for image loads run by ThreadPool. Each task targets one ImageView and a request id, and
 * the view's IntHolder tag holds the id of the latest request for that view. A loaded image goes
 * through onBitmapLoaded or onDrawableLoaded, which post an update task that sets the image only
 * if the tag still matches.
 */
package com.brivanix.zapya.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Date;

public abstract class ImageLoadTask implements Runnable {

	String url;

	String cacheKey;

	ImageView imageView;

	int requestId;

	private Date queueTime = null;

	private Date startTime = null;

	private Date finishTime = null;

	private long sequence;

	public abstract String getImageKey();

	protected abstract boolean runsInNewThread();

	public ImageLoadTask(String url, String cacheKey, ImageView imageView, int requestId) {
		super();
		this.url = url;
		this.cacheKey = cacheKey;
		this.imageView = imageView;
		this.requestId = requestId;
	}

	@Override
	public void run() {
		IntHolder requestId = (IntHolder) this.imageView.getTag();
		// Expects the tag to be a non-null IntHolder; the base run only returns early for stale
		// requests and loads nothing itself.
		if (requestId.value != this.requestId) {
			return;
		}
	}

	protected void onBitmapLoaded(Bitmap b) {
		if (b != null) {
			imageView.post(new BitmapUpdateTask(this, b));
		}
	}

	protected void onDrawableLoaded(Drawable d) {
		imageView.post(new DrawableUpdateTask(this, d));
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date currTime) {
		this.finishTime = currTime;

	}

	public Date getQueueTime() {
		return queueTime;
	}

	public void setQueueTime(Date queueTime) {
		this.queueTime = queueTime;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	@Override
	public int hashCode() {
		return imageView != null ? imageView.hashCode() : requestId;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ImageLoadTask) {
			ImageLoadTask t = (ImageLoadTask) o;
			// Two tasks are equal only when they share the same non-null view by identity, so a
			// task with a null view equals none, not even itself; hashCode agrees by hashing the
			// view.
			return imageView != null && imageView == t.imageView;
		}
		return false;
	}

}
