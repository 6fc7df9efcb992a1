/*
 * Computes the clock difference between server and device from a response's HTTP Date header. It
 * stores the result in DmMessage.SERVER_TIME_OFFSET and returns that shared value.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.net.request.ParsedRequest;

import org.apache.http.protocol.HTTP;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class ServerTimeParser implements ParsedRequest.ResponseParser{

	@Override
	public Object parse(String str, com.android.volley.NetworkResponse response, String key) {
		return parseServerTime(str, response, key);
	}
	
	public Long parseServerTime(String str, com.android.volley.NetworkResponse response, String key) {
		// The Date header uses English day and month names, so the format is fixed to Locale.US to
		// parse it whatever the device language.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzzz", Locale.US);
		Date utcDate;
		long time = -1;
		try {
			utcDate = simpleDateFormat.parse(response.headers.get(HTTP.DATE_HEADER));
			Date date = new Date();
			time = date.getTime();
			// The offset is positive when the server clock is ahead. For example, server 10:00:05
			// and device 10:00:00 give 5000 ms.
			DmMessage.SERVER_TIME_OFFSET = utcDate.getTime() - time;
			DmLog.d("time", "time offset is "+DmMessage.SERVER_TIME_OFFSET);
		} catch (ParseException e1) {
		}
		// After a parse failure the previous shared offset is returned unchanged.
		return DmMessage.SERVER_TIME_OFFSET;
	}
}
