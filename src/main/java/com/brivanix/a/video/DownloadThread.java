/*
 * Runs one download on its own worker thread, either fetching a single file or fetching a list of
 * clip URLs one after another, and reports progress and final status through a DownloadObserver.
 * The constructor starts the worker at once. run() either resolves a real URL through
 * CrackManager, when the record has none, or enters runDownloadLoop directly. runDownloadLoop
 * calls downloadSingle or downloadSegments repeatedly and turns their status codes into timed
 * retries or a final notifyStatus. Per-attempt data lives in a DownloadState, while the clip
 * index, byte counters and current clip path live in segmentInfo and are persisted as its string
 * form under "crack". Failures travel as DownloadError codes that each attempt catches and
 * returns.
 */
package com.brivanix.a.video;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.download.BufferedFileWriter;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadError;
import com.brivanix.library.download.DownloadInfo;
import com.brivanix.library.download.DownloadObserver;
import com.brivanix.library.download.DownloadUtils;
import com.brivanix.library.listener.VideoInfo;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.notification.DownloadNotificationManager;
import com.e.a.a.a.CrackManager;
import com.e.a.a.a.CrackResult;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.DefinitionKeyInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Runnable for the worker thread, as the WriteListener whose onWrite counts bytes
 * written for the current clip, and as the CrackCallback that receives the resolved URL.
 */
public class DownloadThread implements BufferedFileWriter.WriteListener, CrackManager.CrackCallback, Runnable {
    private static final String TAG = DownloadThread.class.getSimpleName();
    /**
     * The context used for system services and the content resolver
     */
    protected Context context;

    /**
     * The downloadInfo for this download
     */
    DownloadInfo downloadInfo;

    /**
     * Clip list and progress of a segmented download.
     */
    VideoInfo segmentInfo;

    /**
     * Mutable state for one runDownloadLoop call. url, tempPath, finalPath, writer and the three
     * retry counters survive reset(), so they carry over between attempts, while reset() clears
     * the per-response fields before each attempt.
     */
    protected static class DownloadState {

        /**
         * for httpget, if it redirects, we must store the new uri here
         */
        public String url;

        public String tempPath;

        public String finalPath;

        public String contentType;

        /**
         * -1 means unknown, and storage checks then ask for 0 bytes.
         */
        public long contentLength;

        public int networkType;

        public int redirectCount;

        /**
         * Becomes 1 after the first 404, 403 or 405 response. While it is above 0,
         * checkSegmentsDone parses clips again and reloads the clip URL, and a second such
         * response fails with code 5.
         */
        public int parseRetries;

        public long lastUpdateTime;

        /**
         * In single-file mode this holds the size of the last chunk read; in segment mode it holds
         * the clipBytes value at the last progress report, so reportProgress can measure growth
         * since then.
         */
        public long lastBytes;

        /**
         * Byte position where writing starts in the target file. It is also sent as the Range
         * start by setRequestHeaders.
         */
        public long resumeOffset;

        public BufferedFileWriter writer;

        /**
         * Counted up by errorCodeFor and set back to 0 after every successful read, so only
         * consecutive transient failures use up its budget of three retries.
         */
        public int networkRetries;

        /**
         * The counters are set here once. reset() handles the fields that must also be cleared
         * before each attempt.
         */
        public DownloadState() {
            redirectCount = 0;
            parseRetries = 0;
            lastUpdateTime = 0;
            lastBytes = 0;
            writer = null;
            reset();
        }

        void reset() {
            resumeOffset = 0;
            contentType = null;
            lastUpdateTime = 0;
            lastBytes = 0;
            contentLength = -1;
            networkType = -1;
        }
    }

    /**
     * The worker thread that runs the download.
     */
    protected Thread worker;

    /**
     * Only created when a URL is already known, or later by setCrackResult once a URL has been
     * resolved.
     */
    ClipParser downloader;


    /**
     * When the record has no URL, segmentInfo and downloader stay null here and run() resolves the
     * URL first. The worker is started last so that the fields it reads are already assigned.
     */
    public DownloadThread(Context _context, DownloadInfo _downloadInfo, DownloadObserver updater) {
        DebugLog.debug("DownloadProgress", "new DownloadThread");
        context = _context;
        downloadInfo = _downloadInfo;
        this.updater = updater;
        if (!TextUtils.isEmpty(downloadInfo.url)) {
            segmentInfo = downloadInfo.crackInfo;
            downloader = new ClipParser(context, downloadInfo, segmentInfo, this.updater);
        }

        // Initialize the (worker) thread
        worker = new Thread(this);
        worker.start();
    }

    DownloadObserver updater;

    /**
     * A new client is built for every attempt, and its redirect handler is bound to this thread.
     */
    protected HttpClient createHttpClient() {
        DefaultHttpClient httpClient = DownloadUtils.createHttpClient();
        httpClient.setRedirectHandler(new DownloadRedirectHandler(this));
        return httpClient;
    }

