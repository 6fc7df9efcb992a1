/*
 * Base for per-site video resolvers. A subclass supplies the video id, duration, cover, album
 * title and a fetch that turns a play link and quality into a result string. It may also fill
 * siteName, pageUrl and the urls list that the getters expose. createHttpClient builds an Apache
 * HTTP client with fixed timeouts.
 */
package com.brivanix.zapya.video;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class AbstractVideoSource {
	public String siteName;
	public String pageUrl;
	protected List<String> urls = new ArrayList<String>();
	public static final String SOURCE_TAG = "CRACK";
	/**
	 * In milliseconds: 60 s to wait for a pooled connection, 20 s to connect, 15 s without data on
	 * an open socket.
	 */
	public static final int POOL_TIMEOUT = 60000;
	public static final int CONNECT_TIMEOUT = 20000;
	public static final int SOCKET_TIMEOUT = 15000;
	public static final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153";

	public abstract String getVideoId();

	public abstract double getDuration();

	public abstract String getCoverUrl();

	public abstract String getAlbumTitle();

	public abstract String fetch(String playlink, String quality)
			throws Exception;

	public String getPageUrl() {
		return pageUrl;
	}

	public String getSiteName() {
		return siteName;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getUrls() {
		return urls;
	}

	/**
	 * The default is no referer; subclasses may override it.
	 */
	public String getReferer() {
		return null;
	}

	public static DefaultHttpClient createHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, POOL_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * An empty hook for subclasses that need setup.
	 */
	public void prepare() throws Exception {

	}

}
