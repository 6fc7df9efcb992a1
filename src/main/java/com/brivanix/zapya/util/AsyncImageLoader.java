/*
 * Loads thumbnails and icons for file-list views off the UI thread. Each public load method first
 * checks the shared BitmapCache under a key derived from the item. On a hit it shows the cached
 * bitmap at once; on a miss it shows a placeholder and queues an ImageLoadTask subclass on a
 * two-thread ThreadPool. The tasks decode from MediaStore thumbnails, APK or installed-app icons,
 * album art, a local disk cache or a remote URL, then pass the result to onBitmapLoaded and cache
 * it under the key the queuing method looks up. One lazily created instance registers a media
 * broadcast receiver, and destroy tears all of this down.
 */
package com.brivanix.zapya.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.BitmapCache;
import com.brivanix.library.common.util.BitmapUtils;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.FileUtils;
import com.brivanix.library.common.util.SampledBitmapLoader;
import com.brivanix.zapya.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";
    private static final boolean debugEnabled = true;

    /**
     * Base URI for album art; decodeAlbumArt appends an album id to it to get one image's content
     * URI.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * When true, loadThumb queues no media, audio or folder tasks. App icons are still queued
     * because that branch is checked first.
     */
    boolean remoteDisabled = false;
    /**
     * Registered in init for mount, eject and removal broadcasts and unregistered in destroy; it
     * is given this loader instance.
     */
    BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);
    /**
     * Process-wide cache shared by the load methods and all tasks. Keys are plain paths or URLs,
     * or those prefixed with "[image]", "[video]", "[app]" or the session-icon prefix, so
     * different sources for one path do not collide.
     */
    private BitmapCache bitmapCache;
    private PackageManager packageManager;
    private ThreadPool taskExecutor;
    private ContentResolver contentResolver;
    private ThumbnailLoader thumbnailProvider;

    /**
     * Used by scaleBitmap to give a density to bitmaps that carry none.
     */
    private int screenDensityDpi;
    /**
     * thumbWidth and thumbHeight form the square box that installed-app icons are scaled into.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Display density factor that turns the dp sizes used for decoding (200 and 80) into pixels.
     */
    private float density;

    /**
     * Set by the first getInstance call and cleared by destroy, so a later getInstance builds a
     * fresh loader with a new pool and receiver.
     */
    private static AsyncImageLoader instance;
    private Context appContext;

    /**
     * Marks cache keys for session file icons; ThumbCacheTask strips it to recover the file path
     * to decode.
     */
    public static final String sessionFileIconPrefix="session_file_icon:";

    private AsyncImageLoader() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two loaders that would each register a
     * receiver. Only the context from the creating call is used; contexts passed to later calls
     * are ignored.
     */
    public static synchronized AsyncImageLoader getInstance(Context context) {
        if (AsyncImageLoader.instance == null)
            AsyncImageLoader.instance = new AsyncImageLoader(context);
        return AsyncImageLoader.instance;
    }

    private AsyncImageLoader(Context context) {
        init(context);
        // The content resolver comes from the caller's context, while everything set up in init
        // uses the application context.
        contentResolver = context.getContentResolver();
        density = context.getResources().getDisplayMetrics().density;
    }

    private void init(Context context) {
        // Two worker threads run the queued loads; every task in this class is funnelled through
        // this pool.
        this.taskExecutor = new ThreadPool(2, TAG);

        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold a reference to an Activity.
        this.appContext = context.getApplicationContext();
        this.packageManager = appContext.getPackageManager();

        this.screenDensityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
        thumbWidth = appContext.getResources().getDimensionPixelSize(R.dimen.dm_data_grid_item_thumb_width);
        // Width and height are equal, so app icons are fitted into a square.
        thumbHeight = thumbWidth;

        bitmapCache = BitmapCache.getInstance();
        thumbnailProvider = ThumbnailLoader.getInstance(appContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        // Media broadcasts carry file: URIs, and a filter with actions but no data scheme would
        // not match intents that have data, so without this line the receiver would get nothing.
        intentFilter.addDataScheme("file");
        appContext.registerReceiver(mediaReceiver, intentFilter);
    }

    private static void logErrorMessage(String message) {
        DebugLog.error(TAG, message);
    }

    private static void logDebugMessage(String message) {
        DebugLog.debug(TAG, message);
    }

    /**
     * Chooses between the small and the large icon tables of FileIconUtils, using the same three
     * inputs.
     */
    private int resolveIconRes(String title, String subtype, String category, boolean isSmall) {
        return isSmall ?
                FileIconUtils.getFileIconRes(title, subtype, category) :
                FileIconUtils.getLargeFileIconRes(title, subtype, category);
    }

    /**
     * Precondition: on a miss, the view's tag must be an IntHolder, whose value becomes the
     * request id; any other tag makes the cast fail. A cached bitmap that has already been
     * recycled counts as a miss, so a freed bitmap is never shown.
     */
    public void loadSessionIcon(String filePath, String ext, ImageView holder, int placeholder, int cornerRadius) {
        String key = sessionFileIconPrefix + filePath;
        Bitmap cachedBitmap = bitmapCache.getBitmap(key);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            holder.setImageBitmap(cachedBitmap);
        } else {
            holder.setImageResource(placeholder);
            int tag = ((IntHolder) holder.getTag()).value;
            // The prefixed key is passed both as the URL and as the cache key; the task tells
            // session icons apart by that prefix.
            ThumbCacheTask task = new ThumbCacheTask(key, holder, key, tag, cornerRadius);
            this.taskExecutor.addTask(task);
        }
    }

    /**
     * The small variant never touches the cache or the pool; it only sets a resource icon. For
     * large thumbnails, the cache key depends on the kind of item: apps use the thumb URL, and
     * media use "[image]" or "[video]" plus the thumb URL. For an image with thumb URL "42", the
     * key is "[image]42", which is exactly the key MediaThumbTask writes. All other items use
     * their path.
     */
    public void loadThumb(FileItem fileItem, boolean isSmall, ImageView target, int requestId) {
        if (isSmall) {
            target.setImageResource(this.getIconRes(fileItem, true));
        } else {
            String cacheKey = fileItem.getPath();
            String imageUrl = fileItem.getThumbUrl();
            if (fileItem.isApp()) {
                cacheKey = imageUrl;
            } else if (fileItem.isMedia()) {
                String prefix = fileItem.isImage() ? "[image]" : "[video]";
                cacheKey = prefix + imageUrl;
            }
            Bitmap cached = bitmapCache.getBitmap(cacheKey);
            if (cached != null) {
                target.setImageBitmap(cached);
            } else {
                // The default icon is set before the task is queued, so the view shows it until
                // onBitmapLoaded replaces it.
                target.setImageResource(this.getIconRes(fileItem, false));
                if (fileItem.isApp()) {
                    fileItem.getJson().optString("pkg_name");
                    // For apps, the thumb URL is handed to LocalAppIconTask, which looks it up as
                    // a package name. The null last argument makes the task cache under the thumb
                    // URL, which matches the lookup key above.
                    LocalAppIconTask task = new LocalAppIconTask(fileItem.getThumbUrl(), target, requestId, null);
                    taskExecutor.addTask(task);
                } else if (!remoteDisabled) {
                    if (fileItem.isMedia()) {
                        // For media, the thumb URL must parse as an integer MediaStore id; the
                        // path is passed as the fallback source for decoding the file directly.
                        MediaThumbTask task = new MediaThumbTask(fileItem.getThumbUrl(), fileItem.getPath(), target,
                                requestId, fileItem.isImage());
                        this.taskExecutor.addTask(task);
                    } else if (fileItem.isAudio()) {
                        // The audio result is cached under the path, which is the key this method
                        // checks for non-app, non-media items.
                        AlbumArtTask task = new AlbumArtTask(fileItem.getThumbUrl(), fileItem.getPath(), target,
                                requestId, fileItem.getAlbumId());
                        this.taskExecutor.addTask(task);
                    } else if (fileItem.isFolder()) {
                        int type = FileUtils.getFileType(fileItem.getTitle());
                        // Only these four type codes have a decoding branch in LocalThumbTask;
                        // folders of any other type keep the default icon.
                        if (12 == type || 2 == type || 3 == type || 1 == type) {
                            LocalThumbTask task = new LocalThumbTask(fileItem.getPath(), type, target, requestId);
                            this.taskExecutor.addTask(task);
                        }
                    }
                }
            }
        }
    }

    private boolean isVideoType(String ext) {
        return "video".equals(ext);
    }

    private boolean isAudioType(String ext) {
        return "audio".equals(ext);
    }

    private boolean isAppType(String ext) {
        return "app".equals(ext);
    }

    public void loadIconWithDefault(String filePath, String ext, String thumbUrl, ImageView target) {
        Resources res = this.appContext.getResources();
        // The path stands in as the title and ext as the subtype; the large icon table is always
        // used.
        int defaultRes = resolveIconRes(filePath, ext, null, false);
        Drawable defaultDrawable = res.getDrawable(defaultRes);
        this.loadIcon(filePath, ext, thumbUrl, target, defaultDrawable);
    }

    /**
     * With a null thumbUrl, the default drawable is shown and nothing is queued. Otherwise the
     * view's tag must be an IntHolder. The remote result is cached under thumbUrl itself, so the
     * next call for the same URL returns early with the cached bitmap.
     */
    public void loadIcon(String filePath, String ext, String thumbUrl, final ImageView target, Drawable defaultDrawable) {
        if (thumbUrl != null) {
            Bitmap cached = this.bitmapCache.getBitmap(thumbUrl);
            if (cached != null) {
                target.setImageBitmap(cached);
                return;
            }
        }

        target.setImageDrawable(defaultDrawable);
        if (thumbUrl != null) {
            int tag = ((IntHolder) target.getTag()).value;
            RemoteThumbTask task = new RemoteThumbTask(thumbUrl, target, tag);
            this.taskExecutor.addTask(task);
        }
    }

    public void pauseTasks() {
        taskExecutor.resume();
    }

    public void resumeTasks() {
        taskExecutor.pause();
    }

    /**
     * Holds back the queued loads, for example while pages are being swiped.
     */
    public void pause() {
        taskExecutor.pause();
    }

    /**
     * Lets the queued loads run again.
     */
    public void resume() {
        taskExecutor.resume();
    }

    public void startTasks() {
        taskExecutor.clear();
    }

    public synchronized void destroy() {
        // The cache is cleared before the pool is shut down; tasks that are still running may put
        // entries back into the shared cache.
        bitmapCache.clearAll();
        taskExecutor.shutdown();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example on a second destroy, so that exception is swallowed.
            appContext.unregisterReceiver(mediaReceiver);
        } catch (Exception ignored) {
            // ignored
        }
        instance = null;
    }

    public int getIconRes(FileItem fileItem, boolean isSmall) {
        return resolveIconRes(fileItem.getTitle(), fileItem.getCategory(), fileItem.getSubtype(), isSmall);
    }

    /**
     * Loads session file icons by decoding the file directly, and other paths through
     * ThumbnailLoader. Both the URL and mediaKey hold the cache key it was created with.
     */
    class ThumbCacheTask extends ImageLoadTask {
        private String mediaKey;
        private int cornerRadius;

        public ThumbCacheTask(String imageUrl, ImageView view, String key, int tokenId, int cRadius) {
            super(imageUrl, key, view, tokenId);
            mediaKey = key;
            this.cornerRadius = cRadius;
        }

        public void run() {
            super.run();
            Bitmap bitmap = null;
            // The file type is derived from the key; for session icons, the key still carries the
            // prefix.
            int fileType = FileUtils.getFileType(mediaKey);
            try {
                logDebugMessage("run load task");
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith(sessionFileIconPrefix)) {
                        String path = url.substring(sessionFileIconPrefix.length());
                        // A missing file ends the task without a callback, so the view keeps its
                        // placeholder.
                        if (!new File(path).exists()) {
                            return;
                        }

                        BitmapFactory.Options optionsArgb4 = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels; -1 means the file could not be read as an image.
                        optionsArgb4.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, optionsArgb4);
                        if (optionsArgb4.outHeight == -1 || optionsArgb4.outWidth == -1) {
                            logDebugMessage("run load task");
                            return;
                        }
                        optionsArgb4.inJustDecodeBounds = false;
                        // The side length is 200dp in pixels, and its square is the pixel budget
                        // passed to computeSampleSize. At density 2.0, minSize is 400 and maxSize
                        // is 160000.
                        int minSize = (int) (200.0F * density);
                        int maxSize = minSize * minSize;
                        optionsArgb4.inSampleSize = ThumbnailLoader.computeSampleSize(optionsArgb4, minSize, maxSize);
                        optionsArgb4.inDither = false;
                        // ARGB_4444 uses 2 bytes per pixel instead of 4, which halves the memory
                        // of the decoded thumbnail.
                        optionsArgb4.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        bitmap = BitmapFactory.decodeFile(path, optionsArgb4);
                    } else if (fileType == 2 || fileType == 3) {

                        // Types 2 and 3 are decoded with false as the second argument, and all
                        // other types with true.
                        bitmap = thumbnailProvider.decodeThumbnail(url, false);
                    } else {
                        bitmap = thumbnailProvider.decodeThumbnail(url, true);
                    }
                }
            } catch (Exception error) {
                // Any decode exception ends the task without caching or delivering anything.
                logErrorMessage("ThumCacheTask.run() error:" + error.toString());
                return;
            }
            if (bitmap != null) {
                // The bitmap is delivered to the view first and then cached under the same key
                // that loadSessionIcon checks.
                super.onBitmapLoaded(bitmap);
                bitmapCache.put(url, bitmap);
            } else if (!TextUtils.isEmpty(mediaKey) && 12 == fileType || 2 == fileType || 3 == fileType ||  1 == fileType) {
                LocalThumbTask task = new LocalThumbTask(mediaKey, fileType, imageView, requestId);
                taskExecutor.addTask(task);

            }
        }

        @Override
        protected boolean runsInNewThread() {
            return false;
        }

        @Override
        public String getImageKey() {
            return url;
        }

        /**
         * Draws an anti-aliased rounded rectangle into a new ARGB_8888 bitmap. SRC_IN then paints
         * the source only where that mask is opaque, so the corners come out transparent. The
         * original bitmap is recycled, so callers must use only the returned one. A radius of -1
         * returns the input unchanged.
         */
        public Bitmap applyRoundCorners(Bitmap originalBitmap) {
            if (this.cornerRadius != -1) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Bitmap roundedBitmap = Bitmap.createBitmap(
                                originalBitmap.getWidth(),
                                originalBitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(roundedBitmap);
                RectF rect = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(originalBitmap, 0, 0, paint);
                originalBitmap.recycle();
                return roundedBitmap;
            }

            return originalBitmap;
        }
    }

    /**
     * The URL holds a MediaStore id and cacheKey holds the file path.
     */
    class MediaThumbTask extends ImageLoadTask {
        private boolean isImage;

        public MediaThumbTask(String imageUrl, String key, ImageView view, int tokenId, boolean isImage) {
            super(imageUrl, key, view, tokenId);
            this.isImage = isImage;
        }

        public void run() {
            super.run();
            Bitmap thumbnail = null;
            int mediaId = 0;
            try {
                // A non-numeric id is logged and the task ends with no callback.
                mediaId = Integer.parseInt(url);
            } catch (NumberFormatException exception) {
                logErrorMessage("NumberFormatException when load:" + url);
                return;
            }

            // The MediaStore thumbnail is tried first. Only when it is missing is the file itself
            // decoded: as a video frame through getFileThumbnail, or as an image through
            // decodeThumbnail.
            thumbnail = thumbnailProvider.getMediaStoreThumbnail(mediaId, this.isImage, false);
            if (thumbnail == null) {
                logDebugMessage("FILE create thumbnails");
                if (!isImage) {
                    thumbnail = thumbnailProvider.getFileThumbnail(cacheKey, false);
                } else {
                    thumbnail = thumbnailProvider.decodeThumbnail(cacheKey, false);
                }
            }
            if (thumbnail != null) {
                super.onBitmapLoaded(thumbnail);
                // The prefix matches the key loadThumb built from the same thumb URL, so later
                // calls hit the cache.
                bitmapCache.put((isImage ? "[image]" : "[video]") + url, thumbnail);
            }
        }

        @Override
        protected boolean runsInNewThread() {
            return false;
        }

        @Override
        public String getImageKey() {
            return url;
        }
    }

    /**
     * Builds a thumbnail from a local path alone. Type 2 is handled as video, type 3 as non-video
     * media, type 1 as audio album art, and type 12 as an APK icon. It caches the result under the
     * path.
     */
    class LocalThumbTask extends ImageLoadTask {
        private int mediaType;

        public LocalThumbTask(String imageUrl, int type, ImageView view, int tokenId) {
            super(imageUrl, null, view, tokenId);
            this.mediaType = type;
        }

        public void run() {
            super.run();
            Bitmap mediaThumb = null;
            // Type 12 takes the APK icon path; an icon that is no BitmapDrawable is drawn into a
            // bitmap.
            if (12 == mediaType ) {
                Drawable mediaDrawable = thumbnailProvider.getApkIcon(url);
                if (mediaDrawable != null) {
                    mediaThumb = mediaDrawable instanceof BitmapDrawable ? ((BitmapDrawable) mediaDrawable).getBitmap()
                            : BitmapUtils.drawableToBitmap(mediaDrawable);
                }
            } else if ( 2 == mediaType || 3 == mediaType) {
                boolean isVideo = 2 == mediaType;
                // A media id of -1 means the path is not in MediaStore, so the code skips straight
                // to decoding the file.
                long mediaId = thumbnailProvider.getMediaId(url, isVideo);
                if (mediaId != -1) {
                    // The second argument is true for non-video, matching the isImage flag that
                    // MediaThumbTask passes.
                    mediaThumb = thumbnailProvider.getMediaStoreThumbnail(mediaId, !isVideo, true);
                }
                if (mediaThumb == null) {
                    logDebugMessage("FILE create thumbnails:" + isVideo);
                    if (isVideo) {
                        mediaThumb = thumbnailProvider.getFileThumbnail(url, true);
                    } else {
                        mediaThumb = thumbnailProvider.decodeThumbnail(url, true);
                    }
                }
            } else if (1 == mediaType) {
                mediaThumb = loadLocalAlbumArt(url);
            }
            if (mediaThumb != null) {
                super.onBitmapLoaded(mediaThumb);
                bitmapCache.put(url, mediaThumb);
            }
        }

        @Override
        protected boolean runsInNewThread() {
            return false;
        }

        @Override
        public String getImageKey() {
            return url;
        }
    }

    /**
     * Fetches a thumbnail by URL. It first looks in a disk cache keyed by the URL's MD5 hash, then
     * downloads the image and writes it back as a PNG so the next run finds it on disk.
     */
    class RemoteThumbTask extends ImageLoadTask {

        public RemoteThumbTask(String imageUrl, ImageView view, int tokenId) {
            super(imageUrl, null, view, tokenId);
        }

        /**
         * If the file cannot be created, nothing is written. Write and close errors are swallowed,
         * so a failed save just means the next run downloads again. PNG is lossless, so the
         * quality value of 100 has no effect.
         */
        private void saveBitmap(String filePath, Bitmap outBitmap) {
            File file = new File(filePath);
            try {
                file.createNewFile();
            } catch (IOException e1) {
                return;
            }
            FileOutputStream ops = null;
            try {
                ops = new FileOutputStream(file);
                outBitmap.compress(Bitmap.CompressFormat.PNG, 100, ops);
                ops.flush();
            } catch (Exception e) {
            } finally {
                if (ops != null) {
                    try {
                        ops.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * Builds the file path as the cache directory, then "thumb", then the hex MD5 of the URL's
         * bytes. It creates the directory if needed and returns null if MD5 is unavailable. A
         * 16-byte digest gives a 32-character file name.
         */
        public String getCachePath(String url) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                logDebugMessage(e.getMessage());
                return null;
            }
            digest.update(url.getBytes());
            String thumbUrl = StorageManager2.getInstance().getCacheDir() + File.separator + "thumb";
            File thumbDir = new File(thumbUrl);
            if (!thumbDir.exists() || !thumbDir.isDirectory()) {
                thumbDir.mkdirs();
            }
            return thumbUrl + File.separator + toHex(digest.digest(), "");
        }

        /**
         * Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes "ff". Single
         * digits are padded, so byte 10 becomes "0a".
         */
        private String toHex(byte[] b, String separator) {
            StringBuilder sb = new StringBuilder();
            for (byte element : b) {
                String s = Integer.toHexString(element & 0xFF);
                if (s.length() == 1) {
                    sb.append('0');
                }
                sb.append(s).append(separator);
            }
            return sb.toString();
        }

        public void run() {
            super.run();
            String path = getCachePath(url);
            Bitmap bitmap = null;
            try {
                if (new File(path).exists()) {
                    // The disk copy is decoded with sampling bounded to 100 by 100.
                    bitmap = SampledBitmapLoader.decodeFile(path, 100, 100);
                }
            } catch (Exception e) {
                logErrorMessage("RemoteTask.run() error:" + e.toString());
            } catch (OutOfMemoryError e) {
                // On out-of-memory, the whole shared cache is dropped to free memory; bitmap stays
                // null, so the download below is still attempted.
                bitmapCache.clearAll();
                logErrorMessage("outofmemory");
            }

            if (bitmap == null) {
                InputStream is = null;
                try {
                    URL thumbUrl = new URL(url);
                    is = (InputStream) thumbUrl.getContent();
                    bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        // Only a successfully decoded download is written to disk.
                        saveBitmap(path, bitmap);
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    bitmapCache.clearAll();
                    logErrorMessage("outofmemory");
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            if (bitmap != null) {
                super.onBitmapLoaded(bitmap);
                bitmapCache.put(url, bitmap);
            }
        }

        @Override
        protected boolean runsInNewThread() {
            return false;
        }

        @Override
        public String getImageKey() {
            return url;
        }
    }

    /**
     * paper thumb loader
     */
    class PaperThumbTask extends ImageLoadTask {
        public PaperThumbTask(String imageUrl, String cache, ImageView view, int tokenId) {
            super(imageUrl, cache, view, tokenId);
        }

        @Override
        public void run() {
            super.run();
            // cacheKey is the image file path here. It is decoded with the same 200dp sampling and
            // ARGB_4444 format as session icons, then cropped. The view must already have a
            // nonzero size for the crop arithmetic.
            if (new File(cacheKey).exists()) {

                BitmapFactory.Options optionsArgb888 = new BitmapFactory.Options();
                optionsArgb888.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheKey, optionsArgb888);
                if (optionsArgb888.outHeight == -1 || optionsArgb888.outWidth == -1) {
                    return;
                }
                optionsArgb888.inJustDecodeBounds = false;
                int minSize = (int) (200 * density);
                int maxSize = minSize * minSize;
                optionsArgb888.inSampleSize = ThumbnailLoader.computeSampleSize(optionsArgb888,
                        minSize,
                        maxSize);
                optionsArgb888.inDither = false;
                optionsArgb888.inPreferredConfig = Bitmap.Config.ARGB_4444;
                Bitmap bitmap = BitmapFactory.decodeFile(cacheKey, optionsArgb888);
                // Keeps a band from the vertical centre whose height matches the view's aspect
                // ratio, then scales it to the view's width. For a 400x800 bitmap in a 200x100
                // view, bandHeight is 200 and the band starts at y 300. Scale 0.5 gives 200x100.
                int bandHeight = (int) (bitmap.getWidth() * (1.0f * imageView.getHeight() / imageView.getWidth()));
                Matrix mx = new Matrix();
                float scale = (float) imageView.getWidth() / bitmap.getWidth();
                mx.setScale(scale, scale);
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight()) / 2 - bandHeight / 2, bitmap.getWidth(), bandHeight, mx, false);
                super.onBitmapLoaded(bitmap2);
                // The "|paint" suffix keeps this cropped variant apart from any other entry keyed
                // by the same path.
                bitmapCache.put(cacheKey + "|paint", bitmap2);
            }
        }

        @Override
        protected boolean runsInNewThread() {
            return false;
        }

        @Override
        public String getImageKey() {
            return "this is paper thumb task";
        }
    }

    /**
     * Tries sources in a fixed order, returning at the first hit: the memory cache under "[app]"
     * plus the URL, then an asset named after assetName with ".png", then the file at cacheKey,
     * then the network URL. A downloaded bitmap is cached and delivered before it is written to
     * cacheKey, so the view does not wait on the disk write.
     */
    class AppIconTask extends ImageLoadTask {

        String assetName = "";

        public AppIconTask(String imageUrl, String cache, ImageView view, int tokenId, String name) {
            super(imageUrl, cache, view, tokenId);
            this.assetName = name;
        }

        @Override
        protected boolean runsInNewThread() {
            return true;
        }

        @Override
        public String getImageKey() {
            return url;
        }

        @Override
        public void run() {
            super.run();
            InputStream is = null;
            // The "[app]" prefix separates these entries from other cache entries keyed by the
            // same URL.
            String mergeKey = "[app]" + url;
            Bitmap bitmap = bitmapCache.getBitmap(mergeKey);
            if (bitmap != null) {
                super.onBitmapLoaded(bitmap);
                return;
            }

            // get local img from asset
            AssetManager asset = appContext.getAssets();
            // With the default empty assetName, the asset looked up is ".png".
            String path = this.assetName + ".png";
            try {
                is = asset.open(path);
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        super.onBitmapLoaded(bitmap);
                        bitmapCache.put(mergeKey, bitmap);
                        return;
                    }
                }
            } catch (Exception e) {
                logDebugMessage(e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }

            // get local img from cache
            if (new File(cacheKey).exists()) {
                bitmap = BitmapFactory.decodeFile(cacheKey);
                if (bitmap != null) {
                    super.onBitmapLoaded(bitmap);
                    bitmapCache.put(mergeKey, bitmap);
                    return;
                }
            }
            // get pic from url
            InputStream urlStream = null;
            try {
                URL thumbUrl = new URL(url);
                urlStream = (InputStream) thumbUrl.getContent();
                bitmap = BitmapFactory.decodeStream(urlStream);
            } catch (MalformedURLException e) {
                logDebugMessage(e.getMessage());
            } catch (IOException e) {
                logDebugMessage(e.getMessage());
                logErrorMessage("NotInstalledPluginTask error:" + e);
            } catch (OutOfMemoryError e) {
                // On out-of-memory, the shared cache is cleared and bitmap stays null, so the task
                // logs and returns below.
                bitmapCache.clearAll();
                logErrorMessage("outofmemory");
            } finally {
                if (urlStream != null) {
                    try {
                        urlStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            if (bitmap == null) {
                logErrorMessage("error when get not installed plugin thumb. url is "
                        + url);
                return;
            }

            bitmapCache.put(mergeKey, bitmap);
            super.onBitmapLoaded(bitmap);

            // save pic to local
            FileOutputStream ops = null;
            try {
                // The downloaded icon is saved at cacheKey so the file check above finds it next
                // time.
                ops = new FileOutputStream(cacheKey);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ops);

                ops.flush();

            } catch (FileNotFoundException e) {
                logDebugMessage("plugin thumb file not found: " + cacheKey + ";"
                        + e.getMessage());
            } catch (IOException e) {
                logDebugMessage(e.getMessage());
            } finally {
                try {
                    if (ops != null) {
                        ops.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The URL is an installed package name. Its launcher icon is turned into a bitmap (drawing
     * non-bitmap drawables), scaled into the thumbWidth box, and cached under cacheKey2, which
     * defaults to the package name when null is passed.
     */
    class LocalAppIconTask extends ImageLoadTask {
        private String cacheKey2;

        public LocalAppIconTask(String imageUrl, ImageView view, int tokenId, String cacheKey2) {
            super(imageUrl, null, view, tokenId);
            if (cacheKey2 == null) {
                this.cacheKey2 = imageUrl;
            } else {
                this.cacheKey2 = cacheKey2;
            }
        }

        @Override
        public void run() {
            super.run();
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(
                        url, 0);
                if (appInfo != null) {
                    Drawable iconDrawable = appInfo.loadIcon(packageManager);
                    Bitmap iconBitmap = iconDrawable instanceof BitmapDrawable ? ((BitmapDrawable) iconDrawable).getBitmap()
                            : BitmapUtils.drawableToBitmap(iconDrawable);
                    iconBitmap = scaleBitmap(iconBitmap, thumbWidth,
                            thumbHeight);
                    super.onBitmapLoaded(iconBitmap);
                    bitmapCache.put(cacheKey2, iconBitmap);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled package is only logged; the view keeps its default icon.
                logErrorMessage("NameNotFoundException WHEN loadLocalAppIcon:"
                        + url);
            } catch (OutOfMemoryError e) {
                bitmapCache.clearAll();
                logErrorMessage("outofmemory");
            }
        }

        @Override
        protected boolean runsInNewThread() {
            return false;
        }

        @Override
        public String getImageKey() {
            return url;
        }
    }

    /**
     * Decodes art for a known album id and caches it under cacheKey, which loadThumb sets to the
     * audio file's path.
     */
    class AlbumArtTask extends ImageLoadTask {
        long albumId;

        public AlbumArtTask(String imageUrl, String key, ImageView view, int tokenId, long albumId) {
            super(imageUrl, key, view, tokenId);
            this.albumId = albumId;
        }

        public void run() {
            super.run();
            Bitmap bitmap = decodeAlbumArt(albumId);
            if (bitmap != null) {
                super.onBitmapLoaded(bitmap);
                bitmapCache.put(cacheKey, bitmap);
            }
        }

        @Override
        protected boolean runsInNewThread() {
            return false;
        }

        @Override
        public String getImageKey() {
            return url;
        }
    }

    /**
     * Runs only the base task step; it decodes and delivers no bitmap.
     */
    public class PlaceholderTask extends ImageLoadTask {

        public PlaceholderTask(String imageUrl, String cache, ImageView view, int tokenId, int type) {
            super(imageUrl, cache, view, tokenId);
        }

        @Override
        public void run() {
            super.run();
        }

        @Override
        protected boolean runsInNewThread() {
            return false;
        }

        @Override
        public String getImageKey() {
            return url;
        }
    }

    private Bitmap loadLocalAlbumArt(String audioPath) {
        Bitmap albumArt = null;
        // An album id of -1 means none was found for the path, so the result is null.
        long albumId = thumbnailProvider.getAudioAlbumId(audioPath);
        if (albumId != -1) {
            albumArt = decodeAlbumArt(albumId);
        }
        return albumArt;
    }

    /**
     * Negative ids return null. The file descriptor is read twice, first for bounds and then for
     * pixels, and it is closed in finally on every path. Any exception yields null; out-of-memory
     * also clears the shared cache.
     */
    private Bitmap decodeAlbumArt(long albumId) {
        Bitmap result = null;
        if (albumId >= 0) {
            Uri artUri = ContentUris.withAppendedId(albumArtUri, albumId);
            if (artUri != null) {
                ParcelFileDescriptor fd = null;
                try {
                    fd = contentResolver.openFileDescriptor(artUri, "r");
                    FileDescriptor fdObj = fd.getFileDescriptor();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fdObj, null, options);
                    // A cancelled or unreadable bounds pass returns null; the finally block still
                    // closes the descriptor.
                    if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                        return null;
                    }
                    // The cap is 80dp in pixels, with its square as the pixel budget. At density
                    // 3.0, that is 240 and 57600.
                    int maxSize = (int) (80 * this.density);
                    options.inSampleSize = ThumbnailLoader.computeSampleSize(options, maxSize,
                            maxSize * maxSize);
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    result = BitmapFactory.decodeFileDescriptor(fdObj, null, options);
                } catch (Exception ignored) {
                    // ignored
                } catch (OutOfMemoryError e) {
                    bitmapCache.clearAll();
                    logErrorMessage("outofmemory");
                } finally {
                    try {
                        if (fd != null)
                            fd.close();
                    } catch (IOException ignored) {
                        // ignored
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shrinks only, keeping the aspect ratio by fitting the longer side to the box. A 192x96 icon
     * in a 96x96 box gives ar 2, w1 96 and h1 48. A 192x192 icon becomes 96x96. Icons that already
     * fit are returned unchanged. With the square box callers pass, fitting the longer side also
     * keeps the shorter one inside. A density of 0 is replaced by the screen dpi first.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap.getDensity() == 0) {
            bitmap.setDensity(screenDensityDpi);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > width || h > height) {
            float w1, h1, ar, ah, aw;
            ar = (float) w / h;
            if (w > h) {
                aw = width;
                w1 = aw;
                h1 = w1 / ar;
            } else if (w < h) {
                ah = height;
                h1 = ah;
                w1 = ar * h1;
            } else {
                w1 = width;
                h1 = height;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) w1, (int) h1, true);
        }
        return bitmap;
    }
}
