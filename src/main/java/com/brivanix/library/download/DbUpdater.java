/*
 * Queues content provider updates keyed by row id and applies them on one background thread.
 * enqueue merges new values into any entry still pending for the same id and wakes the worker. The
 * worker takes ids in first-enqueue order and calls ContentResolver.update on the list URI with
 * the id appended. Nothing is applied until start has been called, and stop ends the loop.
 */
package com.brivanix.library.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

public class DbUpdater implements Runnable {
	private Context context;
	private Thread worker;
	private PendingUpdate current;
	private boolean stopped;
	private HashMap<Long, PendingUpdate> pending = new HashMap<Long, PendingUpdate>();
	private LinkedList<Long> order = new LinkedList<Long>();

	public DbUpdater() {

	}

	public synchronized void start(Context context) {
		if (this.context == null) {
			this.context = context;
		}
		stopped = false;
		worker = new Thread(this, "DmDBUpdater");
		worker.start();
	}

	public synchronized void stop() {
		// Set before interrupting because the interrupt only ends the wait in takeNext; the loop
		// in run exits through this flag.
		stopped = true;
		if (worker != null && worker.isAlive()) {
			worker.interrupt();
			worker = null;
		}
		worker = null;
	}

	public void enqueue(ContentValues values, Uri uriList, long id) {
		synchronized (order) {
			PendingUpdate pendingUpdate = pending.get(Long.valueOf(id));
			if (pendingUpdate == null) {
				pendingUpdate = new PendingUpdate();
				pendingUpdate.values = values;
				pendingUpdate.uri = ContentUris.withAppendedId(uriList, id);
				order.addLast(Long.valueOf(id));
				pending.put(Long.valueOf(id), pendingUpdate);
			} else {
				// Later keys overwrite earlier ones, and the entry keeps its original place in the
				// queue.
				pendingUpdate.values.putAll(values);
			}
		}
		synchronized (this) {
			this.notifyAll();
		}
	}

	private void takeNext() {
		current = null;
		try {
			Long id;
			do {
				synchronized (this) {
					synchronized (order) {
						if (order.size() > 0) {
							id = order.remove(0);
							current = pending.remove(id);
							return;
						}
					}
					// Waiting on this releases the monitor that enqueue needs for notifyAll; the
					// order lock has already been released at this point.
					this.wait();
				}
			} while (true);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void run() {
		while (!stopped && !Thread.interrupted()) {
			try {
				takeNext();
				if (current != null && current.valueCount() != 0) {
					context.getContentResolver().update(current.uri, current.values, null, null);
				}
			} catch (Exception e) {
				Log.w("DbUpdater", "Update failed for " + (current != null ? current.uri : null), e);
			}
		}

	}

	private class PendingUpdate {
		public ContentValues values;
		public Uri uri;

		public int valueCount() {
			return values != null ? values.size() : 0;
		}
	}
}
