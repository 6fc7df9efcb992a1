package com.brivanix.library.localfiles;

public interface LoadCallback {

    /**
     * categoryId accompanies the category name so a listener can tell which category changed.
     */
    void onChanged(String categoryName, int categoryId);

    void onLoaded(String categoryKey, String name, String path, long size);
}
