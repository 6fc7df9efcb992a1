/*
 * Stand-in for libVLC's (old Android API) play list.
 */
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {

    private final List<Media> items = new ArrayList<Media>();

    public synchronized int size() {
        return items.size();
    }

    public synchronized Media getMedia(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public synchronized void add(Media media) {
        items.add(media);
    }

    public synchronized void clear() {
        items.clear();
    }
}
