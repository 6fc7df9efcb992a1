/*
 * Base holder of a user name and an integer status that starts at TYPE_ZERO.
 */
package com.brivanix.zapya.object;

public class BaseInfo {
    public String userName;
    public int status = TYPE_ZERO;

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
}
