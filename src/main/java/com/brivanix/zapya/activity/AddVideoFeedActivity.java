/*
 * Reads a video's details from the launching Intent and turns them into a feed entry. It submits
 * the entry through FeedManager during onCreate, with the activity itself as the DataCallback.
 * Success and error both show a toast and close the screen. A positive returned id counts as
 * success and also sends a my-feed-changed broadcast.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.manager.FeedManager;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.google.volley.VolleyError;

import java.util.List;

public class AddVideoFeedActivity extends DmBaseActivity implements
		DataCallback<Long> {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SUMMARY = "summary";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_CRACKER = "cracker";
	public static final String EXTRA_TAGS = "tags";
	public static final String EXTRA_THUMB_URL = "thumbUrl";
	public static final String EXTRA_CHANNEL = "channel";
	public static final String EXTRA_DURATION = "duration";
	private String title;
	private String summary;
	private String url;
	private String cracker;
	private List<String> tags;
	private String thumbUrl;
	private int duration;
	private String channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_video_feed_layout);
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra(EXTRA_TITLE);
			summary = intent.getStringExtra(EXTRA_SUMMARY);
			url = intent.getStringExtra(EXTRA_URL);
			cracker = intent.getStringExtra(EXTRA_CRACKER);
			thumbUrl = intent.getStringExtra(EXTRA_THUMB_URL);
			channel = intent.getStringExtra(EXTRA_CHANNEL);
			// A missing duration extra becomes 0; the string extras stay null when absent.
			duration = intent.getIntExtra(EXTRA_DURATION, 0);
			// The feed carries only title and summary at creation, so the video channel, address,
			// cracker and thumbnail must be set on it before it is submitted.
			DmFeed f = DmFeed.create(false, 3, title, 0L, summary, null);
			f.setVideoInfo(channel, url, cracker, thumbUrl);
			f.setDuration(duration);
			FeedManager.getInstance().addFeed(f, this);
		} else {
			// Without an Intent no request is made and the screen closes at once.
			this.finish();
		}
	}

	@Override
	public void onSuccess(Long data, String rawData, boolean immediate) {
		// Only an id above zero counts as success; 0 or a negative id shows the failure toast and
		// sends no broadcast.
		if (data > 0L) {
			Toast.makeText(this, R.string.toast_recm_succ, Toast.LENGTH_SHORT).show();
			this.sendBroadcast(new Intent("com.brivanix.zapya.action.myfeed.changed"));
		} else {
			Toast.makeText(this, R.string.toast_recm_fail, Toast.LENGTH_SHORT).show();
		}
		// The screen closes after either outcome, so it lives only as long as the single request.
		this.finish();
	}

	@Override
	public void onError(String rawData, VolleyError error) {
		Toast.makeText(this, R.string.toast_recm_fail, Toast.LENGTH_SHORT).show();
		DebugLog.log("jdoe", "add video", error);
		this.finish();
	}
}
