package com.brivanix.a.video;

import android.content.ContentValues;
import android.content.Context;

import com.brivanix.library.download.DownloadError;
import com.brivanix.library.download.DownloadInfo;
import com.brivanix.library.download.DownloadObserver;
import com.brivanix.library.listener.VideoInfo;
import com.e.a.a.a.CrackManager;
import com.rallero.video.crack.base.CrackException;
import com.rallero.video.crack.base.CrackInfo;
import com.rallero.video.crack.base.PlayInfo;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns the crack result kept in a download (resolver name, definition key, crack info) into the
 * list of clip URLs that the download thread fetches one after the other. Flag 64 marks a
 * download whose clips are parsed; the new list is stored with the row.
 */
class ClipParser {
    private static final int FLAG_PARSED = 64;
    /**
     * The status DownloadThread gives a crack that yields nothing.
     */
    private static final int STATUS_CRACK_FAILED = 21;

    final Context context;
    final DownloadInfo downloadInfo;
    final VideoInfo segmentInfo;
    final DownloadObserver observer;

    ClipParser(Context context, DownloadInfo downloadInfo, VideoInfo segmentInfo, DownloadObserver observer) {
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.segmentInfo = segmentInfo;
        this.observer = observer;
    }

    void parseClips() throws DownloadError {
        if (segmentInfo == null) {
            throw new DownloadError(STATUS_CRACK_FAILED, "no crack info");
        }
        String[] clips;
        try {
            CrackInfo crackInfo = segmentInfo.cr != null ? new CrackInfo(segmentInfo.cr) : new CrackInfo();
            PlayInfo playInfo = CrackManager.getInstance(context).getVideoInfo(segmentInfo.site,
                    segmentInfo.info, crackInfo);
            JSONArray urls = playInfo.trueUrls;
            clips = new String[urls.length()];
            for (int i = 0; i < clips.length; i++) {
                clips[i] = urls.getString(i);
            }
        } catch (CrackException e) {
            throw new DownloadError(STATUS_CRACK_FAILED, "parse clips: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new DownloadError(STATUS_CRACK_FAILED, "parse clips: " + e.getMessage(), e);
        }
        if (clips.length == 0) {
            throw new DownloadError(STATUS_CRACK_FAILED, "no clips");
        }
        segmentInfo.clips = clips;
        downloadInfo.addFlag(FLAG_PARSED);
        ContentValues values = new ContentValues();
        values.put("crack", segmentInfo.toString());
        values.put("flag", downloadInfo.flags);
        observer.onDownloadChanged(downloadInfo, values);
    }
}
