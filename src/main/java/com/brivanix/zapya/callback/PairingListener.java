package com.brivanix.zapya.callback;

/**
 * Called when the pairing opens and again when it closes.
 */
public interface PairingListener {

    void onOpen();

    void onClose();
}
