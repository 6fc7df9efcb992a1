/*
 * Defines the base for site crawlers: subclasses supply the site-specific methods, while this
 * class owns one process-wide HTTP client and the GET helpers they share. A static block builds
 * the client once, with HTTP/1.1, 30-second connect and read timeouts and a thread-safe pooled
 * connection manager, so every crawler instance and thread shares its connections. Text fetches go
 * from fetchBody, fetchWithHeaders or fetchWithCharset into fetchWithRetry, then
 * fetchWithUserAgentRetry, requestText and executeGet. Any non-200 status becomes a
 * CrackException, which the two retry layers catch.
 */
package com.rallero.video.crack.base;

import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class BaseCrawler {

	public static final String USER_AGENT_CHROME35 = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153";
	public static final String USER_AGENT_CHROME37 = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.122 Safari/537.36";

	/** 30 sec */
	public static final int CONNECT_TIMEOUT_MS = 30 * 1000;

	/** 60 sec */
	public static final int LONG_TIMEOUT_MS = 2 * CONNECT_TIMEOUT_MS;

	/** 30 sec
	 */
	public static final int SOCKET_TIMEOUT_MS = 30 * 1000;
	
	public static final String CRACK_TAG = "CRACK";

	/**
	 * Shared by every crawler; the static block below replaces this first instance with one bound
	 * to the pooled connection manager, since static initializers run in textual order.
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient();

	private static SchemeRegistry schemeRegistry = new SchemeRegistry();
	private static BasicHttpParams httpParams = new BasicHttpParams();
	private static ClientConnectionManager connectionManager;
	static {
		
		try {
			HttpParams params = httpParams;
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
			HttpProtocolParams.setUseExpectContinue(params, false);
			// Each host can hold at most 32 pooled connections and all hosts together 64, so two
			// hosts can each use their full share at once.
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));
			ConnManagerParams.setMaxTotalConnections(params, 64);
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

		} catch(Exception e) {
			
			CrackLog.warn("Orvelin", "init http client failed", e);
		}

		CrackLog.info("Orvelin", "init http client");
		// This runs even if the try block failed, in which case connectionManager is still null
		// when the client is built.
		httpClient = new DefaultHttpClient(connectionManager, httpParams);
	}

	public String name;
	public String title;
	protected CrackInfo info;
	protected String cacheKey;
	protected List<String> urlList = new ArrayList<String>();

	public BaseCrawler start() throws Exception {
		
		CrackLog.debug("Orvelin", getHost() + " is working on");
		if (info != null) {
			
			CrackLog.info("Orvelin", info.url);
		}
		
		return this;
	}

	public abstract String fetchUrl(String url, String referer, int ts) throws Exception;

	public abstract String getVideoUrl();

	public abstract String getDetailUrl();

	public abstract String getHost();

	public String getTitle() {
		
		return title;
	}

	public String getName() {
		
		return name;
	}

	public abstract double getPriority();

	public List<String> getUrlList() {
		
		return urlList;
	}

	public String getInfoJson() {
		
		return info != null ? info.toJson().toString() : null;
	}

	public List<String> getExtraUrls() {
		
		return Collections.emptyList();
	}

	public String fetch(String url, String charset) throws Exception {
		
		return fetchUrl(url, charset, -1);
	}

	public String getCacheKey() {
		
		return cacheKey;
	}

	protected String fetchBody(String url) throws Exception {
		
		return fetchWithRetry(url, null, null);
	}

	protected String fetchWithHeaders(String url, Header[] headers) throws Exception {
		
		return fetchWithRetry(url, headers, null);
	}

	protected String fetchWithCharset(String url, String charset) throws Exception {
		
		return fetchWithRetry(url, null, charset);
	}

	/**
	 * Outer retry layer: it makes one more full call to fetchWithUserAgentRetry after a
	 * SocketException, or after a CrackException with a 1.5-second pause. Each inner call can
	 * itself make two requests, so one fetch can issue up to four GETs; an exception from the
	 * retry call reaches the caller.
	 */
	protected String fetchWithRetry(String url, Header[] headers, String charset) throws Exception {
		
		String content = null;
		try {
			
			content = fetchWithUserAgentRetry(url, headers, charset);

		} catch (SocketException e) {
			
			content = fetchWithUserAgentRetry(url, headers, charset);

		} catch (CrackException e) {
			
			Thread.sleep(1500);
			content = fetchWithUserAgentRetry(url, headers, charset);
		}

		return content;
	}

	/**
	 * Inner retry layer: a SocketException repeats the request with the same Chrome 35 agent,
	 * while a non-200 status waits 0.5 seconds and retries as Chrome 37. Other exceptions, and any
	 * from the second request, propagate to fetchWithRetry.
	 */
	protected String fetchWithUserAgentRetry(String url, Header[] headers, String charset) throws Exception {
		
		String content = null;
		try {
			
			content = requestText(url, headers, charset, USER_AGENT_CHROME35);

		} catch (SocketException e) {
			
			content = requestText(url, headers, charset, USER_AGENT_CHROME35);

		} catch (CrackException e) {
			
			Thread.sleep(500);
			content = requestText(url, headers, charset, USER_AGENT_CHROME37);
		}

		return content;
	}

	private String requestText(String url, Header[] headers, String charset, String uesrAgent) throws Exception {
		
		HttpResponse res = executeGet(url, headers, uesrAgent);
		// Any status other than 200, including other 2xx codes, is a failure; the code travels in
		// the CrackException to the callers above.
		if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			
			HttpEntity errEntity = res.getEntity();
			if (errEntity != null) {
				try {
					// Reading out the error body lets the connection return to the shared pool;
					// left unread, it would stay leased and count against the 32-per-host limit.
					errEntity.consumeContent();
				} catch (Exception ignored) {
				}
			}
			throw new CrackException("http response status " + res.getStatusLine().getStatusCode() + "," + url, res.getStatusLine().getStatusCode());
		}

		// Reading the entity fully also frees the pooled connection; without an explicit charset,
		// the one declared in the response is used when present.
		return charset != null ? EntityUtils.toString(res.getEntity(), charset) : EntityUtils.toString(res.getEntity());
	}

	protected InputStream openStream(String url) throws Exception {
		
		return getHttpEntity(url).getContent();
	}

	/**
	 * Returns the entity with no status check, so an error page comes back like a normal body; the
	 * caller must read or close its content to release the pooled connection. Only a
	 * SocketException gets one retry.
	 */
	protected HttpEntity getHttpEntity(String url) throws Exception {
		
		HttpEntity entity = null;
		try {
			
			HttpResponse res = executeGet(url, null, USER_AGENT_CHROME35);
			entity = res.getEntity();

		} catch (SocketException e) {
			
			CrackLog.warn("Orvelin","getHttpEntity SocketTimeout, retry");
			HttpResponse res = executeGet(url, null, USER_AGENT_CHROME35);
			entity = res.getEntity();
		}

		return entity;
	}

	private HttpResponse executeGet(String url, Header[] headers, String userAgent) throws Exception {
		
		DefaultHttpClient hc = getHttpClient();
		HttpGet request = new HttpGet(url);
		if (headers != null) {
			
			request.setHeaders(headers);
		}

		// Set after the caller's headers so this agent replaces any User-Agent among them.
		request.setHeader("User-Agent", userAgent);
		return hc.execute(request);
	}

	public static DefaultHttpClient getHttpClient() {
		
		return httpClient;
	}
}
