package com.brivanix.library.net.request;

import com.brivanix.library.api.ApiConfig;
import com.google.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.google.volley.VolleyError;

import java.util.Map;

public class AuthCheckedNetwork extends com.google.volley.toolbox.BasicNetwork {
	
	public AuthCheckedNetwork(HttpStack httpStack) {
		super(httpStack);
	}

	@Override
	protected void addHeaders(Map<String, String> headers) {
		// ApiConfig headers go into the map before the base class handles it.
		ApiConfig.getInstance().addHeaders(headers);
		super.addHeaders(headers);
	}

	@Override
	public com.android.volley.NetworkResponse perform(Request<?> request) throws VolleyError {
		// When isSecure() is true and the remote config cannot be loaded, NetworkError is thrown and
		// the request never reaches super.perform.
		if (request.isSecure() && !ApiConfig.getInstance().loadRemoteConfig()) {
			throw new com.google.volley.NetworkError();
		}
		return super.perform(request);
	}
}
