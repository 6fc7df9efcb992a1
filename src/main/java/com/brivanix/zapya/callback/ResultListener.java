/*
 * Callback reporting whether an operation succeeded or failed, with no payload.
 */
package com.brivanix.zapya.callback;

public interface ResultListener {

    void onSuccess();

    void onFailure();
}
