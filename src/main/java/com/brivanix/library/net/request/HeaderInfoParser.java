/*
 * Builds a HeaderInfo from two sources: protocol versions parsed from the JSON body, and a fileId
 * taken from the Location header.
 */
package com.brivanix.library.net.request;

import com.brivanix.library.net.request.ResponseHeaders.HeaderInfo;

final class HeaderInfoParser implements ParsedRequest.ResponseParser<HeaderInfo> {
	@Override
	public HeaderInfo parse(String response, com.android.volley.NetworkResponse httpResponse, String url) {
		return parseHeaderInfo(response, httpResponse, url);
	}

	public HeaderInfo parseHeaderInfo(String response, com.android.volley.NetworkResponse httpResponse, String url) {
		HeaderInfo info = new HeaderInfo();
		if (response != null) {
			info = ResponseHeaders.parseHeaderInfo(response);
		}
		if (httpResponse.headers != null) {
			// Whenever headers exist, fileId is overwritten, and it becomes null if there is no
			// Location entry.
			info.fileId = ResponseHeaders.parseIdFromLocation(httpResponse.headers);
		}
		return info;
	}
}
