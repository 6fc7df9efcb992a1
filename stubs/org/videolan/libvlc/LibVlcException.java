/*
 * Stand-in for libVLC's (old Android API) error raised when the player cannot be had.
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
