package com.brivanix.zapya.activity;

/**
 * Rebuilds the connection list once the minimum gap between rebuilds has passed.
 */
class DelayedSetList implements Runnable {
	private final CreateConnActivity activity;

	DelayedSetList(CreateConnActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.setList();
		}
	}
}
