/*
 * Stand-in for a libVLC (old Android API) media item: its location and length in milliseconds
 * (0 while unknown).
 */
package org.videolan.libvlc;

public class Media {

    private final String location;
    private long length;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
