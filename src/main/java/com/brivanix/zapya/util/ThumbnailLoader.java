/*
 * Produces preview bitmaps and icons for files. APK icons come from a separate Resources object
 * built over the archive through reflection. Images and videos are decoded or framed from the file
 * itself, and stored thumbnails are fetched from MediaStore by a row id that getMediaId or
 * getAudioAlbumId finds from a file path. One shared instance from getInstance holds the density,
 * the content resolver and the reflected handles, and most target sizes are the constants scaled
 * by density / 1.5. The bitmap-producing instance methods catch OutOfMemoryError, empty the shared
 * BitmapCache and return null.
 */
package com.brivanix.zapya.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;

import com.brivanix.library.common.util.BitmapCache;
import com.brivanix.library.common.util.DebugLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ThumbnailLoader {
    private static final String LOG_TAG = "DmThumbnailUtils2";
    /**
     * Image thumbnail width at density 1.5; at density 3.0 it scales to 240, and the crop height,
     * three quarters of the width, to 180.
     */
    public static final int IMAGE_THUMB_SIZE = 120;
    private static final int VIDEO_THUMB_SIZE = 80;
    /**
     * 6400 is 80 squared and 14400 is 120 squared, so at density 1.5 the pixel budget is a square
     * of the thumbnail side; decodeThumbnail scales both budgets linearly by density / 1.5, not by
     * its square.
     */
    private static final int VIDEO_MAX_PIXELS = 6400;
    private static final int IMAGE_MAX_PIXELS = 14400;

    private final PackageManager packageManager;
    private final DisplayMetrics displayMetrics;
    private final Configuration configuration;
    private static final String ASSET_MANAGER_CLASS_NAME = "android.content.res.AssetManager";
    /**
     * Reflected handles set in the constructor when every lookup succeeds; getApkIcon uses them to
     * build a Resources over an APK path.
     */
    private Constructor assetManagerConstructor;
    private Method addAssetPathMethod;
    private Constructor resourcesConstructor;
    private Class[] constructorParamTypes;
    /**
     * Reused on every getApkIcon call: slots 1 and 2 keep this device's metrics and configuration,
     * while slot 0 and pathArgs[0] are overwritten per call, so concurrent calls share them.
     */
    private Object[] resourcesArgs = new Object[3];
    private Object[] pathArgs = new Object[1];
    /**
     * True only when all reflective lookups succeeded; getApkIcon does not read it and relies on
     * its catch block instead.
     */
    boolean initialized;
    private static ThumbnailLoader instance;
    private ContentResolver contentResolver;
    private float density;

    /**
     * Looks up the no-argument AssetManager constructor, its addAssetPath(String) method and a
     * Resources constructor taking an AssetManager plus this context's DisplayMetrics and
     * Configuration.
     */
    @SuppressWarnings("unchecked")
    private ThumbnailLoader(Context context) {
        this.contentResolver = context.getContentResolver();
        this.density = context.getResources().getDisplayMetrics().density;
        packageManager = context.getPackageManager();

        Resources resources = context.getResources();
        displayMetrics = resources.getDisplayMetrics();
        configuration = resources.getConfiguration();

        Class<? extends DisplayMetrics> displayMetricsClass = displayMetrics.getClass();
        Class<? extends Configuration> configurationClass = configuration.getClass();
        Class<? extends Resources> resourcesClass = resources.getClass();
        try {
            // 反射相关
            Class<?> assetMgrClass = Class.forName(ASSET_MANAGER_CLASS_NAME);
            assetManagerConstructor = assetMgrClass.getConstructor((Class[]) null);
            addAssetPathMethod = assetMgrClass.getDeclaredMethod("addAssetPath", String.class);
            // getConstructor matches these exact runtime classes, so a class without such a public
            // constructor throws here and leaves initialized false.
            constructorParamTypes = new Class[]{assetMgrClass, displayMetricsClass, configurationClass};
            resourcesConstructor = resourcesClass.getConstructor(constructorParamTypes);
            resourcesArgs = new Object[3];
            resourcesArgs[1] = displayMetrics;
            resourcesArgs[2] = configuration;
            initialized = true;
        } catch (Exception e) {
            // A failure is only logged; the instance is still created, and getApkIcon will then
            // return null.
            DebugLog.debug(LOG_TAG, e.getMessage());
            initialized = false;
        }
    }

    /**
     * Creates the single instance from the first context passed; contexts given on later calls are
     * ignored.
     */
    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context);
        }
        return instance;
    }

    /**
     * Reads the archive's package info for the icon id, opens a fresh AssetManager on the same
     * path and wraps it with this device's metrics, so the id resolves against the APK's own
     * resources. Returns null when the archive can't be parsed, declares no icon, or any step
     * throws.
     */
    public Drawable getApkIcon(String path) {
        try {
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null)
                return null;
            ApplicationInfo appinfo = packageInfo.applicationInfo;
            Object assetMgr = assetManagerConstructor.newInstance((Object[]) null);
            pathArgs[0] = path;
            addAssetPathMethod.invoke(assetMgr, pathArgs);
            resourcesArgs[0] = assetMgr;
            Resources res = (Resources) resourcesConstructor.newInstance(resourcesArgs);
            // An id of 0 means no icon is declared, so the method falls through to null.
            if (appinfo.icon != 0) {
                return res.getDrawable(appinfo.icon);
            }
        } catch (Exception e) {
            DebugLog.errorWithException(LOG_TAG, "load apk icon", e);
        } catch (OutOfMemoryError e) {
            cacheManager.clearAll();
            DebugLog.error(LOG_TAG, "outofmemory");
        }
        return null;
    }


    /**
     * Shared cache emptied by the instance methods when a decode runs out of memory.
     */
    BitmapCache cacheManager = BitmapCache.getInstance();

    /**
     * Uses the platform video-thumbnail call for both kinds, MICRO_KIND for video and MINI_KIND
     * otherwise. Non-video results are center-cropped to t by 0.75t; at density 2.0, t = 120 * 2.0
     * / 1.5 = 160, giving 160 by 120. Returns null when storage is neither mounted nor mounted
     * read-only, or no frame is produced.
     */
    public Bitmap getFileThumbnail(String fileUrl, boolean isVideo) {
        String sdStatus = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdStatus)) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(fileUrl, isVideo ? Images.Thumbnails.MICRO_KIND
                    : Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return null;
            }
            if (!isVideo) {
                // Inside this branch isVideo is false, so both ternaries take the image values.
                int t = (int) ((isVideo ? VIDEO_THUMB_SIZE : IMAGE_THUMB_SIZE) * density / 1.5);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, t, isVideo ? t : (int) (t * 0.75),
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (OutOfMemoryError e) {
            cacheManager.clearAll();
            DebugLog.error(LOG_TAG, "outofmemory");
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Two passes over one descriptor: a bounds-only pass reads the dimensions, and
     * computeSampleSize turns them and the side and pixel targets into a step. The second pass
     * then decodes at that step in RGB_565. Images are then center-cropped to t by 0.75t, while
     * videos are returned as sampled. Null means unmounted storage, a missing or undecodable file,
     * any exception, or OutOfMemoryError.
     */
    @SuppressWarnings("deprecation")
    public Bitmap decodeThumbnail(String path, boolean isVideo) {
        FileInputStream fis = null;
        try {
            // At density 1.5 an image gets t = 120 and m = 14400; at density 3.0, t = 240 and m =
            // 28800.
            int t = (int) ((isVideo ? VIDEO_THUMB_SIZE : IMAGE_THUMB_SIZE) * density / 1.5);
            int m = (int) ((isVideo ? VIDEO_MAX_PIXELS : IMAGE_MAX_PIXELS) * density / 1.5);
            Bitmap bitmap = null;

            String sdStatus = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(sdStatus)
                    && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdStatus)) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        DebugLog.debug(LOG_TAG, ex.getMessage());
                    }
                }
                return null;
            }
            fis = new FileInputStream(path);

            FileDescriptor fd = fis.getFD();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // A failed bounds pass leaves outWidth and outHeight at -1, leaving nothing to size
            // against.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        DebugLog.debug(LOG_TAG, ex.getMessage());
                    }
                }
                return null;
            }
            // For a 4000 by 3000 image at density 1.5 the step is 32, so the decode is about 125
            // by 93 before cropping.
            options.inSampleSize = computeSampleSize(options, t, m);

            options.inJustDecodeBounds = false;
            options.inDither = false;
            // Two bytes per pixel instead of four, with no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (!isVideo) {
                if (bitmap == null) {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ex) {
                            DebugLog.debug(LOG_TAG, ex.getMessage());
                        }
                    }
                    return null;
                }
                t = (int) (IMAGE_THUMB_SIZE * density / 1.5);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, t, (int) (t * 0.75),
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception ex) {
            return null;
        } catch (OutOfMemoryError e) {
            cacheManager.clearAll();
            DebugLog.error(LOG_TAG, "outofmemory");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    DebugLog.debug(LOG_TAG, ex.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Matches the DATA column exactly against filePath in the external video or image table and
     * returns _ID from the first row. Returns -1 when there is no cursor, no match, or a read
     * failure. This is the row id that getMediaStoreThumbnail takes.
     */
    @SuppressWarnings("deprecation")
    public long getMediaId(String filePath, boolean isVideo) {
        long id = -1;
        Uri sUri = isVideo ? Video.Media.getContentUri("external") : Images.Media.getContentUri("external");
        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{
                filePath
        };
        String[] projection = new String[]{
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA
        };
        Cursor cur = contentResolver.query(sUri, projection, where, selectionArgs, null);
        if (cur != null) {
            try {
                // When several rows share the path only the first counts; column 0 is _ID per the
                // projection.
                if (cur.moveToNext()) {
                    id = cur.getLong(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return id;
    }

    /**
     * Same exact-path lookup in the external audio table, returning the row's ALBUM_ID, or -1 when
     * nothing matches.
     */
    public long getAudioAlbumId(String filePath) {
        long id = -1;
        Uri sUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{
                filePath
        };
        String[] projection = new String[]{
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA
        };
        Cursor cur = contentResolver.query(sUri, projection, where, selectionArgs, null);
        if (cur != null) {
            try {
                if (cur.moveToNext()) {
                    id = cur.getLong(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return id;
    }

    /**
     * Fetches MediaStore's stored thumbnail for row id from the image or video table, MICRO_KIND
     * for lists and MINI_KIND otherwise. Non-list results are center-cropped to 120 by 90 at
     * density 1.5. Null when none exists, on any exception, or on OutOfMemoryError.
     */
    @SuppressWarnings("deprecation")
    public Bitmap getMediaStoreThumbnail(long id, boolean isImage, boolean forList) {
        try {
            Bitmap bmp = null;
            int kind = forList ? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND;
            if (isImage) {
                bmp = Images.Thumbnails
                        .getThumbnail(contentResolver, id, kind, null);
                if (!forList && bmp != null) {
                    // Reached only when forList is false, so t always uses IMAGE_THUMB_SIZE.
                    int t = (int) ((forList ? VIDEO_THUMB_SIZE : IMAGE_THUMB_SIZE) * density / 1.5);
                    bmp = ThumbnailUtils.extractThumbnail(bmp, t, (int) (t * 0.75),
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
                return bmp;
            } else {
                bmp = Video.Thumbnails.getThumbnail(contentResolver, id, kind,
                        null);
                if (!forList && bmp != null) {
                    int t = (int) ((forList ? VIDEO_THUMB_SIZE : IMAGE_THUMB_SIZE) * density / 1.5);
                    bmp = ThumbnailUtils.extractThumbnail(bmp, t, (int) (t * 0.75),
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
                if (bmp != null) {
                    return bmp;
                }

            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {
            cacheManager.clearAll();
            DebugLog.error(LOG_TAG, "outofmemory");
        }

        return null;
    }

    /**
     * Compute the sample size as a function of minSideLength and
     * maxNumOfPixels. minSideLength is used to specify that minimal width or
     * height of a bitmap. maxNumOfPixels is used to specify the maximal size in
     * pixels that is tolerable in terms of memory usage.
     * <p/>
     * The function returns the larger of the two sample sizes, which gives the
     * smaller bitmap.
     * <p/>
     * The sample size is rounded up to a power of 2, or to a multiple of 8 when
     * it is larger than 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
                                        int maxNumOfPixels) {
        // The raw step is rounded up: 3 becomes 4, 6 becomes 8, and 29 becomes (29 + 7) / 8 * 8 =
        // 32.
        int initialSize = computeMinSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Doubling from 1 leaves 0 and 1 at 1 and lifts anything up to 8 to the next power of two.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest step that brings w*h within maxNumOfPixels, and upperBound is the
     * largest that keeps both sides at least minSideLength. The result is always the larger. For
     * 4000 by 3000 with 120 and 14400, lowerBound = ceil(sqrt(833.3)) = 29 and upperBound =
     * min(33, 25) = 25, so 29 is returned.
     */
    public static int computeMinSampleSize(BitmapFactory.Options options, int minSideLength,
                                           int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // In this branch upperBound is at least lowerBound, so the coarser upperBound wins.
        return lowerBound > upperBound ? lowerBound : upperBound;
    }

    /**
     * Returns the input itself when it fits within w by h. Otherwise it scales with filtering,
     * deriving the shorter side from the ratio: 400 by 200 into 100 by 100 gives 100 by 50. A
     * square bitmap is scaled to w by h as given.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= w && height <= h) {
            return bitmap;
        }
        float ar = (float) width / (float) height;
        if (width > height) {
            h = (int) (w / ar);
        } else if (height > width) {
            w = (int) (h * ar);
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Static two-pass decode like decodeThumbnail, but sized by the caller. w is the minimum side,
     * the pixel budget is a fixed 6400 with no density scaling, and the result is center-cropped
     * to w by h. On OutOfMemoryError it only logs; any failure returns null.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap decodeFileThumbnail(String path, int w, int h) {
        FileInputStream fis = null;
        try {
            String sdStatus = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(sdStatus)
                    && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdStatus)) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        DebugLog.debug(LOG_TAG, ex.getMessage());
                    }
                }
                return null;
            }
            fis = new FileInputStream(path);
            FileDescriptor fd = fis.getFD();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        DebugLog.debug(LOG_TAG, ex.getMessage());
                    }
                }
                return null;
            }
            // A 1000 by 1000 file with w = 100 gets lowerBound 13 and upperBound 10, so the step
            // is 16 and the decode about 62 by 62.
            int m = VIDEO_MAX_PIXELS;
            options.inSampleSize = computeSampleSize(options, w, m);

            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFileDescriptor(fd,
                    null, options), w, h,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception ex) {

        } catch (OutOfMemoryError e) {
            DebugLog.error(LOG_TAG, "outofmemory");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    DebugLog.debug(LOG_TAG, ex.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Center-crops a MICRO_KIND frame of the video to width by height. Null when storage is not
     * mounted, no frame is produced, or memory runs out; being static, it has no cache to empty.
     */
    public static Bitmap getVideoThumbnail(String fileUrl, int width, int height) {
        Bitmap bitmap = null;
        String sdStatus = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdStatus)) {
            return bitmap;
        }
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(fileUrl, MediaStore.Images.Thumbnails.MICRO_KIND);
            if (bitmap != null) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (OutOfMemoryError e) {
            DebugLog.error(LOG_TAG, "outofmemory");
            bitmap = null;
        }
        return bitmap;
    }

}
