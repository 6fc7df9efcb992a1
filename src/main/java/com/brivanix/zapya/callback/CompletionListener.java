/*
 * Callback with one no-argument hook, called when an operation finishes.
 */
package com.brivanix.zapya.callback;

public interface CompletionListener {

    void onDone();
}
