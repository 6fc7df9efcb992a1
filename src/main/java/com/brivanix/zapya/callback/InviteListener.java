package com.brivanix.zapya.callback;

public interface InviteListener {

    /**
     * Receives one invite's item, id and subject, plus a retry flag.
     */
    void onInvite(String item, String id, String subject, boolean retry);
}