    //true:downloading,false:canceled,may error, or complete
    private boolean notifyStatus(int status) {
        // Returns true only when the download should keep running. Example: with 3 clips and
        // clipCount 1, a success raises clipCount to 2, which is below 3, so the status is not
        // overwritten; if downloadInfo.status is still 9, the values go to onDownloadChanged and
        // true is returned. On the third clip clipCount reaches 3, status 0 is written and
        // onDownloadUpdated ends it.
        DebugLog.debug("DownloadProgress", "notifyThroughDatabase, status is " + status);
        boolean parsing = false;
        // 103: paused, 20: canceled
        if (status == 103 || status == 20
                || downloadInfo.controlState == DownloadInfo.STATE_CANCELLED) {
            // Paused, cancelled and a cancelled control state all record 20, whatever code came
            // in, and no values are persisted.
            downloadInfo.status = 20;
            updater.onDownloadUpdated(downloadInfo, downloadInfo.status, null);
        } else {
            ContentValues updateValues = new ContentValues();

            boolean needPassThrough = false;
            if (status == 0) {
                DebugLog.debug("DownloadProgress", "status is success");
                // Without a clip list there is nothing to advance, so the status is passed through
                // at once.
                if (segmentInfo == null || segmentInfo.clips == null) {
                    needPassThrough = true;
                } else {
                    // Folds the finished clip into totalBytes and clears the per-clip counters.
                    // Removing flag 128 makes handleResponseHeaders treat the next clip's first
                    // response as new, so it derives a file name and length again.
                    segmentInfo.clipCount++;
                    segmentInfo.totalBytes += segmentInfo.clipBytes;
                    segmentInfo.clipBytes = 0;
                    segmentInfo.clipSeconds = -1;
                    downloadInfo.removeFlag(128);
                    updateValues.put("flag", downloadInfo.flags);
                    if (segmentInfo.clipCount >= segmentInfo.clips.length) {
                        needPassThrough = true;
                    }
                }
            } else {
                DebugLog.debug("DownloadProgress", "status is unsuccess");
                needPassThrough = true;
            }
            if (needPassThrough) {
                updateValues.put("status", status);
                downloadInfo.status = status;
            }
            if (segmentInfo != null) {
                // Clip progress is persisted on every call, whether the download ends or goes on.
                updateValues.put("crack", segmentInfo.toString());
            }


            // 9: still running
            if (downloadInfo.status == 9) {
                // More clips remain, so the values are stored without ending the download.
                DebugLog.debug("DownloadProgress", "download running, status is " + downloadInfo.status);
                updater.onDownloadChanged(downloadInfo, updateValues);
                parsing = true;
            } else {
                DebugLog.debug("DownloadProgress", "download end, status is " + downloadInfo.status);
                updater.onDownloadUpdated(downloadInfo, status, updateValues);
                parsing = false;
            }

        }
        return parsing;
    }

    /**
     * broadcastStatus and the cancelled reset run after the loop ends, or right after startCrack
     * returns; in that case the loop itself is started later from crackDone.
     */
    @Override
    public void run() {
        updater.onDownloadAdded(downloadInfo);
        if (TextUtils.isEmpty(downloadInfo.url)) {
            DebugLog.debug("DownloadProgress", "downloadInfo url is empty, now crack, download status is " + downloadInfo.status);
            // Status 22 covers the time spent resolving the URL. If the request cannot even be
            // started, the download is ended with 21.
            downloadInfo.setStatus(22);
            if (!startCrack()) {
                notifyStatus(21);
            }
        } else {
            runDownloadLoop();
        }
        downloadInfo.broadcastStatus(1);
        downloadInfo.cancelled = false;
    }


    /**
     * Holds a partial wake lock for the whole loop. Each pass either waits out retryAfter in 50 ms
     * sleeps, which is about 40 sleeps for the 2000 ms network retry, or runs one attempt and
     * interprets its code.
     */
    private void runDownloadLoop() {
        DownloadState state = new DownloadState();
        int finalStatus;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakelock.acquire();
        boolean parsing = true;
        // A null url tells downloadSingle to take downloadInfo.url and tells checkSegmentsDone to
        // load the current clip's URL.
        state.url = null;
        long retryAfter = 0;
        do {
            if (retryAfter > 0) {
                try {
                    // An interrupt only shortens one sleep, and the wait continues until
                    // retryAfter has passed.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                if (retryAfter <= System.currentTimeMillis()) {
                    retryAfter = 0;
                }
            }
            if (retryAfter == 0) {
                // these categories are plain single-file downloads
                if (downloadInfo.category == 4
                        || downloadInfo.category == 2
                        || downloadInfo.category == 0
                        || downloadInfo.category == 1
                        || downloadInfo.category == 3) {
                    finalStatus = downloadSingle(state);
                } else {
                    finalStatus = downloadSegments(state);
                }


                // 102: network retry, 104: redirect retry, 105: parse again
                if (finalStatus == 102) {
                    // A network retry clears the redirect and parse counters but keeps
                    // networkRetries, so errorCodeFor can still stop after three tries.
                    state.redirectCount = 0;
                    state.parseRetries = 0;
                    retryAfter = System.currentTimeMillis() + 2000;
                } else if (finalStatus == 104) {
                    // redirectCount is kept so the limit of 7 holds across retries, and state.url
                    // already holds the target that checkResponseStatus resolved.
                    state.parseRetries = 0;
                    retryAfter = System.currentTimeMillis() + 100;
                } else if (finalStatus == 105) {
                    // parseRetries stays at 1 with no delay, so the next attempt parses clips
                    // again and a repeated 404, 403 or 405 fails with 5.
                    state.redirectCount = 0;
                } else {
                    state.parseRetries = 0;
                    state.redirectCount = 0;
                    parsing = notifyStatus(finalStatus);
                    if (!parsing) {
                        break;
                    }
                    // After a clip finishes, clearing url makes checkSegmentsDone load
                    // clips[clipCount] for the next one.
                    state.url = null;
                }
            }
            try {
                // Runs on every pass, including passes spent waiting for a retry. If
                // checkControlState throws, its code is reported and the loop stops.
                checkCancel();
            } catch (DownloadError e) {
                finalStatus = e.errorCode;
                parsing = notifyStatus(finalStatus);
                break;
            }
        } while (parsing);
        if (wakelock != null) {
            wakelock.release();
        }
    }

