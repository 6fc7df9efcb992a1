package com.brivanix.zapya.video;

import com.rallero.video.crack.soku.SokuPlayAddressEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One source site of a search album with the episodes it plays. AlbumInfo fills the site and
 * the usable URLs of the address entry it was made from.
 */
public class SourceGroup implements Serializable {
    private static final long serialVersionUID = 2870513348722195127L;

    public SourceSite site;

    public List<PlayUrl> playUrls;

    public SourceGroup(SokuPlayAddressEntity address) {
        playUrls = new ArrayList<PlayUrl>();
    }
}
