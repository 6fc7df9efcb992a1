/*
 * Receiver that, on any broadcast it gets, queues a request for "/v7/now" whose reply's Date
 * header is used to reset the server time offset.
 */
package com.brivanix.zapya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;

public class TimeChangeReciever extends BroadcastReceiver {

    static final String TAG = TimeChangeReciever.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The parser does the actual work of updating the offset; the callback only logs the
        // result.
        ParsedRequest req = new ParsedRequest(0, "/v7/now", new ServerTimeParser(this), new ServerTimeCallback(this));
        RequestManager.enqueue(null, req);
    }

}
