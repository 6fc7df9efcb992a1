/*
 * Single-method callback carrying an integer result and an extra string.
 */
package com.brivanix.zapya.util;

public interface ResultCallback{
    void onResult(int result, String extra);
}
