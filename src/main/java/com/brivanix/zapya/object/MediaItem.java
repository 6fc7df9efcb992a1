/*
 * Plain record for one media file whose public fields hold identity, size, dimensions, location,
 * dates and descriptive text, read and written directly by callers. Two values are derived lazily
 * and cached in private fields: the media type from the MIME type, and an uppercase format from
 * the MIME subtype. Either cached value can be overridden by its setter. The validity checks
 * compare the taken time in milliseconds, and the added and modified times in seconds, against one
 * pair of bounds kept in both units.
 */
package com.brivanix.zapya.object;

import java.util.Date;

public final class MediaItem {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    private static final String VIDEO_MIME_PREFIX = "video/";
    /**
     * -1 means not yet derived; getMediaType fills it once, so changing mimeType afterwards leaves
     * the cached type as it was.
     */
    private int mediaType = -1;

    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    /**
     * Exclusive bounds for the hasValid*Time checks; the SECONDS pair is the same bounds divided
     * by 1000, to match the seconds-based date fields.
     */
    public static final long MIN_VALID_MILLIS = 157680000000L;
    public static final long MIN_VALID_SECONDS = MIN_VALID_MILLIS / 1000;
    public static final long MAX_VALID_MILLIS = 2049840000000L;
    public static final long MAX_VALID_SECONDS = MAX_VALID_MILLIS / 1000;

    public static final String KEY_ID = new String("id");

    /**
     * Milliseconds; the default 0 lies below MIN_VALID_MILLIS, so an unset value fails
     * hasValidTakenTime.
     */
    public long                dateTakenMillis = 0;
    public long                itemId;
    public String              fileName;
    public long                sizeBytes;
    public String              mimeType;
    public int                 width;
    public int                 height;
    public double              latitude;
    public double              longitude;
    public boolean             selected;
    public String              filePath;
    public boolean             favorite = false;
    
    public long                dateAddedSeconds = 0;
    public long                dateModifiedSeconds = 0;
    /**
     * Cache for getFormat; null means it is derived again from mimeType on the next call.
     */
    private String             format;
    public int                 playCount = 0;

    public Date dateAdded;
    public String artist;
    public String title = "";
    public String description;
    public float rating;
    public String resolution;

    public String extension;
    public String thumbnailPath;
    public String albumName;
    public String bucketName;
    public String folderName;
    public String sourceUrl;
    public int orientation;
    public int state = STATE_OFF;
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * A nonzero value in either coordinate counts, so a point at exactly 0,0 reads as no location.
     */
    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    public boolean hasValidTakenTime() {
        return dateTakenMillis > MIN_VALID_MILLIS && dateTakenMillis < MAX_VALID_MILLIS;
    }

    public boolean hasValidAddedTime() {
        return dateAddedSeconds > MIN_VALID_SECONDS && dateAddedSeconds < MAX_VALID_SECONDS;
    }

    public boolean hasValidModifiedTime() {
        return dateModifiedSeconds > MIN_VALID_SECONDS && dateModifiedSeconds < MAX_VALID_SECONDS;
    }

    public int getMediaType() {
        if (mediaType == -1) {
            // TYPE_VIDEO marks a video, TYPE_UNKNOWN anything else
            mediaType = (mimeType != null && mimeType.startsWith(VIDEO_MIME_PREFIX)) ? TYPE_VIDEO : TYPE_UNKNOWN;
        }
        return mediaType;
    }

    public void setMediaType(int type) {
        mediaType = type;
    }

    /**
     * Takes the text after the first slash, uppercased in the default locale, so "image/jpeg"
     * gives "JPEG". With no slash, or with a slash as the last character as in "video/", the whole
     * MIME type is uppercased, giving "VIDEO/". If both mimeType and format are null it returns ""
     * without caching, so a mimeType set later is still picked up.
     */
    public String getFormat() {
        if (format == null && mimeType != null) {
            int pos = mimeType.indexOf('/');
            if (pos != -1 && pos + 1 < mimeType.length()) {
                format = mimeType.substring(pos + 1).toUpperCase();
            } else {
                format = mimeType.toUpperCase();
            }
        }
        return format == null ? "" : format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
