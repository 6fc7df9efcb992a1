package com.brivanix.library.net.request;

import com.brivanix.library.account.AccountManager;
import com.google.volley.p;
import com.google.volley.t;
import com.google.volley.toolbox.m;

import java.io.UnsupportedEncodingException;

public class BaseUrlStringRequest extends p<String> {
	public BaseUrlStringRequest(final int method, final String url) {
		super(method, url, null);
	}

	/**
	 * Delivery does nothing, so a parsed string is never handed to a listener.
	 */
	@Override
	protected void a(String response, boolean isSoftError) {
		
	}

	@Override
	protected t<String> a(com.google.volley.l response) {
		String parsed;
		try {
			parsed = new String(response.b, m.a(response.c));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.b);
		}
		return t.a(parsed, m.a(response, f, e_3));
	}
	
	@Override
	public String b() {
		// The user id prefix gives the same g() a different value for each account.
		return AccountManager.getUserId() + g();
	}
}
