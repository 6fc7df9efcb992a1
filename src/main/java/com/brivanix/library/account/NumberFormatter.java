/*
 * Static formatValue takes a long and returns null for every input.
 */
package com.brivanix.library.account;

public class NumberFormatter {
    public static String formatValue(long value) {
        return null;
    }
}
