package com.brivanix.library.listener;

/**
 * Holds the listener that Tracker's jobs (shell commands, clip merges) report to.
 */
public final class ListenerHost {

    private ListenerHost() {
    }

    /**
     * A job's output: each line, its progress (0..1) and its exit code (0 is success). The other
     * callbacks are for listeners that take the values as plain text and numbers. A listener
     * overrides the callbacks it needs; the others ignore their value.
     */
    public interface OutputListener {

        default void onOutput(String line) {
        }

        default void onProgress(float percent) {
        }

        default void onExit(int exitCode) {
        }

        default void onSpeed(float speed) {
        }

        default void onMessage(String message) {
        }

        default void onString(String text) {
        }

        default void onInt(int number) {
        }

        default void onFloat(float number) {
        }
    }
}
