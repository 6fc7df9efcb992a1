/*
 * Wraps XMPPService.shutdown in a Runnable so it can run wherever a Runnable is accepted.
 */
package com.brivanix.library.xmpp.service;

class StopServiceTask implements Runnable {
    final XMPPService service;

    StopServiceTask(XMPPService service) {
      this.service = service;
    }

    @Override
    public void run() {
      service.shutdown();
    }
  }
