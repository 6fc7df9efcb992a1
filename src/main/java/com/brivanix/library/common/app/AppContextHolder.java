package com.brivanix.library.common.app;

import android.content.Context;

import com.brivanix.library.common.a.GlobalState;

/**
 * Process-wide state of the nearby-transfer side: the application context (kept by
 * {@link GlobalState}), this run's session id, and what the connection service reports about the
 * group this device started or joined. The service reports into the public fields; screens and the
 * service proxy read them when the service cannot be asked.
 */
public class AppContextHolder extends GlobalState {

    /** Port of the local file server; 0 until one listens. */
    public static int serverPort;

    /** Set while this device hosts a group it started. */
    public static boolean started;

    /** Set while this device is a member of another device's group. */
    public static boolean joined;

    /** Number of file transfers running in the current group. */
    public static int transfers;

    /** Set while messages should not be answered or previewed. */
    public static boolean privacyMode;

    /** Set when sharing goes through the XMPP server rather than the local group. */
    public static boolean xmppEnabled;

    /** Set when invitations carry the extra invite text. */
    public static boolean inviteExtraEnabled;

    /** This device's wns, as other users report theirs in their attributes; 0 when unknown. */
    public static long localWns;

    private static boolean initialized;

    private static long sessionId;

    public static synchronized void init(Context context) {
        initialize(context);
        init();
    }

    /**
     * Starts this run's session: messages stored from now on carry its id.
     */
    public static synchronized void init() {
        if (sessionId == 0) {
            sessionId = System.currentTimeMillis();
        }
        initialized = true;
    }

    public static boolean isInit() {
        return initialized;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static long getSessionId() {
        return sessionId;
    }

    public static long getLocalWns() {
        return localWns;
    }

    public static boolean isStarted() {
        return started;
    }

    public static boolean isJoined() {
        return joined;
    }

    public static boolean isConnectedAsHost() {
        return started;
    }

    public static boolean isConnectedAsClient() {
        return joined;
    }

    public static boolean isConnected() {
        return started || joined;
    }

    public static boolean isTransferring() {
        return transfers > 0;
    }

    public static boolean isPrivacyMode() {
        return privacyMode;
    }

    public static boolean isXmppEnabled() {
        return xmppEnabled;
    }

    public static boolean isInviteExtraEnabled() {
        return inviteExtraEnabled;
    }

    public static boolean isExtraEnabled() {
        return inviteExtraEnabled;
    }
}
