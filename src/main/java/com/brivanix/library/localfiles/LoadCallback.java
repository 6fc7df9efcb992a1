/*
 * Listener told when a category finishes loading or a file changes.
 */
package com.brivanix.library.localfiles;

public interface LoadCallback {

    void onLoaded(String categoryName, int categoryId);

    void onChanged(String md5, String uri, String fileName, long size);
}
