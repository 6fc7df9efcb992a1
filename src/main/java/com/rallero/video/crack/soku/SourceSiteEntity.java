/*
 * Per-site details for one play address: site name, supportpf text, the play, extra and trailer
 * counts, and latest. SokuDetailInfo.parse sets the counts from its list sizes, while doHotParse
 * sets only sourceSite.
 */
package com.rallero.video.crack.soku;

import android.os.Parcel;

import java.io.Serializable;

public class SourceSiteEntity implements Serializable {
    private static final long serialVersionUID = -2532207826541903371L;
    public int extraCount;
    public int latest;
    public int playCount;
    public String sourceSite = "";
    public String supportpf = "";
    public int trailCount;

    public SourceSiteEntity() {
    }


    /**
     * Reads the Parcel in a fixed order, two strings and then four ints, so the writer must have
     * used the same order, or values land in the wrong fields.
     */
    public SourceSiteEntity(Parcel source) {
        this.sourceSite = source.readString();
        this.supportpf = source.readString();
        this.playCount = source.readInt();
        this.extraCount = source.readInt();
        this.trailCount = source.readInt();
        this.latest = source.readInt();
    }

    /**
     * Returns 0, the Parcelable value for contents that hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