    /**
     * Runs once per download, guarded by flag 32. A single clip only records merge 2. Several
     * clips get a new unique directory derived from downloadInfo.path; it replaces the path, so
     * determineFileName puts numbered clip files inside it. A failed mkdirs gives 1 when storage
     * is unavailable, otherwise 3.
     */
    private void prepareDestination() throws DownloadError {
        if (!downloadInfo.hasFlag(32)) {
            ContentValues values = new ContentValues();
            if (segmentInfo.clips.length == 1) {
                values.put("merge", 2);
            } else {
                String path = DownloadUtils.uniquePathForNewFile(downloadInfo.path);
                File root = new File(path);
                if (!root.mkdirs()) {
                    if (!DownloadUtils.isStorageAvailable(downloadInfo.path)) {
                        throw new DownloadError(1,
                                "external media not mounted while makedirs");
                    } else {
                        throw new DownloadError(3, "makedirs error");
                    }
                }

                downloadInfo.path = path;
                values.put("path", path);
            }

            downloadInfo.addFlag(32);
            values.put("flag", downloadInfo.flags);
            updater.onDownloadChanged(downloadInfo, values);
        }

    }

    /**
     * Returns true when every clip is done. With flag 64 set and no pending parse retry,
     * parseClips is skipped. A null url, or a re-parse after code 105, loads the URL at clipCount.
     */
    private boolean checkSegmentsDone(DownloadState state) throws DownloadError {
        // check if we're done
        if (downloadInfo.hasFlag(64) && state.parseRetries == 0) {
            // skip parsing
        } else {
            // prepare for next clip
            downloader.parseClips();
            if (segmentInfo.clipCount >= segmentInfo.clips.length) {
                return true;
            }
        }
        if (state.url == null || state.parseRetries > 0) {
            state.url = segmentInfo.clips[segmentInfo.clipCount];
        }
        return false;
    }

    /**
     * Runs one attempt for the current clip. The order of steps matters: response headers pick the
     * clip's file name and length before openSegmentFile creates the temp file. The body is copied
     * only while the notification manager reports this download's notification as showing;
     * otherwise the attempt returns 0 without writing.
     */
    public int downloadSegments(DownloadState state) {
        state.reset();
        int finalStatus = 0;


        // clipSeconds holds the length that handleResponseHeaders recorded for this clip, or -1
        // after a clip completes.
        state.contentLength = segmentInfo.clipSeconds;
        HttpClient httpClient = createHttpClient();
        HttpGet request = null;
        try {
            checkNetwork(state);
            if (checkSegmentsDone(state)) {
                return finalStatus;
            }
            prepareDestination();

            // True means the clip was already complete on disk and has been renamed, so the
            // attempt reports success without any request.
            if (resumeFromPartial(state)) {
                return finalStatus;
            }
            request = new HttpGet(state.url);
            setRequestHeaders(state, request);
            HttpResponse response = executeRequest(state, httpClient, request);
            checkResponseStatus(state, response);
            InputStream entityStream = openContentStream(state, response);
            handleResponseHeaders(state, response);
            if (DownloadNotificationManager.getInstance().isShowing((int) downloadInfo.downloadId)) {
                openSegmentFile(state);
                // write to file and report progress
                readStreamToFile(state, entityStream);
            }
        } catch (DownloadError e) {
            // This includes the retry codes 102, 104 and 105 that runDownloadLoop turns into
            // another attempt.
            finalStatus = e.errorCode;
        } catch (Throwable th) {
            DebugLog.error(TAG, "download failed: " + Log.getStackTraceString(th));
            // Any unexpected failure, for example a malformed Content-Length, ends as code 6.
            finalStatus = 6;
        } finally {
            // Aborting releases the connection. Flushing and closing leaves the bytes already
            // written in the .dm file for a later resume, and errors from closing are ignored.
            if (request != null) {
                request.abort();
            }
            try {
                if (state.writer != null) {
                    state.writer.flush();
                    state.writer.close();
                    state.writer = null;
                }
            } catch (IOException e) { // ignore
            }
        }

        return finalStatus;
    }

