/*
 * Wraps XMPPService.disconnect with a fixed reason as a Runnable, so the disconnect can run
 * wherever a Runnable is accepted.
 */
package com.brivanix.library.xmpp.service;

class DisconnectTask implements Runnable {
    final XMPPService service;
    final String reason;

    DisconnectTask(XMPPService service, String reason) {
      this.service = service;
      this.reason = reason;
    }

    @Override
    public void run() {
      service.disconnect(reason);
    }
  }
