/*
 * Static helpers extract a file id from a Location header and protocol versions from a JSON body
 * into a HeaderInfo.
 */
package com.brivanix.library.net.request;

import java.util.Map;

import org.json.JSONObject;

public class ResponseHeaders {

	/**
	 * Fields stay 0 or null when their source is absent; reserved1 and reserved2 are never set
	 * here.
	 */
	public static class HeaderInfo {
		public long minProtocolVersion;
		public long protocolVersion;
		public long reserved1;
		public long reserved2;

		// id taken from the Location header
		public String fileId;
	}

	public static String parseIdFromLocation(Map<String, String> headers) {
		String fileId = null;
		if (headers != null) {
			String location = headers.get("Location");

			if (location != null) {
				int pos = location.lastIndexOf("/");
				if (pos != -1) {
					location = location.substring(pos + 1);
				}
				pos = location.indexOf(".");
				if (pos != -1) {
					location = location.substring(0, pos);
				}
				fileId = location;
			}
		}
		return fileId;
	}

	/**
	 * The keys pver and pver- fill protocolVersion and minProtocolVersion. A null or invalid body
	 * yields a HeaderInfo with default values, since any exception is caught.
	 */
	public static HeaderInfo parseHeaderInfo(String response) {
		JSONObject json;
		HeaderInfo info = new HeaderInfo();

		if (response != null) {
			try {
				json = new JSONObject(response);
				if (json.has("pver")) {
					info.protocolVersion = json.optLong("pver");
				}
				if (json.has("pver-")) {
					info.minProtocolVersion = json.optLong("pver-");
				}
			} catch (Exception e) {

			}
		}
		return info;
	}

}
