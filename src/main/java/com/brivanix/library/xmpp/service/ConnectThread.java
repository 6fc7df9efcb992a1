/*
 * Makes one XMPP connect attempt off the caller's thread and reports the outcome to XMPPService.
 * prepareConnect runs first, then connect(false) leads to onConnected or onConnectFailed, and
 * onConnectFinished follows once the service's connectThread field is cleared.
 */
package com.brivanix.library.xmpp.service;

import android.os.Process;

import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.xmpp.exception.XmppException;

class ConnectThread extends Thread {

    final XMPPService service;
    final boolean loadConfigOnFailure;

    ConnectThread(XMPPService service, boolean loadConfig) {
      this.service = service;
      this.loadConfigOnFailure = loadConfig;
    }

    @Override
    public void run() {
      DebugLog.info(XMPPService.TAG, "connect Thread run()");
      Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
      service.prepareConnect();
      try {
        if (service.xmppConnection.connect(false)) {
          service.onConnected();
        } else {
          service.onConnectFailed("Inconsistency in Smackable.doConnect()");
        }
      } catch (XmppException e) {
        String errMsg = e.getLocalizedMessage();
        if (e.getCause() != null) {
          // The cause's message is appended after a space, e.g. "login failed" with cause
          // "timeout" gives "login failed timeout".
          errMsg += " " + e.getCause().getLocalizedMessage();
        }
        service.onConnectFailed(errMsg);
        if (loadConfigOnFailure) {
          DebugLog.warn(XMPPService.TAG, "load server config");
          ApiConfig.getInstance().startLoadingConfig();
        }
      } finally {
        DebugLog.info(XMPPService.TAG, "connect Thread end");
        // Cleared in finally, so the field is null even after a throw; an exception other than
        // XmppException still skips onConnectFinished.
        if (service.connectThread != null) {
          synchronized (service.connectThread) {
            service.connectThread = null;
          }
        }
      }
      service.onConnectFinished("ConnectThread.run()");
    }
  }
