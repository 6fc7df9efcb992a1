/*
 * Pulls pending notifications for the signed-in user once per start, then stops itself. onCreate
 * reads the user id and, for a real user, starts PollThread. That thread makes a blocking fetch of
 * everything since the last stored timestamp, turns the "data" array into DmMsg objects and
 * broadcasts them to this app only. The shared preferences file "pullmessage" keeps a per-user
 * last-pull timestamp and one global poll_time, which throttles fetches.
 */
package com.brivanix.library.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmMsg;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullMessageService extends Service {
    private static final String TAG = PullMessageService.class.getSimpleName();
    private static final String PULL_PATH = "/v7/notifications?ts=%d";

    /**
     * Throttle window. For example, with poll_time 100000 and a current time of 110000 the gap is
     * 10000, under 15000, so the thread stops without fetching.
     */
    private static final int POLL_INTERVAL_MS = 15 * 1000;

    /**
     * Read once in onCreate; the thread uses it in the per-user preference key.
     */
    private String userId;

    @Override
    public void onCreate() {
        DebugLog.debug(TAG,"onCreate");
        userId = AccountManager.getUserId();
        // A null id or "default" counts as no user: the service stops without polling.
        if (null != userId && !userId.equals("default")) {
            new PollThread().start();
        } else {
            stopSelf();
        }
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels requests queued under this class's tag.
        RequestManager.cancelByTag(TAG);
        super.onDestroy();
    }

    class PollThread extends Thread {
        @Override
        public void run() {

            DebugLog.debug(TAG, "WorkThread.run");

            SharedPreferences sp = getSharedPreferences("pullmessage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            long lastTime = sp.getLong("last_pull_time_" + userId, 0);
            long pollTime = sp.getLong("poll_time", 0);
            DebugLog.debug(TAG, "lastTime=" + lastTime + ",pollTime=" + pollTime);
            // poll_time is written only after messages were broadcast, so the throttle applies
            // only after a fetch that delivered something.
            if (System.currentTimeMillis() - pollTime < POLL_INTERVAL_MS) {
                PullMessageService.this.stopSelf();
                return;
            }
            try {
                // A synchronous request, which blocks this worker thread rather than the main
                // thread. On the first run lastTime is 0, so the request asks with ts=0.
                Response<String> fetchResponse = RequestManager.executeSync(new BaseUrlStringRequest(0, String.format(PULL_PATH, lastTime)));
                if (fetchResponse.isSuccess() && !TextUtils.isEmpty(fetchResponse.result)) {
                    try {
                        DebugLog.debug(TAG, "fetch=" + fetchResponse.result);
                        JSONObject object = new JSONObject(fetchResponse.result);
                        // A missing "ts" reads as 0, so the next pull would start from 0 again.
                        long ts = object.optLong("ts");

                        // This value only reaches storage through the commit inside the non-empty
                        // branch; a response with no messages leaves the stored timestamp
                        // unchanged.
                        editor.putLong("last_pull_time_" + userId, ts);

                        ArrayList<DmMsg> msgs = new ArrayList<DmMsg>();
                        // If "data" is missing, optJSONArray returns null and the length() call
                        // throws; the catch below logs it and nothing is saved.
                        JSONArray data = object.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.optJSONObject(i);
                            DmMsg msg = new DmMsg();
                            msg.msgId = o.optString("_id");
                            msg.from = o.optString("from");
                            msg.content = o.optString("m");
                            msg.time = o.optLong("c@");
                            msg.msgType = o.optInt("t");
                            msg.pushType = o.optInt("pt");
                            msgs.add(msg);
                        }

                        if (!msgs.isEmpty()) {
                            Intent intent = new Intent("com.brivanix.zapya.action.MESSAGE");
                            // setPackage limits delivery of the broadcast to receivers in this
                            // app.
                            intent.setPackage(PullMessageService.this.getPackageName());
                            intent.putParcelableArrayListExtra("mms",msgs);
                            PullMessageService.this.sendBroadcast(intent);
                            editor.putLong("poll_time", System.currentTimeMillis());
                            editor.commit();
                        }
                    } catch (Exception e) {
                        DebugLog.errorWithException(TAG, "run", e);
                    }
                }

            } catch (VolleyError e) {
                DebugLog.debug(TAG, "stop  &  error is " + e.statusCode);
            }
            // Reached after success, a parse failure or a VolleyError; the throttle path has
            // already stopped the service before returning.
            PullMessageService.this.stopSelf();
        }
    }
}
