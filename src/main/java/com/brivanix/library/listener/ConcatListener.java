/*
 * Turns console output lines into callbacks on a wrapped OutputListener. A "frame=" line becomes a
 * progress value, a "###finish:" line can delete the named file, and a no-space-on-device line
 * reports exit code 333. The finished flag links onOutput and onExit, so the wrapped listener
 * hears only one exit.
 */
package com.brivanix.library.listener;

import android.util.Log;

import java.io.File;

class ConcatListener implements ListenerHost.OutputListener {
    final Tracker owner;
    final long durationMs;
    final ListenerHost.OutputListener outputListener;
    final boolean deleteOnFinish;
    boolean finished;

    ConcatListener(Tracker owner, long durationMs, ListenerHost.OutputListener outputListener, boolean deleteOnFinish) {
        this.owner = owner;
        this.durationMs = durationMs;
        this.outputListener = outputListener;
        this.deleteOnFinish = deleteOnFinish;
    }

    public void onOutput(final String line) {
        // For example, from "frame=  9 size=  256kB time=..." the text after "size=" is lowercased
        // and cut before "kb", giving "  256". Spaces are then removed and 256 / durationMs is
        // reported. A line with no "kb" after "size=" makes substring throw.
        if (line.startsWith("frame=")) {
            String size = line.substring(line.indexOf("size=") + 5);
            if (size != null) {
                String sl = size.toLowerCase();
                size = sl.substring(0, sl.indexOf("kb"));
            }
            if (size != null) {
                int kb = Integer.valueOf(size.replace(" ", ""));
                outputListener.onProgress((float) kb / durationMs);
            }
        } else if (deleteOnFinish && line.startsWith("###finish:")) {
            // "#finish:" is found at index 2 inside "###finish:", so for "###finish:/tmp/a.flv"
            // the path becomes "/tmp/a.flv".
            int start = line.indexOf("#finish:");
            // the path follows the marker
            String file = line.substring(start + "#finish:".length());
            File f = new File(file);
            if (f != null) {
                f.delete();
            }
        } else if (!finished && line.startsWith("av_interleaved_write_frame(): No space left on device")) {
            outputListener.onExit(333);
            finished = true;
        }
    }

    public void onExit(final int exitCode) {
        Log.e("Marlow", "concat exit: " + exitCode);
        if (!finished) {
            outputListener.onExit(exitCode);
        }
    }

	@Override
	public void onProgress(float percent) {
	}
}
