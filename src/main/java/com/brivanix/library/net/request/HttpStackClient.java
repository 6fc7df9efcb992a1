package com.brivanix.library.net.request;

import com.brivanix.library.api.ApiConfig;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.io.IOException;
import java.net.URI;

/**
 * The HTTP client under the request queue. Requests name API paths such as "/v7/now", and
 * ApiConfig puts the API's base URL in front of them; full URLs are sent as they are.
 */
public class HttpStackClient extends DefaultHttpClient {

	/** The queue's dispatcher threads share this client, so its connections come from a pool. */
	public HttpStackClient() {
		super(new PoolingClientConnectionManager());
	}

	@Override
	public CloseableHttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		if (!request.getURI().isAbsolute() && request instanceof HttpRequestBase) {
			String url = ApiConfig.getInstance().resolveUrl(request.getURI().toString());
			((HttpRequestBase) request).setURI(URI.create(url));
		}
		return super.execute(request);
	}
}
