/*
 * A serializable summary of one source site: its name and its play, extra and trailer counts.
 */
package com.brivanix.zapya.video;

import com.rallero.video.crack.soku.SourceSiteEntity;

import java.io.Serializable;

public class SourceSite implements Serializable {
    private static final long serialVersionUID = -2532207826541903371L;
    public String siteName;
    public int playCount;
    public int extraCount;
    public int trailCount;
    /**
     * Set by AlbumInfo.buildSourceGroups, not by the constructor.
     */
    public String siteCode;

    public SourceSite() {

    }

    public SourceSite(SourceSiteEntity site) {
        playCount = site.playCount;
        extraCount = site.extraCount;
        trailCount = site.trailCount;
        siteName = site.sourceSite;
    }
}
