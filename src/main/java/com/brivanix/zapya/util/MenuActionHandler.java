/*
 * Declares an empty public interface, a type with no methods to implement.
 */
package com.brivanix.zapya.util;

public interface MenuActionHandler {
}