    /**
     * Writes straight to downloadInfo.path with no temp file or rename. reset() leaves
     * resumeOffset at 0, so an existing file at the path is deleted and created again.
     */
    private int downloadSingle(DownloadState state) {
        state.reset();
        int finalStatus = 0;


        // The stored total is used only for the free-space check below.
        state.contentLength = downloadInfo.totalBytes;
        HttpClient httpClient = createHttpClient();
        HttpGet request = null;
        try {
            checkNetwork(state);

            // Set only on the first attempt, so a redirect target resolved earlier is kept on
            // retry.
            if (state.url == null) {
                state.url = downloadInfo.url;
            }
            request = new HttpGet(state.url);
            setRequestHeaders(state, request);
            HttpResponse response = executeRequest(state, httpClient, request);
            checkResponseStatus(state, response);
            InputStream entityStream = openContentStream(state, response);


            if (DownloadNotificationManager.getInstance().isShowing((int) downloadInfo.downloadId)) {
                // Example: contentLength 5,000,000 and resumeOffset 0 ask for 5,000,000 free
                // bytes; an unknown length of -1 asks for 0.
                long length = state.contentLength < 0 ? 0 : state.contentLength - state.resumeOffset;
                try {
                    DownloadUtils.checkStorage(length, downloadInfo.path);
                } catch (DownloadUtils.DownloadException e) {
                    throw new DownloadError(e.errorCode, e.detail);
                }
                state.finalPath = downloadInfo.path;
                File target = new File(state.finalPath);
                if (!target.exists()) {
                    try {
                        target.createNewFile();
                    } catch (IOException e) {
                        throw new DownloadError(3, "create new file error");
                    }
                } else if (state.resumeOffset == 0) { // temp exist, but progress start from 0.
                    target.delete();
                    try {
                        target.createNewFile();
                    } catch (IOException e) {
                        throw new DownloadError(3, "create new file error");
                    }
                }
                try {
                    // Uses a 131072-byte buffer and registers this as the WriteListener, whose
                    // onWrite adds each reported count to segmentInfo.clipBytes.
                    state.writer = new BufferedFileWriter(target, 131072, this, state);
                    state.writer.seek(state.resumeOffset);
                } catch (FileNotFoundException e) {
                    throw new DownloadError(3, "create new file error");
                } catch (IOException e) {
                    throw new DownloadError(3, "seek file error");
                }

                downloadInfo.currentBytes = state.resumeOffset;
                byte data[] = new byte[131072];
                for (; ; ) {
                    int bytesRead = readChunk(state, data, entityStream);
                    // A return of -1 marks a normal end of stream. Close failures are sorted into
                    // 1 when storage is unavailable, 2 when less than 131072 bytes are free, and 3
                    // otherwise.
                    if (bytesRead == -1) { // success, end of stream already reached
                        try {
                            if (state.writer != null) {
                                state.writer.flush();
                                state.writer.close();
                                state.writer = null;
                            }
                        } catch (IOException ex) {
                            if (!DownloadUtils.isStorageAvailable(downloadInfo.path)) {
                                throw new DownloadError(1,
                                        "external media not mounted while writing destination file");
                            }

                            if (DownloadUtils.getAvailableBytes(downloadInfo.path) < 131072) {
                                throw new DownloadError(2,
                                        "insufficient space while writing destination file", ex);
                            }

                            throw new DownloadError(3,
                                    "while writing destination file: " + ex.toString(), ex);
                        }
                        break;
                    }
                    // Reset after every successful read so the retry budget only counts
                    // consecutive failures.
                    state.networkRetries = 0;
                    writeChunk(state, data, bytesRead);
                    long currentTime = System.currentTimeMillis();
                    downloadInfo.currentBytes += bytesRead;
                    state.lastBytes = bytesRead;
                    // Progress is persisted at most every 1.5 seconds. lastUpdateTime starts at 0,
                    // so the first chunk always reports.
                    if (currentTime - state.lastUpdateTime > 1500) {
                        ContentValues values = new ContentValues();
                        values.put("currentbytes", downloadInfo.currentBytes);
                        state.lastUpdateTime = currentTime;
                        updater.onDownloadChanged(downloadInfo, values);
                    }
                    // Cancellation is checked after every chunk, so a pause takes effect within
                    // one 128 KiB read.
                    checkCancel();
                }

            }

        } catch (DownloadError e) {
            finalStatus = e.errorCode;
        } catch (Throwable th) {
            DebugLog.error(TAG, "download failed: " + Log.getStackTraceString(th));
            finalStatus = 6;
        } finally {
            if (request != null) {
                request.abort();
            }
            try {
                if (state.writer != null) {
                    state.writer.flush();
                    state.writer.close();
                    state.writer = null;
                }
            } catch (IOException e) { // ignore
            }
        }
        return finalStatus;
    }

