/*
 * Groups package names, the broadcast action prefix, numeric codes and a tag used by other
 * constant classes.
 */
package com.brivanix.library.common.a;

public class CommonConstants {
	public final static String KUAIYA_PACKAGE = "com.brivanix.kuaiya";
	public final static String ZAPYA_PACKAGE = "com.brivanix.zapya";
	/**
	 * Ends with a dot, so action names append directly.
	 */
	public static final String ACTION_PREFIX = "com.brivanix.zapya.action.";
	public static final int FORMAT_CODE = 31637;
	public static final int SECONDARY_CODE = 9876;
	public static final int PROTOCOL_VERSION = 11;
	public static final String JOIN_ME_TAG = "DM-JoinMe";

}
