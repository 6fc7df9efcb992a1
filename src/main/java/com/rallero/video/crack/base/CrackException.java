package com.rallero.video.crack.base;

/**
 * CrackException can store a errorCode, you can use it to make different
 * reaction to different errorCode
 */
public class CrackException extends Exception {

	private static final long SERIAL_ID = 8309069505115887969L;

	/**
	 * This stays 0 when the message-only constructor is used.
	 */
	public int errorCode;

	public CrackException(String message) {
		super(message);
	}

	public CrackException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
}
