package com.brivanix.library.listener;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the media jobs of the download service: merging the clips of a segmented video into one
 * MP4, and shell commands. Progress goes out as text lines (the merge writes "frame= N size=
 * KkB" while it writes, "###finish:PATH" after each clip, the muxer's no-space message when the
 * disk is full) and the end as an exit code, 0 for success.
 */
public class Tracker {
    private static final String TAG = "Marlow";
    private static final String FINISH_MARK = "###finish:";
    private static final String NO_SPACE = "av_interleaved_write_frame(): No space left on device";
    private static final int EXIT_FAILED = 1;
    private static final int EXIT_CANCELLED = 255;
    private static final int REPORT_EVERY_FRAMES = 100;

    /**
     * Jobs now running, in all instances.
     */
    private static final Set<Tracker> RUNNING = new HashSet<Tracker>();

    private final Context context;
    private volatile boolean cancelled;
    private Process process;

    public Tracker(Context context) {
        this.context = context;
    }

    /**
     * Stops every running job; a stopped job ends with a failure exit code.
     */
    public static void release(Context context) {
        synchronized (RUNNING) {
            for (Tracker tracker : RUNNING) {
                tracker.cancel();
            }
        }
    }

    public int runningCount() {
        synchronized (RUNNING) {
            return RUNNING.size();
        }
    }

    private synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Merges the .mp4/.flv clips of srcDir, in name order, into dest on a thread of its own.
     * With deleteOnFinish each clip is deleted once it is written.
     */
    public void concat(String srcDir, final String dest, boolean deleteOnFinish,
                       ListenerHost.OutputListener listener) {
        String[] names = new File(srcDir).list(new FlvFileFilter(this));
        if (names == null || names.length == 0) {
            listener.onExit(EXIT_FAILED);
            return;
        }
        Arrays.sort(names, new NameComparator(this));
        final File[] clips = new File[names.length];
        long totalKb = 0;
        for (int i = 0; i < names.length; i++) {
            clips[i] = new File(srcDir, names[i]);
            totalKb += clips[i].length() / 1024;
        }
        final ConcatListener output = new ConcatListener(this, Math.max(totalKb, 1), listener, deleteOnFinish);
        synchronized (RUNNING) {
            cancelled = false;
            RUNNING.add(this);
        }
        new Thread("Tracker-concat") {
            @Override
            public void run() {
                int exitCode;
                try {
                    exitCode = merge(clips, dest, output);
                } finally {
                    synchronized (RUNNING) {
                        RUNNING.remove(Tracker.this);
                    }
                }
                output.onExit(exitCode);
            }
        }.start();
    }

    private int merge(File[] clips, String dest, ConcatListener output) {
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            muxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<String, Integer> tracks = new HashMap<String, Integer>();
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offsetUs = 0;
            long bytes = 0;
            int frames = 0;
            for (File clip : clips) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(clip.getPath());
                    Map<Integer, Integer> trackOf = new HashMap<Integer, Integer>();
                    long clipDurationUs = 0;
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String kind = format.getString(MediaFormat.KEY_MIME).split("/")[0];
                        if (!"video".equals(kind) && !"audio".equals(kind)) {
                            continue;
                        }
                        if (!started && !tracks.containsKey(kind)) {
                            tracks.put(kind, muxer.addTrack(format));
                        }
                        if (tracks.containsKey(kind)) {
                            trackOf.put(i, tracks.get(kind));
                            extractor.selectTrack(i);
                            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                                clipDurationUs = Math.max(clipDurationUs, format.getLong(MediaFormat.KEY_DURATION));
                            }
                        }
                    }
                    if (!started) {
                        if (tracks.isEmpty()) {
                            return EXIT_FAILED;
                        }
                        muxer.start();
                        started = true;
                    }
                    long lastUs = 0;
                    int size;
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                        if (cancelled) {
                            return EXIT_CANCELLED;
                        }
                        Integer track = trackOf.get(extractor.getSampleTrackIndex());
                        long sampleUs = extractor.getSampleTime();
                        lastUs = Math.max(lastUs, sampleUs);
                        if (track != null) {
                            int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            info.set(0, size, offsetUs + sampleUs, flags);
                            muxer.writeSampleData(track, buffer, info);
                            bytes += size;
                            if (++frames % REPORT_EVERY_FRAMES == 0) {
                                output.onOutput("frame=" + frames + " size=" + (bytes / 1024) + "kB");
                            }
                        }
                        extractor.advance();
                    }
                    offsetUs += Math.max(clipDurationUs, lastUs);
                } finally {
                    extractor.release();
                }
                output.onOutput(FINISH_MARK + clip.getPath());
            }
            output.onOutput("frame=" + frames + " size=" + (bytes / 1024) + "kB");
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "concat: " + e);
            if (String.valueOf(e.getMessage()).contains("ENOSPC") || new File(dest).getUsableSpace() == 0) {
                output.onOutput(NO_SPACE);
            }
            return EXIT_FAILED;
        } catch (RuntimeException e) {
            Log.e(TAG, "concat: " + e);
            return EXIT_FAILED;
        } finally {
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "concat close: " + e);
                }
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    Log.e(TAG, "concat close: " + e);
                }
            }
        }
    }

    /**
     * Runs command (with args appended) in a shell and waits for it, passing on each output line
     * and the exit code. Unless forced, it is refused while another job runs.
     */
    public void parse(String command, String args, boolean force, ListenerHost.OutputListener listener) {
        boolean refused;
        synchronized (RUNNING) {
            refused = !force && runningCount() > 0;
            if (!refused) {
                cancelled = false;
                RUNNING.add(this);
            }
        }
        if (refused) {
            listener.onExit(EXIT_FAILED);
            return;
        }
        String line = args == null || args.length() == 0 ? command : command + " " + args;
        int exitCode = EXIT_FAILED;
        try {
            synchronized (this) {
                process = cancelled ? null : new ProcessBuilder("sh", "-c", line).redirectErrorStream(true).start();
            }
            if (process != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String out;
                while ((out = reader.readLine()) != null) {
                    listener.onOutput(out);
                }
                exitCode = process.waitFor();
            }
        } catch (IOException e) {
            Log.e(TAG, "shell: " + e);
        } catch (InterruptedException e) {
            Log.e(TAG, "shell: " + e);
        } finally {
            synchronized (RUNNING) {
                RUNNING.remove(this);
            }
        }
        listener.onExit(cancelled ? EXIT_CANCELLED : exitCode);
    }
}
