/*
 * Two-valued mode, Normal or Edit, in that declaration order.
 */
package com.brivanix.zapya.object;

public enum EditMode {
    Normal,
    Edit
}
