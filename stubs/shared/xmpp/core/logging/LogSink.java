/*
 * Stand-in for the logging hook of an in-house XMPP library (shared.xmpp.core.logging) that is
 * not part of this tree: the one interface the app's XmppLogger implements.
 */
package shared.xmpp.core.logging;

public interface LogSink {

    void logError(String tag, String msg, Throwable throwable);

    void logError(String tag, String msg, Exception e);

    void logInfo(String tag, String msg);

    void logWarn(String tag, String msg);

    void logWarning(String tag, String msg);

    void logVerbose(String tag, String msg);

    void logDebug(String tag, String msg);
}
