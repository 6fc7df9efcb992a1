package com.brivanix.library.file.query;

import com.brivanix.library.localfiles.LocalFilesManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * LocalFilesManager's listings as JSON arrays. A query returns a handle that stays open until
 * release; getCachedItems opens the image listing, which is released under its handle too.
 */
public class FileQueryManager {
	private static FileQueryManager instance;

	public static synchronized FileQueryManager getInstance() {
		if (instance == null) {
			instance = new FileQueryManager();
		}
		return instance;
	}

	public int query(String category, int filters) {
		return LocalFilesManager.getInstance().openCategory(category, filters);
	}

	public int getCount(int handle) {
		return LocalFilesManager.getInstance().getLocalFilesLength(handle);
	}

	/**
	 * Up to count items from the listing's current position; empty when there are none.
	 */
	public JSONArray getItems(int handle, int count) {
		return toArray(LocalFilesManager.getInstance().readLocalFiles(handle, count));
	}

	/**
	 * The images already listed, without loading them again. The caller releases
	 * LocalFilesManager.categoryImage afterwards.
	 */
	public JSONArray getCachedItems() {
		LocalFilesManager manager = LocalFilesManager.getInstance();
		int handle = manager.openCategory("image", 0);
		return toArray(manager.getItems(handle));
	}

	public void release(int handle) {
		LocalFilesManager.getInstance().closeCategory(handle);
	}

	private static JSONArray toArray(List<JSONObject> items) {
		JSONArray array = new JSONArray();
		if (items != null) {
			synchronized (items) {
				for (JSONObject item : items) {
					array.put(item);
				}
			}
		}
		return array;
	}
}
