/*
 * Checked exception for XMPP failures, built from a message and, optionally, a causing throwable.
 */
package com.brivanix.library.xmpp.exception;

public class XmppException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmppException(String msg) {
        super(msg);
    }
    
    public XmppException(String msg, Throwable e) {
        super(msg, e);
    }
}
