/*
 * Runnable posted onto LogoutService's worker handler; it calls the service's logoutAndRestart on
 * that thread.
 */
package com.brivanix.zapya.receiver;

class LogoutTask implements Runnable {
    final LogoutService service;

    LogoutTask(LogoutService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.logoutAndRestart();
    }
}
