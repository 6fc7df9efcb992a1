package com.brivanix.library.file.manager;

import com.brivanix.library.localfiles.LoadCallback;

/**
 * A LocalFilesManager listener that only wants to know which category was reloaded: the
 * category's name (a folder path or a type such as "app") and its filter bits.
 */
public interface FileChangeListener extends LoadCallback {

	void onFileChanged(String path, int removeId);

	@Override
	default void onLoaded(String categoryName, int categoryId) {
		onFileChanged(categoryName, categoryId);
	}

	@Override
	default void onChanged(String md5, String uri, String fileName, long size) {
	}
}
