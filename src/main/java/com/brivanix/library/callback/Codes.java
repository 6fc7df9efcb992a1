/*
 * Integer mode constants: -1 for none, then 1, 2 and 3.
 */
package com.brivanix.library.callback;

public interface Codes {
    int MODE_NONE = -1;
    int MODE_FIRST = 1;
    int MODE_SECOND = 2;
    int MODE_THIRD = 3;
}
