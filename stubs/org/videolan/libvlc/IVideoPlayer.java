/*
 * Stand-in for libVLC's (old Android API) video-output callback. The stand-in renders nothing,
 * so it never calls it.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {

    void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}