    /**
     * Runs before any request. A network type of -2 gives 11, and any other negative value gives
     * 10.
     */
    private void checkNetwork(DownloadState state) throws DownloadError {
        state.networkType = downloadInfo.getNetworkType();
        if (state.networkType < 0) {
            int errorCode = state.networkType == -2 ? 11 : 10;
            throw new DownloadError(errorCode, "no network!");
        }
    }

    /**
     * Both conditions must hold. Example: after a report at 100,000 bytes, reaching 103,000 adds
     * only 3,000, which is not over 4096, so nothing is sent however long it took. currentBytes
     * adds finished clips in totalBytes to the current clip's bytes.
     */
    private void reportProgress(DownloadState state) {
        long now = System.currentTimeMillis();
        if (segmentInfo.clipBytes - state.lastBytes > 4096 && now - state.lastUpdateTime > 1500) {
            downloadInfo.currentBytes = segmentInfo.totalBytes + segmentInfo.clipBytes;
            ContentValues values = new ContentValues();
            values.put("crack", segmentInfo.toString());
            values.put("currentbytes", downloadInfo.currentBytes);
            state.lastBytes = segmentInfo.clipBytes;
            state.lastUpdateTime = now;
            updater.onDownloadChanged(downloadInfo, values);
        }
    }

    /**
     * Copies until end of stream, then finishFile closes the temp file and renames it to the
     * clip's final name.
     */
    private void readStreamToFile(DownloadState state, InputStream entityStream)
            throws DownloadError {
        byte data[] = new byte[131072];
        for (; ; ) {
            int bytesRead = readChunk(state, data, entityStream);
            if (bytesRead == -1) { // success, end of stream already reached
                finishFile(state);
                return;
            }
            state.networkRetries = 0;
            // write to file
            writeChunk(state, data, bytesRead);
            // report progress for upgrading progress bar
            reportProgress(state);
            checkCancel();
        }
    }

    private void checkCancel() throws DownloadError {
        downloadInfo.checkControlState();
    }


    /**
     * After closing, checks the temp file against clipSeconds when that length is known. Example:
     * an expected 2,000,000 bytes but 1,500,000 on disk gives errorCodeFor's code, usually 102
     * while a network is up. An existing final file is deleted before the .dm file is renamed over
     * it.
     */
    private void finishFile(DownloadState state) throws DownloadError {
        try {
            if (state.writer != null) {
                state.writer.flush();
                state.writer.close();
                state.writer = null;
            }
        } catch (IOException ex) {
            if (!DownloadUtils.isStorageAvailable(downloadInfo.path)) {
                throw new DownloadError(1,
                        "external media not mounted while writing destination file");
            }

            if (DownloadUtils.getAvailableBytes(downloadInfo.path) < 131072) {
                throw new DownloadError(2,
                        "insufficient space while writing destination file", ex);
            }

            throw new DownloadError(3,
                    "while writing destination file: " + ex.toString(), ex);
        }
        File temp = new File(state.tempPath);
        if (segmentInfo.clipSeconds >= 0 && temp.length() != segmentInfo.clipSeconds) {
            checkCancel();
            throw new DownloadError(errorCodeFor(state), "closed socket before end of file");
        }

        File finalTarget = new File(state.finalPath);
        if (finalTarget.exists()) {
            finalTarget.delete();
        }
        if (!temp.renameTo(finalTarget)) {
            if (!DownloadUtils.isStorageAvailable(downloadInfo.path)) {
                throw new DownloadError(1,
                        "external media not mounted while writing destination file");
            } else {
                throw new DownloadError(3, "Rename error");
            }
        }
    }

    /**
     * Uses the same error sorting as the close paths: unavailable storage gives 1, under 131072
     * free bytes gives 2, anything else gives 3.
     */
    private void writeChunk(DownloadState state, byte[] data, int bytesRead)
            throws DownloadError {
        try {
            state.writer.write(data, 0, bytesRead);
        } catch (IOException ex) {
            if (!DownloadUtils.isStorageAvailable(downloadInfo.path)) {
                throw new DownloadError(1,
                        "external media not mounted while writing destination file");
            }

            if (DownloadUtils.getAvailableBytes(downloadInfo.path) < 131072) {
                throw new DownloadError(2,
                        "insufficient space while writing destination file", ex);
            }

            throw new DownloadError(3,
                    "while writing destination file: " + ex.toString(), ex);
        }
    }

    /**
     * Returns the count read or -1 at the end. On IOException, checkCancel runs first so a pause
     * or cancel is reported instead of a network error.
     */
    private int readChunk(DownloadState state, byte[] data, InputStream entityStream)
            throws DownloadError {
        try {
            return entityStream.read(data);
        } catch (IOException ex) {
            checkCancel();
            throw new DownloadError(errorCodeFor(state), "while reading response: " + ex.toString(), ex);
        }
    }

