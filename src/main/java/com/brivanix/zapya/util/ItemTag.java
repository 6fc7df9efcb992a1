package com.brivanix.zapya.util;

/**
 * Tag set on a list row's view: the row's position, or the key of the item it shows, so that a
 * late image load can check that the view still shows the same item.
 */
public class ItemTag {

    public int position;

    public Object key;
}
