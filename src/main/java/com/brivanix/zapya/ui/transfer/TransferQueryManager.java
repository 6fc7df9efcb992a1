package com.brivanix.zapya.ui.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * What a session screen shows: the users whose transfers and messages it lists (their ids are
 * also the addresses the rows are stored under), and whether the reply prompt was offered.
 */
public class TransferQueryManager {
	private final List<String> items;
	private final List<String> addresses;
	private boolean replayConsumed;

	public TransferQueryManager(List<String> userIds) {
		items = new ArrayList<String>(userIds);
		addresses = new ArrayList<String>(userIds);
	}

	public List<String> getItems() {
		return items;
	}

	public List<String> getAddresses() {
		return addresses;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * The reply prompt has been shown for this session.
	 */
	public void consumeReplay() {
		replayConsumed = true;
	}

	public boolean isReplayConsumed() {
		return replayConsumed;
	}
}
