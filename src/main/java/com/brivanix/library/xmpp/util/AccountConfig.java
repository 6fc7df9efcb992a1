/*
 * Fixed settings for the XMPP connection: the log tag, default port 5222, feature flags and
 * preference key names. They are compile-time constants, so classes using them get the values
 * inlined and must be rebuilt when they change.
 */
package com.brivanix.library.xmpp.util;

public class AccountConfig {
	// the logging tag
	public static final String LOG_TAG = "Smack";
	// XMPP Server port to connect to
	public static final int DEFAULT_PORT = 5222;

	public final static boolean FLAG_SASL_ENABLED = true;
	public final static boolean FLAG_RESOURCE_BIND = true;
	public final static boolean FLAG_COMPRESSION = false;
	public final static boolean FLAG_DEBUG_STREAM = false;
	public final static boolean FLAG_AUTO_RECONNECT = true;
	// various preference keys
	public static final String KEY_JABBER_ID = "account_jabberID";
	public static final String KEY_USERNAME = "account_username";
	public static final String KEY_NICKNAME = "account_nickname";
	public static final String KEY_JABBER_PW = "account_jabberPW";
}
