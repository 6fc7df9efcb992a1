/*
 * Each callback returns at once, so any value passed in is discarded.
 */
package com.brivanix.library.listener;

/**
 * Do nothing output listener.
 */
final class NoopListener implements ListenerHost.OutputListener {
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
