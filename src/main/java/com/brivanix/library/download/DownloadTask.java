/*
 * Plain holder that groups download row ids with one of the STATE_ values, an optional extra
 * object and an optional completion callback.
 */
package com.brivanix.library.download;

public class DownloadTask {

	public static final int STATE_IDLE = 0;

	public static final int STATE_RUNNING = 1;

	public static final int STATE_DONE = 2;

	public static final int STATE_FAILED = 3;

	public static final int STATE_CANCELLED = 4;

	public static final int STATE_PAUSED = 5;

	public int state;

	/**
	 * Row ids this task covers, stored as passed in.
	 */
	public long[] ids;

	public TaskCallback callback;

	/**
	 * extra value can carry on an Object
	 */
	public Object extra;

	public interface TaskCallback {
		void onComplete(DownloadTask task, boolean userActived);
	}

	public DownloadTask() {
	}

	public DownloadTask(int state, long[] ids) {
		this(state, ids, null, null);
	}

	public DownloadTask(int state, long[] ids, Object extra) {
		this(state, ids, extra, null);
	}

	/**
	 * The shorter constructors pass null for whichever of extra and callback they omit.
	 */
	public DownloadTask(int state, long[] ids, Object extra, TaskCallback callback) {
		this.state = state;
		this.ids = ids;
		this.extra = extra;
		this.callback = callback;
	}
}