    /**
     * Checks for cancellation before mapping a failure to a network code, as readChunk does.
     */
    private InputStream openContentStream(DownloadState state, HttpResponse response)
            throws DownloadError {
        InputStream entityStream;
        try {
            HttpEntity entity = response.getEntity();
            entityStream = entity.getContent();
        } catch (IOException ex) {
            checkCancel();
            throw new DownloadError(errorCodeFor(state), "while getting entity: " + ex.toString(), ex);
        }
        return entityStream;
    }

    /**
     * A redirect resolves Location against the current URL, so a relative "/v/2.mp4" keeps the
     * current scheme and host, and then throws 104 so the loop retries the new URL after 100 ms.
     * More than 7 redirects or a missing Location gives 5. A first 404, 403 or 405 gives 105 for a
     * re-parse, and any status besides 200 or 206 gives 5.
     */
    private void checkResponseStatus(DownloadState state, HttpResponse response)
            throws DownloadError {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 301 || statusCode == 302
                || statusCode == 303 || statusCode == 307) {
            // request was redirected
            Header header = response.getFirstHeader("Location");
            state.redirectCount++;
            if (state.redirectCount > 7 || header == null) {
                throw new DownloadError(5,
                        "http response status :" + statusCode);
            }

            try {
                state.url = new URI(state.url).resolve(new URI(header.getValue())).toString();
            } catch (URISyntaxException ex) {
                throw new DownloadError(4,
                        "Couldn't resolve redirect URI");
            }

            throw new DownloadError(104, "redirect retry");

        } else if (statusCode == 404 || statusCode == 403
                || statusCode == 405) {
            if (state.parseRetries > 0) {
                throw new DownloadError(5,
                        "http response status :" + statusCode);
            }
            ++state.parseRetries;
            throw new DownloadError(105, "parse again");
        } else if (statusCode != 200 && statusCode != 206) {
            throw new DownloadError(5,
                    "http response status :" + statusCode);
        }
    }

    /**
     * Before any redirect, the request goes through VideoUrlHelper.getWithFallback with hosts
     * fetched for segmentInfo.url; after a redirect, the client executes the request directly. A
     * malformed request gives 4.
     */
    private HttpResponse executeRequest(DownloadState state, HttpClient httpClient, HttpGet request)
            throws DownloadError {
        HttpResponse response = null;
        try {
            if (state.redirectCount == 0) {
                response = VideoUrlHelper.getWithFallback(httpClient,
                        VideoUrlHelper.fetchServerHosts(segmentInfo.url), request);
            } else {
                response = httpClient.execute(request);
            }
        } catch (IllegalArgumentException ex) {
            throw new DownloadError(4,
                    "while trying to execute request: " + ex.toString(), ex);
        } catch (IOException ex) {
            checkCancel();
            throw new DownloadError(errorCodeFor(state),
                    "while trying to execute request: " + ex.toString(), ex);
        }
        return response;
    }

    /**
     * With no active network, the code is 11 when downloadInfo.network is 0 and 10 otherwise. With
     * a network, networkRetries values 0, 1 and 2 each give 102 and count up; the fourth
     * consecutive failure gives 4.
     */
    private int errorCodeFor(DownloadState state) {
        if (DownloadUtils.getActiveNetworkType(context) == null) {
            return downloadInfo.network == 0 ? 11 : 10;
        } else if (state.networkRetries < 3) {
            state.networkRetries++;
            return 102;
        }
        return 4;
    }

    /**
     * clipFormat holds the current clip's file path, and ".dm" marks its partial copy. A file
     * shorter than clipBytes is deleted and the clip restarts at 0. A longer one is clamped to
     * clipBytes. An equal one that also reaches the known clip length is finished and renamed, and
     * true is returned.
     */
    private boolean resumeFromPartial(DownloadState state) throws DownloadError {
        boolean readyToFinish = false;

        if (!TextUtils.isEmpty(segmentInfo.clipFormat)) {
            File part = new File(segmentInfo.clipFormat + ".dm");
            if (part.exists()) {
                // if we covered the entire thing, and tempFile haz not been
                // renamed
                state.resumeOffset = part.length();
                if (state.resumeOffset < segmentInfo.clipBytes) {
                    part.delete();// faked partial
                    state.resumeOffset = 0;
                } else if (state.resumeOffset > segmentInfo.clipBytes) {
                    // gone too far! downgrade to the expected size
                    state.resumeOffset = segmentInfo.clipBytes;
                } else if (segmentInfo.clipSeconds >= 0 && state.resumeOffset >= segmentInfo.clipSeconds) {
                    segmentInfo.clipBytes = segmentInfo.clipSeconds;
                    state.tempPath = segmentInfo.clipFormat + ".dm";
                    state.finalPath = segmentInfo.clipFormat;
                    finishFile(state);
                    readyToFinish = true;
                }
            }
        }
        return readyToFinish;
    }

    /**
     * URLs containing one particular host string never get a Range header and always start at 0.
     * The User-Agent is taken from segmentInfo.title when it is set, otherwise a fixed browser
     * string is sent.
     */
    private void setRequestHeaders(DownloadState state, HttpGet request) {
        if (downloadInfo.url.contains("56.com")) {
            state.resumeOffset = 0;
        } else if (state.resumeOffset > 0) {
            request.setHeader("Range", "bytes=" + state.resumeOffset + "-");
        }
        if (TextUtils.isEmpty(segmentInfo.title)) {
            request.setHeader("User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153");
        } else {
            request.setHeader("User-Agent", segmentInfo.title);
        }
    }

    /**
     * Example: " Video/MP4; charset=x " becomes "video/mp4". A null type throws inside the try and
     * comes back as null.
     */
    private static String normalizeMimeType(String type) {
        try {
            type = type.trim().toLowerCase(Locale.ENGLISH);
            final int semicolonIndex = type.indexOf(';');
            if (semicolonIndex != -1) {
                type = type.substring(0, semicolonIndex);
            }
        } catch (NullPointerException e) {
            type = null;
        }
        return type;
    }

    /**
     * The extension comes from the content type, which is also stored in segmentInfo.vid so later
     * clips reuse it; failing that, from vid, then from the URL, then ".flv". Clip numbers are
     * zero-padded: with 12 clips the third becomes "03", with 150 clips it becomes "003". A single
     * clip instead gets a unique name at the path, which is persisted.
     */
    private String determineFileName(DownloadState state) {
        String endStr = DownloadUtils.guessExtension(state.contentType);
        if (!TextUtils.isEmpty(endStr)) {
            segmentInfo.vid = endStr;
        } else {
            endStr = segmentInfo.vid;
            if (TextUtils.isEmpty(endStr)) {
                String extension = DownloadUtils.guessFileExtension(state.url);
                if (TextUtils.isEmpty(extension)) {
                    extension = ".flv";
                    endStr = extension;
                } else {
                    endStr = extension;
                }
            }
        }
        String f = null;
        if (segmentInfo.clips.length > 1) {
            String cnt = String.valueOf(segmentInfo.clipCount + 1);
            if (segmentInfo.clips.length > 9 && cnt.length() < 2) {
                // groupy. 10-segment or above
                cnt = "0" + cnt;
            }

            if (segmentInfo.clips.length > 99 && cnt.length() < 3) {
                // groupy. 100-segment or above
                cnt = "0" + cnt;
            }

            f = downloadInfo.path + File.separator + cnt + endStr;
        } else {
            downloadInfo.path = DownloadUtils.uniqueFileName(downloadInfo.path, endStr);
            ContentValues values = new ContentValues();
            values.put("path", downloadInfo.path);
            updater.onDownloadChanged(downloadInfo, values);
            f = downloadInfo.path;
        }
        return f;
    }

    /**
     * With flag 128 already set, this response continues a clip whose metadata is recorded, so
     * only clipBytes is synced to the offset. Otherwise the clip's type, length, file name and
     * expected size are recorded and flag 128 is set.
     */
    private void handleResponseHeaders(DownloadState state, HttpResponse response)
            throws DownloadError {
        if (state.resumeOffset > 0 && response.getFirstHeader("Content-Range") == null) {
            // Server doesn't support resuming downloads by directly returning
            // the content within the
            // range we asked. We would actually have to write/seek to
            // resumeOffset and write the
            // data after that instead of what we currently do which is write at
            // 0...
            state.resumeOffset = 0;
        }

        if (downloadInfo.hasFlag(128)) {
            if (segmentInfo.clipBytes != state.resumeOffset) {
                // update clip position
                ContentValues values = new ContentValues();
                segmentInfo.clipBytes = state.resumeOffset;
                values.put("crack", segmentInfo.toString());
                updater.onDownloadChanged(downloadInfo, values);
            }
        } else {
            if (state.contentType == null) {
                Header header = response.getFirstHeader("Content-Type");
                if (header != null) {
                    state.contentType = normalizeMimeType(header.getValue());
                }
            }


            Header transferEncoding = response.getFirstHeader("Transfer-Encoding");
            String transferEncoding2 = transferEncoding == null ? null : transferEncoding.getValue();
            // Content-Length is trusted only without Transfer-Encoding, and the resume offset is
            // added to get the full clip size.
            if (transferEncoding2 == null) {
                Header contentLength = response.getFirstHeader("Content-Length");
                if (contentLength != null) {
                    state.contentLength = Long.parseLong(contentLength.getValue()) + state.resumeOffset;
                }
            }

            segmentInfo.clipFormat = determineFileName(state);
            segmentInfo.clipSeconds = state.contentLength;
            segmentInfo.clipBytes = 0;
            downloadInfo.addFlag(128);

            ContentValues values = new ContentValues();
            if (!downloadInfo.hasFlag(16)) {
                // Unless flag 16 is set, the total is estimated from this clip's size. Example: 3
                // clips of 10 MB from clipCount 0 give 30 MB; after one clip, a 12 MB clip gives
                // 12 × 2 + 10 = 34 MB.
                long remain = state.contentLength * (segmentInfo.clips.length - segmentInfo.clipCount);
                remain += segmentInfo.totalBytes;

                values.put("totalbytes", remain);
                downloadInfo.totalBytes = remain;
            }
            values.put("crack", segmentInfo.toString());
            values.put("flag", downloadInfo.flags);
            updater.onDownloadChanged(downloadInfo, values);
        }

    }

    /**
     * Checks free space for the remaining bytes, then opens clipFormat plus ".dm". It creates the
     * file, or recreates it when starting from 0, and seeks to resumeOffset so new data follows
     * the kept bytes.
     */
    private void openSegmentFile(DownloadState state) throws DownloadError {
        long length = state.contentLength < 0 ? 0 : state.contentLength - state.resumeOffset;
        try {
            DownloadUtils.checkStorage(length, downloadInfo.path);
        } catch (DownloadUtils.DownloadException e) {
            throw new DownloadError(e.errorCode, e.detail);
        }
        state.tempPath = segmentInfo.clipFormat + ".dm";
        state.finalPath = segmentInfo.clipFormat;
        File target = new File(state.tempPath);
        if (!target.exists()) {
            try {
                target.createNewFile();
            } catch (IOException e) {
                throw new DownloadError(3, "create new file error");
            }
        } else if (state.resumeOffset == 0) { // temp exist, but progress start from 0.
            target.delete();
            try {
                target.createNewFile();
            } catch (IOException e) {
                throw new DownloadError(3, "create new file error");
            }
        }
        try {
            state.writer = new BufferedFileWriter(target, 131072, this, state);
            state.writer.seek(state.resumeOffset);
        } catch (FileNotFoundException e) {
            throw new DownloadError(3, "create new file error");
        } catch (IOException e) {
            throw new DownloadError(3, "seek file error");
        }
    }

    /**
     * This counter drives reportProgress and the size comparisons in resumeFromPartial and
     * handleResponseHeaders.
     */
    @Override
    public void onWrite(byte[] buffer, int offset, int count) {
        segmentInfo.clipBytes += count;
    }


    /**
     * Parses downloadInfo.obj as a Video and asks CrackManager to resolve its videoUrl, with this
     * as the callback. true only means the request was started; bad JSON or any other exception
     * gives false.
     */
    private boolean startCrack() {
        DebugLog.debug("DownloadProgress", "crack before download");
        boolean result = true;
        try {
            JSONObject obj = new JSONObject(downloadInfo.obj);
            Video video = new Video(obj);
            crackInfo = new CrackInfo();
            crackInfo.url = video.videoUrl;
            DebugLog.debug("DownloadProgress", "crack: card videoUrl is " + video.videoUrl);
            CrackManager.getInstance(context).crackWithCheck(crackInfo, DownloadThread.this);
        } catch (Exception e) {
            DebugLog.error("DownloadProgress", e.getMessage());
            result = false;
        }

        return result;
    }

    private CrackInfo crackInfo;
    private CrackResult crackResult;

    /**
     * On success the resolved URL is applied, the status becomes 9 and the download loop runs from
     * this callback. On failure the download ends with 11 when no network is connected, otherwise
     * 21.
     */
    @Override
    public void crackDone(int result, CrackInfo crackInfo, CrackResult crackResult) {
        DebugLog.debug("DownloadProgress", "crack done!");
        if (result == 0) {
            DebugLog.debug("DownloadProgress", "crack success");
            this.crackInfo = crackInfo;
            this.crackResult = crackResult;
            applyCrackResult();
            downloadInfo.setStatus(9);
            runDownloadLoop();
        } else {
            DebugLog.debug("DownloadProgress", "crack failed");
            if (!NetworkUtil.isNetworkConnected()) {
                notifyStatus(11);
            } else {
                notifyStatus(21);
            }
        }
    }

    /**
     * Key info comes from the first entry of the result's video list. The URL is written straight
     * to the provider row for this download id, while the crack JSON goes through the observer.
     */
    private void applyCrackResult() {
        String realUrl = crackResult.getUrl();
        downloadInfo.url = realUrl;
        DebugLog.debug("DownloadProgress", "download url is " + realUrl);
        setCrackResult(crackResult.getCrackerName(),
                new DefinitionKeyInfo(crackResult.getVideoList().get(0)).keyInfo, crackInfo.toJson());
        ContentValues values = new ContentValues();
        values.put("url",  realUrl);
        Uri uri = ContentUris.withAppendedId(DownloadDatabaseHelper.CONTENT_URI, downloadInfo.downloadId);
        context.getContentResolver().update(uri,values, null, null);
    }

    /**
     * Stores name, info and cr as JSON, persists it under "crack", and replaces segmentInfo and
     * the ClipParser so the following loop parses clips from the new data. If building the JSON
     * fails, the previous segmentInfo and parser stay in place.
     */
    public void setCrackResult(String crackName, String definition, JSONObject extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", crackName);
            json.put("info", definition);
            json.put("cr", extra);

            downloadInfo.crackInfo = new VideoInfo(json.toString());
            ContentValues values1 = new ContentValues();
            values1.put("crack", json.toString());
            updater.onDownloadChanged(downloadInfo, values1);
            segmentInfo = downloadInfo.crackInfo;
            downloader = new ClipParser(context, downloadInfo, segmentInfo, updater);
        } catch (JSONException e) {

        }
    }

}
