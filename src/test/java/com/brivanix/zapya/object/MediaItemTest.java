package com.brivanix.zapya.object;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An item with a video mime type counts as a video. */
public class MediaItemTest {

    @Test
    public void videoMimeTypeGivesVideo() {
        MediaItem item = new MediaItem();
        item.mimeType = "video/mp4";
        assertEquals(MediaItem.TYPE_VIDEO, item.getMediaType());
    }
}
