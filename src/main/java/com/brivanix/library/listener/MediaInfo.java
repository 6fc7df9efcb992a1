/*
 * Mutable record of one media item's metadata, held in public fields that callers fill in. The int
 * fields and scale start at -1 until they are set, and index starts at 1. copy and clone both make
 * a shallow copy through Object.clone.
 */
package com.brivanix.library.listener;

public class MediaInfo implements Cloneable {
    public String title;

    public String album;

    public String artist;

    public String description;

    public String genre;

    public String path;

    public int width = -1;

    public int height = -1;

    public int duration = -1;

    public int bitrate = -1;

    public int frameRate = -1;

    public String displayName;

    public String mimeType;

    public String thumbnailPath;

    public int rotation = -1;

    public double scale = -1;

    public String uri;

    public String sourceUrl;

    public int index = 1;

    public String tag;

    public String fileName;
    
    public String extension;

    public MediaInfo(String path) {
        this.path = path;
    }

    public MediaInfo() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Object.clone will not throw here because the class implements Cloneable, but callers must
     * still handle the declared exception.
     */
    public MediaInfo copy() throws CloneNotSupportedException {
        return (MediaInfo) super.clone();
    }

    /**
     * The checks test the mimeType prefix case-sensitively. "video/mp4" passes isVideo, while
     * "Video/mp4" and a null mimeType pass none of the three checks.
     */
    public boolean isImage() {
        if (mimeType != null) {
            return (mimeType.startsWith("image"));
        }
        return false;
    }

    public boolean isVideo() {
        if (mimeType != null) {
            return (mimeType.startsWith("video"));
        }
        return false;
    }

    public boolean isAudio() {
        if (mimeType != null) {
            return (mimeType.startsWith("audio"));
        }
        return false;
    }


}
