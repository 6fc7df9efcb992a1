/*
 * Serializes one category's items to JSON and stores them in the app cache directory under the
 * given cache name. It writes to a sibling file with a .dm suffix first. Only after that write and
 * flush succeed does it delete the real cache file and rename the temp file over it. An
 * IOException therefore leaves the previous cache in place and is only logged.
 */
package com.brivanix.library.localfiles;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.brivanix.library.common.util.DebugLog;

import org.json.JSONArray;

/**
 * Runnable to write the category cache.
 */
class CacheWriteTask implements Runnable {
    final LocalFilesManager manager;
    final String cacheName;
    final int cacheIndex;

    CacheWriteTask(LocalFilesManager outerClass, String cache, int category) {
        this.manager = outerClass;
        this.cacheName = cache;
        this.cacheIndex = category;
    }

    @Override
    public void run() {
        File tmpcache = new File(LocalFilesManager.context.getCacheDir(), this.cacheName + ".dm");
        if (tmpcache.exists()) {
            tmpcache.delete();
        }
        DebugLog.debug(LocalFilesManager.tag, "write json cache : " + tmpcache.getPath());
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tmpcache));
            // The items of categories[cacheIndex] are wrapped in a JSONArray and encoded with the
            // platform default charset. Only IOException is caught here, so an out-of-range index
            // or another unchecked error propagates to the caller of run.
            bufferedOutputStream.write(new JSONArray(this.manager.categories[this.cacheIndex].items).toString().getBytes());
            bufferedOutputStream.flush();
            // replace the previous cache file with the freshly written one
            File cache = new File(LocalFilesManager.context.getCacheDir(), this.cacheName);
            if (cache.exists()) {
                cache.delete();
            }
            tmpcache.renameTo(cache);
        } catch (IOException e) {
            DebugLog.debug(LocalFilesManager.tag, e.getMessage());
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
