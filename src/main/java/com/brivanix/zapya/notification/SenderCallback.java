/*
 * Receives the relationship lookup result for a chat sender and writes it back into the
 * ChatMessageHandler that started the lookup. Any flag other than 3 marks the handler as a
 * stranger, and an error marks it invalid.
 */
package com.brivanix.zapya.notification;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.UserAlias;
import com.brivanix.library.relationship.RelationshipManager;
import com.google.volley.VolleyError;

class SenderCallback implements ParsedRequest.ResponseListener {

    final ChatMessageHandler handler;

    final String sender;

    SenderCallback(ChatMessageHandler handler, String sender) {
        this.handler = handler;
        this.sender = sender;
    }

    @Override
    public void onSuccess(Object data, String userId, boolean cached) {
        handleResult((Integer) data, userId, cached);
    }

    public void handleResult(Integer userFlag, String userId, boolean cached) {
        if (userFlag.intValue() != 3) {
            handler.isStranger = true;
        }
        // The flag is cached with an empty alias, whatever its value.
        UserAlias userAlias = new UserAlias(sender, "", userFlag.intValue());
        RelationshipManager.getInstance().saveRelationInfo(userAlias);
    }

    @Override
    public void onError(String userId, VolleyError reason) {
        handler.valid = false;
    }

}
