/*
 * Converts search video entities into clips, keeping only those whose play link maps to a known
 * site code, which is stored on each clip.
 */
package com.brivanix.zapya.video;

import com.rallero.video.crack.soku.SokuVideo;

import java.util.ArrayList;
import java.util.List;

public class VideoClip {
    public String name;

    public String thumbnail;

    public String duration;

    public String playLink;

    public String siteCode;

    public boolean first;

    public VideoClip() {

    }

    public VideoClip(SokuVideo soku) {
        name = soku.name;
        thumbnail = soku.thumbnail;
        duration = soku.duration;
        playLink = soku.playlink;
        first = soku.isFirst;
    }

    public static List<VideoClip> buildClips(List<SokuVideo> videos) {
        List<VideoClip> clips = new ArrayList<VideoClip>();
        // A null list gives an empty result.
        if (videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                SokuVideo video = videos.get(i);
                // The site code comes from the trimmed link, while the clip keeps playlink as
                // received; a null link yields SITE_UNKNOWN and is skipped.
                String playLink = video.playlink != null ? video.playlink.trim() : null;
                String siteCode = VideoSiteUtil.siteCodeFromUrl(playLink);
                if (siteCode.equals(VideoSiteUtil.SITE_UNKNOWN)) {
                    continue;
                }
                VideoClip clip = new VideoClip(video);
                clip.siteCode = siteCode;
                clips.add(clip);
            }
        }
        return clips;
    }

}
