/*
 * A checked throwable that pairs a message and optional cause with a public integer error code
 * chosen by whoever throws it.
 */
package com.brivanix.library.download;

public class DownloadError extends Throwable {
	private static final long serialVersionUID = 1L;
	public int errorCode;
	
	public DownloadError(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}
	
	public DownloadError(int errorCode, String msg, Throwable cause) {
		super(msg, cause);
		this.errorCode = errorCode;
	}
}
