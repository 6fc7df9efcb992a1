/*
 * Reads a numeric id from the last path segment of the Location header, with any extension
 * dropped.
 */
package com.brivanix.library.net.request;

final class LongParser implements ParsedRequest.ResponseParser<Long> {
	@Override
	public Long parse(String response, com.android.volley.NetworkResponse httpResponse, String url) {
		return parseLong(response, httpResponse, url);
	}

	public Long parseLong(String response, com.android.volley.NetworkResponse httpResponse, String url) {
		if (httpResponse.headers != null) {
			String location = httpResponse.headers.get("Location");
			if (location != null) {
				int pos = location.lastIndexOf("/");
				if (pos != -1) {
					location = location.substring(pos + 1);
				}
				pos = location.indexOf(".");
				if (pos != -1) {
					location = location.substring(0, pos);
				}
				// For example, ".../files/42.jpg" becomes "42.jpg" and then "42". A non-numeric
				// segment makes Long.parseLong throw NumberFormatException.
				return Long.parseLong(location);
			}
		}
		return null;
	}

}
