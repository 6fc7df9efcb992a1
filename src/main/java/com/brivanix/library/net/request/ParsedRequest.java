/*
 * Runs a request whose body is decoded to a String and optionally turned into a typed result by a
 * ResponseParser. parseResponse decodes and parses the body. Then deliverResult or deliverFailure
 * passes the outcome, together with the URL, to the ResponseListener. Shared static parsers cover
 * plain strings, status checks, Location ids and header info. Cache entries are keyed per account.
 */
package com.brivanix.library.net.request;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.net.request.ResponseHeaders.HeaderInfo;
import com.google.volley.ParseError;
import com.google.volley.Request;
import com.google.volley.Response;
import com.google.volley.toolbox.HttpHeaderParser;
import com.google.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class ParsedRequest<T> extends Request<T> {

	/**
	 * These parser instances hold no state, so every request can share them.
	 */
	public static ResponseParser<String> STRING_PARSER = new StringParser();

	public static ResponseParser<Boolean> BOOLEAN_PARSER = new BooleanParser();

	public static ResponseParser<Long> LONG_PARSER = new LongParser();

	public static ResponseParser<HeaderInfo> HEADER_INFO_PARSER = new HeaderInfoParser();

	public interface ResponseParser<T> {
		T parse(String response, com.android.volley.NetworkResponse httpResponse, String url);
	}

	public interface ResponseListener<T> {
		public void onSuccess(T result, String url, boolean isSoftError);

		public void onError(String url, VolleyError error);
	}

	private final ResponseParser<T> parser;
	private final ResponseListener<T> listener;

	public ParsedRequest(int method, String url, ResponseParser<T> parser, ResponseListener<T> listener) {
		super(method, url, null);
		this.parser = parser;
		this.listener = listener;
	}

	/**
	 * Without a parser, the decoded body itself is delivered as T, which fits only when T is
	 * String.
	 */
	public ParsedRequest(int method, String url, ResponseListener<T> listener) {
		super(method, url, null);
		this.parser = null;
		this.listener = listener;
	}

	@Override
	protected Response<T> parseResponse(com.android.volley.NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		T result = (T) parsed;
		if (parser != null) {
			// The parser runs before the status check, so it also sees non-2xx responses, and an
			// exception it throws there comes before the error result.
			result = parser.parse(parsed, response, getUrl());
		}

		// Only 2xx statuses succeed. Any other status becomes an error carrying a new ParseError, and
		// the parsed result is discarded.
		if (response.statusCode >= 200 && response.statusCode < 300) {
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response, cacheTime, maxCacheAge));
		} else {
			return Response.error(new ParseError());
		}
	}

	@Override
	protected void deliverResult(T response, boolean isSoftError) {
		if (listener != null) {
			listener.onSuccess(response, getUrl(), isSoftError);
		}
	}

	@Override
	public void deliverFailure(VolleyError error) {
		if (listener != null) {
			listener.onError(getUrl(), error);
		}
		// The listener is told first, then the base class handles the failure.
		super.deliverFailure(error);
	}

	@Override
	public String getCacheKey() {
		// The user id prefix gives the same getUrl() a different value for each account.
		return AccountManager.getUserId() + getUrl();
	}
}
