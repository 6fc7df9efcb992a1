/*
 * Builds broadcast action names by appending suffixes to the shared action prefix, and lists the
 * connection status values and intent extra keys that travel with them.
 */
package com.brivanix.library.common.a;

public class XmppConstants {
	/**
	 * Concatenating constants is itself constant, giving "com.brivanix.zapya.action.XMPP.STATUS"
	 * here.
	 */
	public static final String XMPP_STATUS_ACTION = CommonConstants.ACTION_PREFIX + "XMPP.STATUS";
	public static final String XMPP_COMMAND_ACTION = CommonConstants.ACTION_PREFIX + "XMPP.COMMAND";
	public static final String EXIT_ACTION = CommonConstants.ACTION_PREFIX + "EXIT";
	public static final String STATUS_CONNECTED = "connected";
	public static final String STATUS_WILL_RECONNECT = "willreconnect";
	public static final String STATUS_ERROR = "error";
	public static final String XMPP_MESSAGE_ACTION = CommonConstants.ACTION_PREFIX + "XMPP.MESSAGE";
	public static final String XMPP_PARSE_ACTION = CommonConstants.ACTION_PREFIX + "XMPP.PARSE";
	public static final String FRIENDS_CHANGED_ACTION = CommonConstants.ACTION_PREFIX + "FRIENDS.CHANGED";
	/**
	 * Lowercase suffix, unlike the others; action matching is case-sensitive.
	 */
	public static final String MYFEED_CHANGED_ACTION = CommonConstants.ACTION_PREFIX + "myfeed.changed";
	public static final String LOGOUT_ACTION = CommonConstants.ACTION_PREFIX + "LOGOUT";
	
	public static final String EXTRA_INTENT = "intent";
	public static final String EXTRA_USER_ID = "userId";
}
