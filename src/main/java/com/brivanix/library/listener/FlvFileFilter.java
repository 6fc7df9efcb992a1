/*
 * Accepts file names ending in .mp4 or .flv, ignoring case. Neither the directory argument nor the
 * owning Tracker is consulted.
 */
package com.brivanix.library.listener;

import java.io.File;
import java.io.FilenameFilter;

class FlvFileFilter implements FilenameFilter {
    final Tracker owner;

    FlvFileFilter(Tracker owner) {
        this.owner = owner;
    }

    public boolean accept(File file, String name) {
        return name.toLowerCase().endsWith(".mp4") ||
                name.toLowerCase().endsWith(".flv");
    }
}
