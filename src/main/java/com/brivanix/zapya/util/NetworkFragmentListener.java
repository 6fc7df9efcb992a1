/*
 * Callback for reporting a network flag and opening the download fragment.
 */
package com.brivanix.zapya.util;

public interface NetworkFragmentListener {
    void setNetwork(boolean network);

    void goToDownloadFragment();
}
