package com.brivanix.library.common.transfer;

import android.net.Uri;

/**
 * The URIs of DmTransferProvider (authority com.brivanix.transfer2). A download's field23 says
 * where it comes from: 0 a file on a nearby device, named by its path in field1; any other value
 * a web address.
 */
public class TransferContract {
	public static final String AUTHORITY = "com.brivanix.transfer2";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/transfer");
	public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/download");
	public static final Uri TRAFFIC_URI = Uri.parse("content://" + AUTHORITY + "/traffic");
	/** Observes the transfer list as a whole; the provider notifies it on every change. */
	public static final Uri OBSERVE_URI = CONTENT_URI;
	/** Observes single downloads, which are notified under their own id. */
	public static final Uri OBSERVE_ITEM_URI = DOWNLOAD_URI;

	public static final int SOURCE_PATH = 0;

	public static boolean isPathSource(int source) {
		return source == SOURCE_PATH;
	}
}
