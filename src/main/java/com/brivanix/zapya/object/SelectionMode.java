/*
 * Declares three selection modes, CHECKALL, CLEARALL and NORMAL, with no behaviour of their own.
 */
package com.brivanix.zapya.object;

public enum SelectionMode { CHECKALL, CLEARALL, NORMAL }
