/*
 * Passes the decoded body through unchanged, ignoring the HTTP response and URL;
 * ParsedRequest.STRING_PARSER is an instance.
 */
package com.brivanix.library.net.request;

final class StringParser implements ParsedRequest.ResponseParser<String> {
	@Override
	public String parse(String response, com.android.volley.NetworkResponse httpResponse, String url) {
		return parseString(response, httpResponse, url);
	}

	public String parseString(String response, com.android.volley.NetworkResponse httpResponse, String url) {
		return response;
	}
}
