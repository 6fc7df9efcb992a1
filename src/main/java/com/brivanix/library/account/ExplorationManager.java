/*
 * Lazily creates a shared instance that requests the exploration list from /v5/explorations.
 * ExplorationParser turns the reply into ExplorationItem objects, which are delivered
 * asynchronously to the caller's listener.
 */
package com.brivanix.library.account;

import java.util.List;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.library.net.request.RequestManager;

public class ExplorationManager {
	public static final String EXPLORATIONS_PATH = "/v5/explorations";
	public static final String TAG = ExplorationManager.class.getSimpleName();

	public static class ExplorationItem {
		public String title;
		public String subtitle;
		public String link;
		public String channel;
		public List<ExplorationEpisode> episodes;
	}
	public static class ExplorationEpisode {
		public String name;
		public String thumbnail;
		public String description;
		public String buttonLabel;
		/**
		 * Filled from bc with optLong, so it is 0 rather than null when bc is missing.
		 */
		public Long count;
	}

	private static ExplorationManager instance = null;
	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ExplorationManager getInstance() {
		if (instance == null) {
			instance = new ExplorationManager();
			
		}
		return instance;
	}
	/**
	 * Only enqueues the request and returns null at once. The list reaches listener after parsing.
	 */
	public List<ExplorationItem> fetchExplorations(ResponseListener<List<ExplorationItem>> listener) {
		ParsedRequest r = new ParsedRequest<List<ExplorationItem>>(
				0, EXPLORATIONS_PATH,
				new ExplorationParser(this), listener);
		RequestManager.enqueue(null, r);
		return null;
	}

}
