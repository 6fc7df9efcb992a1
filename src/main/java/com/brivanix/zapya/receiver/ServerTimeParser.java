/*
 * Reads the HTTP Date header of the response and stores the server-minus-device time difference in
 * the shared DmMessage.SERVER_TIME_OFFSET. It returns that value as the parsed response, which
 * ServerTimeCallback then receives.
 */
package com.brivanix.zapya.receiver;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ServerTimeParser implements ParsedRequest.ResponseParser {
    final TimeChangeReciever owner;

    ServerTimeParser(TimeChangeReciever owner) {
        this.owner = owner;
    }

    @Override
    public Object parse(String url, NetworkResponse volleyResponse, String json) {
        return parseServerTime(url, volleyResponse, json);
    }

    public Long parseServerTime(String url, NetworkResponse volleyResponse, String json) {

        // Locale.US keeps English day and month names parseable on devices whose default locale is
        // another language.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss zzzz", Locale.US);
        try {
            Date serverTime = sdf.parse(volleyResponse.headers
                    .get("Date"));

            long localTime = new Date().getTime();
            // The offset is positive when the server is ahead: a server time 3000 ms later than
            // the device clock gives an offset of 3000.
            DmMessage.SERVER_TIME_OFFSET = serverTime.getTime() - localTime;
            DebugLog.debug("time", "time offset is " + DmMessage.SERVER_TIME_OFFSET);
        } catch (ParseException e) {
            // keep the previous offset
        }
        // After a parse failure, the value returned is whatever offset was stored before.
        return DmMessage.SERVER_TIME_OFFSET;
    }
}
