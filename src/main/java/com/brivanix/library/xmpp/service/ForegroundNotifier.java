/*
 * Moves a Service into and out of the foreground; getInstance returns one EclairNotifier, which
 * the holder class creates on first use under JVM class-initialisation locking.
 */
package com.brivanix.library.xmpp.service;

import android.app.Notification;
import android.app.Service;
import android.util.Log;

abstract class ForegroundNotifier {

  private static class EclairNotifier extends ForegroundNotifier {
    private static class InstanceHolder {
      private static final EclairNotifier INSTANCE = new EclairNotifier();
    }

    @Override
    public void showNotification(Service s, int id, Notification n) {
      Log.d("EclairAndBeyond", "showNotification " + id + " " + n);
      // startForeground shows the notification under this id and keeps the service in the
      // foreground.
      s.startForeground(id, n);
    }

    @Override
    public void hideNotification(Service s, int id) {
      Log.d("EclairAndBeyond", "hideNotification");
      // Passing true also removes the notification.
      s.stopForeground(true);
    }
  }

  public static ForegroundNotifier getInstance() {
    return EclairNotifier.InstanceHolder.INSTANCE;
  }

  public abstract void showNotification(Service s, int id, Notification n);

  public abstract void hideNotification(Service s, int id);
}
