/*
 * Orders names by String.compareTo, comparing UTF-16 code units, so "B" sorts before "a". Elements
 * that are not Strings cause a ClassCastException, and a null element causes a
 * NullPointerException.
 */
package com.brivanix.library.listener;

import java.util.Comparator;

class NameComparator implements Comparator {
    final Tracker owner;

    NameComparator(Tracker owner) {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) {
        return compareNames((String) o1, (String) o2);
    }

    public int compareNames(String s1, String s2) {
        return s1.compareTo(s2);
    }
}
