/*
 * OutputListener that keeps a Tracker in target but ignores every string, int and float it
 * receives.
 */
package com.brivanix.library.listener;

class HolderListener implements ListenerHost.OutputListener {
	final Tracker target;

	HolderListener(Tracker tracker) {
		this.target = tracker;
	}

	@Override
	public void onString(String text) {

	}

	@Override
	public void onInt(int number) {

	}

	@Override
	public void onFloat(float number) {

	}
}
