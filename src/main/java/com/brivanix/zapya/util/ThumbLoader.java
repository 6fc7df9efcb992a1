package com.brivanix.zapya.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivanix.library.common.util.FileUtils;
import com.brivanix.library.file.provider.TransferItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of the transfer screens. Urls and image files go through the image loader; video
 * frames and apk icons are made by ThumbnailLoader on a worker thread. A view gets only the
 * thumbnail that was last asked for it.
 */
public class ThumbLoader {
    private static ThumbLoader instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static synchronized ThumbLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbLoader(context.getApplicationContext());
        }
        return instance;
    }

    private ThumbLoader(Context context) {
        this.context = context;
    }

    public void loadImage(String url, ImageView view, Drawable placeholder) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(toUri(url), view, options);
    }

    public void loadImageRes(String url, ImageView view, int placeholderRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(toUri(url), view, options);
    }

    /**
     * A received file has a thumbnail once it is on the device.
     */
    public void loadRecvThumb(TransferItem item, ImageView view) {
        String path = item.getFilePath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            loadLocalThumb(path, view);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(view);
            pending.remove(view);
            view.setImageDrawable(null);
        }
    }

    public void loadSendThumb(TransferItem item, ImageView view) {
        loadLocalThumb(item.getFilePath(), view);
    }

    private void loadLocalThumb(final String path, final ImageView view) {
        ImageLoader.getInstance().cancelDisplayTask(view);
        pending.remove(view);
        view.setImageDrawable(null);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final int type = FileUtils.getFileType(path);
        if (type == FileUtils.TYPE_IMAGE) {
            loadImage(path, view, null);
            return;
        }
        if (type != FileUtils.TYPE_VIDEO && type != FileUtils.TYPE_APK) {
            return;
        }
        pending.put(view, path);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ThumbnailLoader thumbs = ThumbnailLoader.getInstance(context);
                final Drawable icon = type == FileUtils.TYPE_APK ? thumbs.getApkIcon(path) : null;
                final Bitmap frame = type == FileUtils.TYPE_VIDEO ? thumbs.getFileThumbnail(path, true) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may show another item by now.
                        if (!path.equals(pending.get(view))) {
                            return;
                        }
                        if (icon != null) {
                            view.setImageDrawable(icon);
                        } else if (frame != null) {
                            view.setImageBitmap(frame);
                        }
                    }
                });
            }
        });
    }

    private static String toUri(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }

    /**
     * Drops the loads not yet done; later loads still run.
     */
    public synchronized void cancelAll() {
        ImageLoader.getInstance().stop();
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }

    public void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
