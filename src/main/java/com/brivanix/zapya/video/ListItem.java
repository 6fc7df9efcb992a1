/*
 * A tagged list row holding either an album or a video clip.
 */
package com.brivanix.zapya.video;

public class ListItem {

    public static final int TYPE_ALBUM = 0;

    public static final int TYPE_VIDEO = 1;

    public int kind;

    public Object payload;

    public ListItem(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Check kind first; the getter for the wrong type throws ClassCastException.
     */
    public VideoClip getVideo() {
        return (VideoClip) payload;
    }

    public AlbumInfo getAlbum() {
        return (AlbumInfo) payload;
    }
}
