/*
 * Flattens one search result into list rows: all usable albums first, then all usable clips, each
 * wrapped in a ListItem with its kind tag.
 */
package com.brivanix.zapya.video;

import com.rallero.video.crack.soku.SokuBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoItemFactory {
    public static List<ListItem> buildItems(SokuBaseInfo dataSrc) {
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        List<VideoClip> clips = new ArrayList<VideoClip>();

        albums = AlbumInfo.buildAlbums(dataSrc.albumInfos);

        clips = VideoClip.buildClips(dataSrc.videos);

        List<ListItem> items = new ArrayList<ListItem>();
        if (albums.size() > 0) {
            for (int k = 0; k < albums.size(); k++) {
                AlbumInfo album = albums.get(k);
                ListItem item = new ListItem(ListItem.TYPE_ALBUM, album);
                items.add(item);
            }
        }
        if (clips.size() > 0) {
            for (int k = 0; k < clips.size(); k++) {
                // When albums come before the clips, the first clip is flagged first to mark where
                // the clips begin; for example, 2 albums and 3 clips give 5 rows with the flag on
                // row 2. With no albums the flag keeps the entity's value.
                if (albums.size() > 0) {
                    if (k == 0) {
                        VideoClip clip = clips.get(k);
                        clip.first = true;
                    }
                }
                VideoClip clip = clips.get(k);
                ListItem item = new ListItem(ListItem.TYPE_VIDEO, clip);
                items.add(item);
            }
        }
        return items;
    }
}
