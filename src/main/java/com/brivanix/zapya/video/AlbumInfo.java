/*
 * Converts search-detail entities into serializable album models. buildAlbums builds each entity's
 * source groups through buildSourceGroups and keeps the album only if at least one group survives.
 * A group survives only if its site name maps to a known site code and it has at least one play
 * URL with a non-blank url. The constructor copies name, cover, description and HTML flag, and
 * cuts a fixed trailing marker off the description.
 */
package com.brivanix.zapya.video;

import com.rallero.video.crack.soku.SokuDetailInfo;
import com.rallero.video.crack.soku.SokuPlayAddressEntity;
import com.rallero.video.crack.soku.SokuPlayUrlEntity;
import com.rallero.video.crack.soku.SourceSiteEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumInfo implements Serializable {
    private static final long serialVersionUID = 207575298990738682L;

    public String title;

    public String coverUrl;

    public String description;

    public boolean html; // description is html or not

    public List<SourceGroup> sourceGroups;

    public AlbumInfo() {

    }

    public AlbumInfo(SokuDetailInfo info) {
        title = info.name;
        coverUrl = info.picUrl;
        // When the description ends with the marker, the marker becomes a plain ellipsis and the
        // text is trimmed; the cleaned text is written back into info.desc too.
        if (info.desc.endsWith("... \u67e5\u770b\u8be6\u60c5>>")) {
            info.desc = info.desc.replaceAll("... \u67e5\u770b\u8be6\u60c5>>", "...").trim();
        }
        description = info.desc;
        html = info.isHtml;
    }

    public static List<AlbumInfo> buildAlbums(List<SokuDetailInfo> infos) {
        List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
        for (int i = 0; i < infos.size(); i++) {
            SokuDetailInfo info = infos.get(i);
            List<SourceGroup> sourceGroups = buildSourceGroups(info.playAddress);
            // Albums with no playable group are dropped; for example, 3 details where one lists
            // only unknown sites yield 2 albums.
            if (sourceGroups != null && sourceGroups.size() > 0) {
                AlbumInfo album = new AlbumInfo(info);
                album.sourceGroups = sourceGroups;
                albumInfos.add(album);
            }
        }
        return albumInfos;
    }

    private static List<SourceGroup> buildSourceGroups(List<SokuPlayAddressEntity> playAddress) {
        List<SourceGroup> sourceGroups = new ArrayList<SourceGroup>();
        for (int j = 0; j < playAddress.size(); j++) {
            SokuPlayAddressEntity playAddres = playAddress.get(j);
            SourceSiteEntity sourceSiteEntity = playAddres.getSourceSite();
            String sourceSiteCode = VideoSiteUtil.siteCodeFromName(sourceSiteEntity.sourceSite);
            // An unknown site name skips the whole address entry, URLs included.
            if (VideoSiteUtil.SITE_UNKNOWN.equals(sourceSiteCode)) {
                continue;
            }
            List<PlayUrl> items = new ArrayList<PlayUrl>();
            List<SokuPlayUrlEntity> urls = playAddres.getPlayUrls();
            if (urls != null && urls.size() > 0) {

                for (SokuPlayUrlEntity url : urls) {
                    if (!VideoSiteUtil.isBlank(url.getUrl())) {
                        items.add(new PlayUrl(url));
                    }
                }
            }
            if (items.size() > 0) {
                SourceSite sourceSite = new SourceSite(sourceSiteEntity);
                // The SourceSite constructor leaves siteCode unset, so the code from the name
                // lookup is stored here.
                sourceSite.siteCode = sourceSiteCode;
                SourceGroup sourceInfo = new SourceGroup(playAddres);
                sourceInfo.playUrls = items;
                sourceInfo.site = sourceSite;
                sourceGroups.add(sourceInfo);
            }

        }
        return sourceGroups;
    }
}
