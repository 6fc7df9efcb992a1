/*
 * Sends abuse reports as POST requests through a lazily created singleton. report2 posts gid and
 * reason to the general report path, and reportChatRoom2 posts aid and reason to the album report
 * path. Both build a JSON body, log it, and enqueue the request with no tag, so results reach only
 * the caller's listener.
 */
package com.brivanix.library.account;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

	private static final String TAG = ReportManager.class.getSimpleName();
	private static ReportManager instance = null;

	/**
	 * The lock makes concurrent first calls share one instance.
	 */
	public synchronized static ReportManager getInstance() {
		if (instance == null)
			instance = new ReportManager();
		return instance;
	}

	private ReportManager() {
		super();
	}

	private static final String REPORT_PATH = "/v5/report";

	public void report2(String gid, String reason, ParsedRequest.ResponseListener<String> listener) {

		JSONObject json = new JSONObject();
		// A null gid or reason leaves that key out, because JSONObject.put with a null value
		// removes the key.
		try {
			json.put("gid", gid);
			json.put("r", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DebugLog.debug(TAG, "report() params:" + json);

		// method 1: POST
		ParsedRequest<String> request = new ParsedRequest<String>(1, REPORT_PATH, listener);
		request.setBody(json.toString());
		RequestManager.enqueue(null, request);
	}

	private static final String ALBUM_REPORT_PATH = "/v7/albums/report";

	public void reportChatRoom2(String aid, String reason, ParsedRequest.ResponseListener<String> listener) {

		JSONObject json = new JSONObject();
		// Same body shape as report2, keyed by album id instead of gid.
		try {
			json.put("aid", aid);
			json.put("r", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DebugLog.debug(TAG, "reportChatRoom() params:" + json);

		// method 1: POST
		ParsedRequest<String> request = new ParsedRequest<String>(1, ALBUM_REPORT_PATH, listener);
		request.setBody(json.toString());
		RequestManager.enqueue(null, request);
	}

}
