package com.brivanix.library.f.tags;

/**
 * One interest of the "interest" config: id, title and its two thumbnails.
 */
public class InterestItem {
    public int id;
    public String title;
    public String thumb;
    public String thumb1;

    /**
     * The same interest: the same id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof InterestItem && ((InterestItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
