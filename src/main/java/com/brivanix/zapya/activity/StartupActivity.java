/*
 * Entry screen that decides where to send the user at launch. onCreate either finishes at once,
 * forwards an intent carried in extra_intent, turns an album or video request flagged by the
 * fromZapya extra into such an intent, or falls back to startNormally. startNormally shows the
 * splash layout, starts StartupInitThread and schedules message 1 after 1500 ms. handleMessage
 * waits for that thread, opens the guide, login or home screen depending on the two flags,
 * requests the server time and finishes.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.Album;
import com.brivanix.zapya.R;
import com.brivanix.zapya.player.VideoPlayer;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.util.AppNavigation;
import com.brivanix.zapya.util.DataReportUtils;
import com.brivanix.zapya.util.MediaUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends Activity implements Handler.Callback {
	private static final String TAG = StartupActivity.class.getSimpleName();

	public static final String EXTRA_ZAPYA_ALBUM = "album";
	public static final String EXTRA_ZAPYA_VIDEO = "video";
	public static final String FROM_ZAPYA = "fromZapya";

	/**
	 * Routing flags: isAppUpdate sends the user to the guide screen; otherwise isUserRegistered
	 * chooses home over login.
	 */
	boolean isUserRegistered;
	boolean isAppUpdate;
	private StartupInitThread initThread;

	private boolean isFromZapya = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isFromZapya = intent.getBooleanExtra(FROM_ZAPYA, false);

		// When the intent only brought an existing task to the front and carries no extra_target,
		// this screen closes at once instead of running the startup flow again.
		if (!isFromZapya
				&& (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
				&& TextUtils.isEmpty(getIntent().getStringExtra(
						"extra_target"))) {
			DebugLog.debug(TAG, "return by Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			finish();
            return;
        }
		if(isFromZapya) {
			Intent webIntent = new Intent();
			JSONObject json = null;
			String extra = null;
			// Requests flagged fromZapya must carry an action, since it is compared directly; only
			// the album and video actions build a target intent.
			String action = intent.getAction();
			if(action.equals("com.kuaina.play.album")) {
				extra = intent.getStringExtra(EXTRA_ZAPYA_ALBUM);
				if(extra != null) {
					try {
						// The album extra is parsed as JSON into an Album; on a parse error
						// webIntent keeps no component, so the normal startup runs below.
						json = new JSONObject(extra);
						Album mAlbum = new Album(json);
						webIntent.setClass(this, AlbumDetailActivity.class);
						webIntent.putExtra("album", mAlbum);
						webIntent.setAction("com.kuaina.play.album");
						// The target is also stored in this activity's own intent, so
						// handleMessage later passes it on to the guide or home screen.
						intent.putExtra("extra_intent", webIntent);
					} catch (JSONException e) {
						DebugLog.debug(TAG, "parse album failed: " + e.getMessage());
					}

				}
			} else if(action.equals("com.kuaina.play.video")) {
				extra = intent.getStringExtra(EXTRA_ZAPYA_VIDEO);
				if(extra != null) {
					webIntent.setClass(this, VideoPlayerActivity.class);
					// The video extra is passed on as the raw string, without parsing.
					webIntent.putExtra("extra_video", extra);
					webIntent.setAction("com.kuaina.play.video");
					intent.putExtra("extra_intent", webIntent);
				}
			}
			// Normal startup runs when isSingleActivityTop is true, the user is not logged in, or
			// no target was built; otherwise the target opens directly and this screen closes.
			if(MediaUtils.isSingleActivityTop(this) || !AppNavigation.isLoggedIn()
					|| webIntent.getComponent() == null) {
				startNormally();
			} else {
				startActivity(webIntent);
				finish();
			}
		} else {
		Intent data = (Intent) getIntent().getParcelableExtra("extra_intent");
		// In this case the app goes through the full startup, after sending any
		// report_notification value.
		if (MediaUtils.isSingleActivityTop(this)) {
			if(data != null && data.hasExtra("report_notification")) {
				DataReportUtils.INSTANCE.sendNotificationRequest(data.getStringExtra("report_notification"));
			}
			startNormally();
        } else {
            DebugLog.debug(TAG, "onCreate  do not need start app");
                // Otherwise the running task takes the request; with no forwarded intent there is
                // nothing to open.
                if (data == null) {
                    finish();
                } else {
					if(data.hasExtra("report_notification")) {
						DataReportUtils.INSTANCE.sendNotificationRequest(data.getStringExtra("report_notification"));
					}
					if (data.getComponent() != null && data.getComponent().getClassName()
							.equals(HomeActivity.class.getName())) {
						// A missing extra_target reads as -100; target 2 while
						// HomeActivity.CURRENT_PAGE is already 2 needs no restart.
						int target = data.getIntExtra("extra_target", -100);
						DebugLog.debug(TAG, "target : " + target);
						if(target == 2 && HomeActivity.CURRENT_PAGE == 2) {
							DebugLog.debug(TAG, "don't need to restart");
							finish();
							return;
						}
                        // setFlags replaces all of data's flags with CLEAR_TOP, so an existing
                        // HomeActivity is brought back with the activities above it removed.
                        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// call_back is read from this activity's intent, not from data, and
						// reported with id 1.
						String from = intent.getStringExtra("call_back");
						if(!TextUtils.isEmpty(from)) {
							DataReportUtils.INSTANCE.reportIdEvent(1, from);
						}
                    } else if (data.getComponent() != null && data.getComponent().getClassName().equals(VideoPlayerActivity.class.getName())) {
                        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // 启动前停止已经启动的Player
                        VideoPlayer.getInstance().reset();
                    }
                    startActivity(data);
                    finish();
                }
            }
		}
    }

	private void startNormally() {
		setContentView(R.layout.activity_startup);
		AppNavigation.logSdkVersion();
		MobclickAgent.updateOnlineConfig(this);
		initThread = new StartupInitThread(this);
		initThread.start();

		// The handler uses this thread's looper, so handleMessage runs on the UI thread once the
		// 1500 ms delay has passed.
		Handler handler = new Handler(this);
		handler.sendEmptyMessageDelayed(1, 1500);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The flags are read only once the init thread has set them.
		try {
			// If initialization runs longer than the delay, join blocks the UI thread until it
			// ends.
			initThread.join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored and routing goes on with whatever values the flags
			// hold.
			Thread.currentThread().interrupt();
		}
		Intent data = (Intent) getIntent().getParcelableExtra("extra_intent");
		if (isAppUpdate) {
			DebugLog.debug(TAG, "go to introduce activity");
			Intent i = new Intent(StartupActivity.this,
					GuideActivity.class);
			if (data != null) {
				i.putExtra("extra_intent", data);
			}
			startActivity(i);
		} else {
			if (!isUserRegistered) {
                AppNavigation.goToLogin(StartupActivity.this);
			}else {
                AppNavigation.goToHome(StartupActivity.this, data);
            }
		}
		// The server time request is queued before finishing; its parser and callback handle the
		// reply without this activity.
		getServerTime();
		finish();
		// Returning false lets the Handler also run its own handleMessage, which does nothing by
		// default.
		return false;
	}

	private static void getServerTime() {
		ParsedRequest request = new ParsedRequest(0, "/v7/now",
				new ServerTimeParser(), new ServerTimeCallback());
		RequestManager.enqueue(null, request);
	}

}
