/*
 * Holds one compile-time switch for debug behaviour, fixed to off.
 */
package com.brivanix.zapya;

public final class DebugFlags {

    public static final boolean debug = false;

}
