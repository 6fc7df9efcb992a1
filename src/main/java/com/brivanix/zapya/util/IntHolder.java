/*
 * Mutable int box that lets code share and change one int by reference.
 */
package com.brivanix.zapya.util;

public class IntHolder {
    public int value;
}
