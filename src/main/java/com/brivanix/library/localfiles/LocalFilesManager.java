/*
 * Keeps per-category lists of local videos, images, audio, installed apps and folder entries as
 * JSON objects, built on demand and paged out through integer handles. openCategory maps a
 * category name plus filter bits to a slot, takes that slot's one-permit semaphore and fills the
 * slot from MediaStore, PackageManager or a directory listing. readLocalFiles and seekLocalFiles
 * then page through the slot, and closeCategory gives the permit back. Package broadcasts, folder
 * watchers and content observers post reload tasks to a single worker HandlerThread, or count them
 * as pending while a slot is open so that closeCategory can replay them. The singleton is obtained
 * through getInstance and torn down through destroyInstance.
 */
package com.brivanix.library.localfiles;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.b.AppInfoCache;
import com.brivanix.library.common.a.AppConstants;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.sort.AppLabelComparator;
import com.brivanix.library.sort.AppSizeComparator;
import com.brivanix.library.sort.FileModifiedTimeComparator;
import com.brivanix.library.sort.FileNameComparator;
import com.brivanix.library.sort.FileSizeComparator;
import com.brivanix.library.sort.ModifiedTimeAppComparator;
import com.brivanix.library.settings.PrefsManager;
import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnels;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manager is itself the SharedPreferences listener: init2 registers it and destroyResources
 * unregisters it, and only one key is acted on.
 */
public class LocalFilesManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    static final String tag = LocalFilesManager.class.getSimpleName();

    /**
     * Creates the instance lazily on the first call from GlobalState's context; construction also
     * starts the worker thread and connects the media scanner. The method is synchronized, so two
     * threads racing here cannot build two managers.
     */
    public static synchronized LocalFilesManager getInstance() {
        if (instance == null)
            instance = new LocalFilesManager(GlobalState.getContext());
        return instance;
    }

    /**
     * Lets callers test for the singleton without the side effect of creating it through
     * getInstance.
     */
    public static boolean isInstanceCreated() {
        return instance != null;
    }

    private LocalFilesManager() {
    }
    /**
     * Each category constant is both the index into the categories array and the handle that
     * openCategory returns for that slot, so categoryMax (9) is the array length and the upper
     * bound of valid handles.
     */
    public static final int categoryPlugin = 0;
    public static final int categoryVideo = 1;
    public static final int categoryAudio = 2;
    public static final int categoryImage = 3;
    public static final int categoryApp = 4;
    public static final int categorySdcard = 5;
    public static final int categoryAppGame = 6;
    public static final int categoryImageAlt = 7;
    public static final int categoryFolder = 8;
    public static final int categoryMax = 9;

    /**
     * These "None" constants are all zero, so OR-ing them into a slot's flags changes nothing. The
     * bits the code actually tests are 0x2 (rebuild even if already loaded), 0xc (sort field),
     * 0x10 (descending), and 0x20, 0x40 and 0x80, which choose the game, alternate image and
     * folder-root slots.
     */
    private static final int flagSortNone = 0x0;
    private static final int flagFilterNone = 0x0;
    private static final int flagExtraNone = 0x0;
    private static final int flagGroupNone = 0x0;

    private static final boolean defaultEnabled = true;

    // hashed bucket ids of the known camera and media folders
    public final String bucketKeyOne = hashKey(AppConstants.CAMERA_DIR);
    public final String bucketKeyTwo = hashKey(AppConstants.ANDRO100_DIR);
    public final String bucketKeyThree = hashKey(AppConstants.EXTERNAL_SD_CAMERA_DIR);
    public final String bucketKeyFour = hashKey(AppConstants.MEDIA100_DIR);
    public final String bucketKeyFive = hashKey(AppConstants.CAMERA_ROOT_DIR);
    public final String bucketKeySix = hashKey(AppConstants.VIDEO_DIR);
    public final String bucketKeySeven = hashKey(AppConstants.MY_PHOTO_DIR);
    public final String bucketKeyEight = hashKey(AppConstants.MY_VIDEO_DIR);
    public final String bucketKeyNine = hashKey(AppConstants.EXTERNAL_SD_MY_PHOTO_DIR);
    public final String bucketKeyTen = hashKey(AppConstants.EXTERNAL_SD_MY_VIDEO_DIR);
    public final String bucketKeyEleven = hashKey(AppConstants.CAMERA_PHOTO_DIR);

    /**
     * Every reload, rescan, cache write and watcher reset is posted to workerHandler, so those
     * tasks run one after another on this single looper thread rather than concurrently.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * One CategoryState per category index, filled in init2 and set to null by destroyResources.
     */
    CategoryState[] categories = new CategoryState[categoryMax];
    FolderObserver externalDirObserver = null;
    FolderObserver folderObserver = null;
    PathObserver dmDirObserver = null;
    PathObserver dirObserver = null;
    PathObserver rootDirObserver = null;
    MediaObserver videoObserver = null;
    MediaObserver imageObserver = null;
    MediaObserver audioObserver = null;
    MediaObserver appContentObserver = null;
    BroadcastReceiver localAppReceiver = null;
    /**
     * Receives onLoaded from notifyFileTypeListeners and onChanged from notifyMd5Updated, in
     * registration order.
     */
    private List<LoadCallback> mListeners = new ArrayList<LoadCallback>();
    private MediaScannerConnection mediaScanner;
    private SharedPreferences mPref;
    AppInfoCache commonCache;
    boolean destroying;
    static Context context;


    /**
     * Stays null until both the app list and the game list have been built once; it is then filled
     * from addedPackages by updateBloomFilter.
     */
    private BloomFilter<CharSequence> mBloomFilter;

    /**
     * Accumulates package names from buildAppJson only while at least one of appsLoaded and
     * gamesLoaded is still false.
     */
    private Vector<String> addedPackages = new Vector<String>();
    private boolean appsLoaded = false;
    private boolean gamesLoaded = false;
    /**
     * Cleared by updateBloomFilter, so the Bloom filter is filled only once per manager.
     */
    private boolean bloomPending = true;
    /**
     * File names of JSON caches kept under the context's cache directory; readJsonCache reads them
     * and CacheWriteTask is given one to write.
     */
    private static final String appJsonCacheName = "app_json.cache";
    public static final String appRemoveAction = "com.brivanix.zapya.action.filemgr.appremove";
    public static final String appGameJsonCacheName = "app_game_json.cache";

    private static final boolean debugEnabled = false;


    /**
     * The context is kept in a static field that the inner observers and the static JSON helpers
     * also use. The PackageManager and own package name are cached before init2 because queryApps,
     * sortApps and buildAppJson depend on them.
     */
    private LocalFilesManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        ownPackageName = context.getPackageName();
        init2();
    }

    /**
     * Order matters: the worker thread must exist before anything is posted to it, every slot must
     * exist before names and flags are assigned, and the scanner must be connecting before
     * observers can call scanFile.
     */
    private void init2() {
        DebugLog.debug(tag, "init()");
        workerThread = new HandlerThread(tag);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mPref = PrefsManager.getInstance().getPreferences();
        mPref.registerOnSharedPreferenceChangeListener(this);
        for (int i = 0; i < categoryMax; i++) {
            categories[i] = new CategoryState();
        }
        categories[categoryPlugin].categoryName = "plugin";
        categories[categoryPlugin].flags = flagSortNone | flagFilterNone | flagGroupNone;
        categories[categoryVideo].categoryName = "video";
        categories[categoryVideo].flags = flagSortNone | flagFilterNone | flagGroupNone;
        categories[categoryAudio].categoryName = "audio";
        categories[categoryAudio].flags = flagSortNone | flagFilterNone | flagGroupNone;
        categories[categoryImage].categoryName = "image";
        categories[categoryImage].flags = flagSortNone | flagFilterNone | flagGroupNone;
        categories[categoryApp].categoryName = "app";
        categories[categoryApp].flags = flagSortNone | flagFilterNone | flagGroupNone;
        // The sdcard slot starts at the external storage root and the folder slot at
        // StorageManager2's base path; openCategory later replaces these names with whatever path
        // the caller browses to.
        categories[categorySdcard].categoryName = Environment.getExternalStorageDirectory().toString();
        categories[categorySdcard].flags = flagSortNone | flagFilterNone | flagGroupNone;
        // The game and alternate-image slots reuse the "app" and "image" names and differ only by
        // the 0x20 and 0x40 bits, the same bits openCategory tests to choose them; 0x80 likewise
        // marks the folder slot whose base path is treated as a root.
        categories[categoryAppGame].categoryName = "app";
        categories[categoryAppGame].flags = flagSortNone | flagFilterNone | 0x20 | flagGroupNone;
        categories[categoryImageAlt].categoryName = "image";
        categories[categoryImageAlt].flags = flagSortNone | flagFilterNone | 0x40 | flagGroupNone;
        categories[categoryFolder].categoryName = StorageManager2.getInstance().getBasePath();
        categories[categoryFolder].flags = flagSortNone | flagFilterNone | 0x80 | flagGroupNone;
        // The connection is shared by PathObserver and FolderObserver for scanFile and is
        // disconnected in destroyResources.
        mediaScanner = new MediaScannerConnection(context, null);
        mediaScanner.connect();
        commonCache = AppInfoCache.getInstance();
        // Queued as the first task on the worker thread, after every slot has been set up.
        workerHandler.post(new MediaRegisterTask(this));
    }

    /**
     * The list is a plain ArrayList, so adding the same listener twice makes it receive every
     * callback twice.
     */
    public void addListener(LoadCallback listener) {
        this.mListeners.add(listener);
    }

    public void removeListener(LoadCallback listener) {
        this.mListeners.remove(listener);
    }

    public static LocalFilesManager instance = null;

    /**
     * The static reference is cleared straight away, so the next getInstance builds a fresh
     * manager even when teardown of this one is deferred by requestDestroy.
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.requestDestroy();
            instance = null;
        }
    }

    /**
     * Tears down immediately only when destroying is already set; otherwise it posts a RefreshTask
     * to the worker thread 1000 ms later instead of releasing anything now.
     */
    private void requestDestroy() {
        if (destroying) {
            destroyResources();
        } else {
            DebugLog.error("Jordan", "test test test");
            workerHandler.postDelayed(new RefreshTask(this), 1000);
        }
    }

    /**
     * Releases in a fixed order: cache and preference listener, the package receiver, the five
     * FileObservers, the four ContentObservers, then the scanner and the worker thread. Each
     * watcher is set to null after release, so running this twice does not unregister anything
     * twice.
     */
    final void destroyResources() {
        DebugLog.debug(tag, "onDestroy()");
        commonCache.reset();

        mPref.unregisterOnSharedPreferenceChangeListener(this);
        if (localAppReceiver != null) {
            context.unregisterReceiver(localAppReceiver);
            localAppReceiver = null;
        }
        if (externalDirObserver != null) {
            externalDirObserver.stopWatching();
            externalDirObserver = null;
        }
        if (folderObserver != null) {
            folderObserver.stopWatching();
            folderObserver = null;
        }
        if (dmDirObserver != null) {
            dmDirObserver.stopWatching();
            dmDirObserver = null;
        }
        if (dirObserver != null) {
            dirObserver.stopWatching();
            dirObserver = null;
        }
        if (rootDirObserver != null) {
            rootDirObserver.stopWatching();
            rootDirObserver = null;
        }
        if (imageObserver != null) {
            context.getContentResolver().unregisterContentObserver(imageObserver);
            imageObserver = null;
        }
        if (videoObserver != null) {
            context.getContentResolver().unregisterContentObserver(videoObserver);
            videoObserver = null;
        }
        if (appContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(appContentObserver);
            appContentObserver = null;
        }
        if (audioObserver != null) {
            context.getContentResolver().unregisterContentObserver(audioObserver);
            audioObserver = null;
        }
        // Quitting the looper discards any reload tasks still queued, so none of them can touch
        // the category slots that are cleared just below.
        mediaScanner.disconnect();
        workerThread.quit();

        for (CategoryState cat : categories) {
            cat.items.clear();
        }
        // After this, any method that indexes categories fails, so nothing should call into this
        // object once teardown has run.
        categories = null;
        instance = null;
        // Deletes only zero-length files from the video directory and keeps files with content;
        // listFiles returns null when the directory is missing or unreadable, which the null check
        // covers.
        File cacheDir = new File(StorageManager2.getInstance().getVideoDir());
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].length() <= 0) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Called from queryApps on the first open of an app slot that was already marked loaded, so
     * the list being served is rebuilt later by a LoadPageTask on the worker thread.
     */
    private void scheduleRescan(int category) {
        // post the deferred task after 15 seconds
        workerHandler.postDelayed(new LoadPageTask(this, category), 15000);
    }

    /**
     * Per-slot state. items is the list being paged, position is the paging cursor, flags holds
     * the caller's filter bits, and categoryName is either a type name such as "video" or an
     * absolute folder path.
     */
    class CategoryState {
        public List<JSONObject> items = new ArrayList<JSONObject>();
        public int position = 0;
        public int flags = 0;
        public String categoryName = null;
        public boolean loaded = false;
        /**
         * activeCount counts open handles and lock is a one-permit semaphore, so only one
         * openCategory/closeCategory pair holds a slot at a time. pendingRequests counts change
         * notices that arrived while the slot was open; closeCategory replays them as a single
         * reload.
         */
        public AtomicInteger activeCount = new AtomicInteger(0);
        public Semaphore lock = new Semaphore(1);
        public AtomicInteger pendingRequests = new AtomicInteger(0);
        /**
         * firstLoad lets queryApps serve an already loaded list once before rescanning,
         * pendingScan lets scheduleJsonWrite queue only one cache write, and needsRefresh is set
         * by queryApps on every later open.
         */
        public boolean firstLoad = true;
        public boolean pendingScan = true;
        public boolean needsRefresh = false;
    }

    /**
     * Routes system broadcasts into slot reloads: package changes reload one app slot, media mount
     * changes reload the six file-backed slots, and appRemoveAction reloads both app slots.
     */
    class AppChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug(tag, "enter localAppObserver");
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                    || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                DebugLog.debug(tag, "localAppObserver observe changed PACKAGE_ADDED");

                int cat;

                // A package already known to AppInfoCache belongs to the game slot, so only that
                // list is rebuilt; any other package reloads the ordinary app list.
                if (!isCachedPackageEvent(intent))
                    cat = categoryApp;
                else
                    cat = categoryAppGame;
                scheduleLoad(cat);
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
                DebugLog.debug(tag, "media mount: " + intent.getAction());
                // Mounting or unmounting storage changes every file-backed list, so these six
                // slots are reloaded directly, without the open-slot check that scheduleLoad
                // applies; the app and plugin slots are left alone.
                dispatchChange(categoryVideo);
                dispatchChange(categoryImage);
                dispatchChange(categoryAudio);
                dispatchChange(categorySdcard);
                dispatchChange(categoryImageAlt);
                dispatchChange(categoryFolder);
            } else if (appRemoveAction.equals(intent.getAction())) {
                scheduleLoad(categoryApp);
                scheduleLoad(categoryAppGame);
            }
        }

        /**
         * A slot nobody holds open is reloaded now. An open slot only gets its pendingRequests
         * counter raised, so its list does not change under a reader, and closeCategory dispatches
         * the reload later.
         */
        private void scheduleLoad(int category) {
            if (categories[category].activeCount.get() == 0)
                dispatchChange(category);
            else
                categories[category].pendingRequests.incrementAndGet();
        }

        /**
         * Package broadcasts carry a URI such as "package:com.example.game", whose scheme-specific
         * part is the package name "com.example.game". Without a URI or package, the event counts
         * as an ordinary app.
         */
        private boolean isCachedPackageEvent(Intent intent) {
            Uri uri = intent.getData();
            DebugLog.debug(tag, "App observer uri: " + uri);
            String pkg = uri != null ? uri.getSchemeSpecificPart() : null;
            DebugLog.debug(tag, "App observer package: " + pkg);
            if (pkg == null) {
                return false;
            }
            return commonCache.containsPackage(pkg);
        }
    }

    /**
     * Lowercases the key before taking String.hashCode, so case never changes the result. For
     * example, "A" becomes "a", whose hash is 97, giving "97". The bucket keys above are produced
     * this way and compared with MediaStore's bucket id column in queryImages.
     */
    public String hashKey(String key) {
        return String.valueOf(key.toLowerCase().hashCode());
    }

    /**
     * Posting with zero delay still defers the SelectPageTask to the worker looper, so the reload
     * runs after tasks already queued and never on the caller's thread.
     */
    private void dispatchChange(int cat) {
        workerHandler.postDelayed(new SelectPageTask(this, cat), 0);
    }

    private void notifyFileTypeListeners(String fileType, int val) {
        DebugLog.debug(tag, "in localFilesCallBack fileType: " + fileType + " val: " + val);
        for (LoadCallback cb : mListeners) {
            cb.onLoaded(fileType, val);
        }
    }

    /**
     * Reports the slot's current name and flags to every listener; a missing slot or one with no
     * name is skipped silently.
     */
    final void notifyCategoryChanged(int category) {
        if (categories[category] != null && categories[category].categoryName != null)
            notifyFileTypeListeners(categories[category].categoryName, categories[category].flags);
    }

    /**
     * Fans a file's md5, uri, name and size out to every listener's onChanged.
     */
    private void notifyMd5Updated(String md5, String uri, String fileName, long size) {
        DebugLog.debug(tag, "in localFilesUpdateMd5 ");
        for (LoadCallback cb : mListeners) {
            cb.onChanged(md5, uri, fileName, size);
        }
        DebugLog.debug(tag, "out localFilesUpdateMd5 ");
    }

    /**
     * Turns the sort bits into a MediaStore ORDER BY clause. For flags 0x14, 0x14 & 0xc is 4,
     * which picks "date_modified", and the 0x10 bit adds " DESC", giving "date_modified DESC".
     * With no bits set, the result is the localized display-name collation followed by " ASC".
     */
    private String buildSortOrder(int flags) {
        String sort = null;

        if ((flags & 0xc) == 4)
            sort = "date_modified";
        else if ((flags & 0xc) == 8)
            sort = "_size";
        else
            sort = "_display_name COLLATE LOCALIZED ";

        if ((flags & 0x10) == 16)
            sort += " DESC";
        else
            sort += " ASC";

        return sort;
    }

    /**
     * Returns 1 on success and 0 on failure, as do the other query methods. A slot that is already
     * loaded is reused unless bit 0x2 asks for a rebuild.
     */
    private int queryVideos(int cat) {
        Cursor cursor = null;
        if (categories[cat].loaded && 2 != (categories[cat].flags & 0x2))
            return 1;

        String sortOrder = buildSortOrder(categories[cat].flags);

        // list videos
        String[] queryFields = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DURATION
        };
        String[] queryParams = {
                "102400"
        };
        // Only rows whose _size is above 102400 bytes are listed; the limit is passed as a bound
        // argument instead of being spliced into the SQL.
        String queryWhere = MediaStore.MediaColumns.SIZE + " > ?";
        cursor =
                context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, queryFields, queryWhere, queryParams, sortOrder);
        if (cursor == null) {
            DebugLog.error(tag, "No VIDEO found in data base!");
            return 0;
        }
        try {
            // readCursor resets the paging position and refills items; any exception while reading
            // is logged and reported as 0, and the finally block closes the cursor on every path.
            readCursor(cat, cursor);
        } catch (Exception e) {
            DebugLog.errorWithException(tag, "exception:", e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return 1;
    }

    /**
     * Installed apps whose APK is larger than this (40 × 1024 × 1024 = 41943040 bytes) are marked
     * in AppInfoCache and listed with the game slot instead of the app slot.
     */
    private final int maxApkSize = 40 * 1024 * 1024;

    /**
     * Reads the whole cache file into memory and parses it as one JSON array. It returns null when
     * the file does not exist or when reading or parsing fails; both streams are closed in the
     * finally block either way.
     */
    private JSONArray readJsonCache(String fileName) {
        JSONArray array = null;
        File cacheFile = new File(context.getCacheDir(), fileName);
        if (cacheFile.exists()) {
            DebugLog.debug(tag, "read json cache : " + cacheFile.getPath());
            BufferedInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(cacheFile));
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead = -1;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                array = new JSONArray(out.toString());
            } catch (IOException e) {
                DebugLog.error(tag, e.getMessage());
            } catch (JSONException e) {
                // ignore
                DebugLog.debug(tag, e.getMessage());
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        DebugLog.debug(tag, e.getMessage());
                    }
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                        DebugLog.debug(tag, e.getMessage());
                    }
            }
        }
        return array;
    }

    /**
     * Queues a CacheWriteTask only for category 6 (the game slot), and only once, because
     * pendingScan is cleared here and nothing in this class sets it again. A call for the ordinary
     * app slot returns false and writes nothing.
     */
    private boolean scheduleJsonWrite(int category, String cacheName) {
        boolean written = false;
        if (6 == category && categories[category].pendingScan && categories[category].loaded) {
            categories[category].pendingScan = false;
            workerHandler.postDelayed(new CacheWriteTask(this, cacheName, category), 1);
            written = true;
        }
        return written;
    }

    /**
     * Produces n comma-separated SQL placeholders for an IN list, e.g. 3 gives "?,?,?". Any n of 1
     * or less still yields a single "?".
     */
    private String buildInPlaceholders(int nParams) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nParams - 1; i++) {
            sb.append("?,");
        }
        sb.append("?");
        return sb.toString();
    }

    /**
     * Splits images by folder bucket: the main image slot lists everything outside the listed
     * camera and media buckets, and the alternate slot lists only pictures inside them. The
     * debugEnabled test is constant false, so an already loaded slot is reused unless bit 0x2 is
     * set.
     */
    private int queryImages(int cat) {
        final String SELECTION_FORMAT = MediaStore.Images.Media.BUCKET_ID + " %s (%s)";

        Cursor cursor = null;
        if (categories[cat].loaded && !debugEnabled && 2 != (categories[cat].flags & 0x2))
            return 1;
        String sortOrder = buildSortOrder(categories[cat].flags);

        String[] queryFields = new String[] {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED
        };

        // The first bound value is the size limit, so placeholders are built for length − 1 (8)
        // bucket ids. The selection reads "_size > ? AND bucket_id NOT IN (?,?,?,?,?,?,?,?)",
        // matching the nine arguments in order.
        if (categoryImage == cat) {
            String[] queryParams = {
                    "102400", bucketKeyOne, bucketKeyTwo, bucketKeyThree, bucketKeyFour,
                    bucketKeyFive, bucketKeySeven, bucketKeyNine, bucketKeyEleven
            };
            String queryWhere =
                    MediaStore.MediaColumns.SIZE + " > ? AND " +
                            String.format(SELECTION_FORMAT, "NOT IN",
                                    buildInPlaceholders(queryParams.length - 1));
            cursor =
                    context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            queryFields, queryWhere, queryParams, sortOrder);
        } else {
            // No size limit here: all eight values are bucket ids, so the alternate slot shows
            // every picture in those folders, however small.
            String[] queryParams = {
                    bucketKeyOne, bucketKeyTwo, bucketKeyThree, bucketKeyFour, bucketKeyFive,
                    bucketKeySeven, bucketKeyNine, bucketKeyEleven
            };
            String queryWhere =
                    String.format(SELECTION_FORMAT, "IN", buildInPlaceholders(queryParams.length));

            cursor =
                    context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            queryFields,
                            queryWhere, queryParams, sortOrder);
        }

        if (cursor == null) {
            DebugLog.error(tag, "No IMAGE found in data base!");
            return 0;
        }
        try {
            readCursor(cat, cursor);
        } catch (Exception e) {
            DebugLog.errorWithException(tag, "exception:", e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return 1;
    }

    private int queryAudio(int cat) {
        Cursor cursor = null;
        if (categories[cat].loaded && 2 != (categories[cat].flags & 0x2)) {
            return 1;
        }
        String sortOrder = buildSortOrder(categories[cat].flags);

        // list audios
        String[] queryFields = new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION
        };
        String[] queryParams = {
                "102400"
        };
        String queryWhere = MediaStore.MediaColumns.SIZE + " > ?";
        cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queryFields, queryWhere,
                queryParams, sortOrder);

        if (cursor == null) {
            DebugLog.error(tag, "No AUDIO found in data base!");
            return 0;
        }
        // Unlike queryVideos and queryImages, an exception while reading is swallowed without
        // logging and the method still returns 1, so openCategory hands out the handle with
        // whatever readCursor had put into items.
        try {
            readCursor(cat, cursor);
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        return 1;
    }

    /**
     * Uses the same bit layout as buildSortOrder: 0xc equal to 8 sorts by APK size, 4 by modified
     * time, anything else by label through the PackageManager, and 0x10 makes each comparator
     * descending. The list is sorted in place and also returned.
     */
    private List<ApplicationInfo> sortApps(int cat, List<ApplicationInfo> list) {
        Comparator<ApplicationInfo> comparator = null;
        if ((categories[cat].flags & 0xc) == 8) {
            if ((categories[cat].flags & 0x10) == 16) {
                comparator = new AppSizeComparator(false);
            } else {
                comparator = new AppSizeComparator(true);
            }
        } else if ((categories[cat].flags & 0xc) == 4) {
            if ((categories[cat].flags & 0x10) == 16) {
                comparator = new ModifiedTimeAppComparator(false);
            } else {
                comparator = new ModifiedTimeAppComparator(true);
            }
        } else {
            if ((categories[cat].flags & 0x10) == 16) {
                comparator = new AppLabelComparator(false, packageManager);
            } else {
                comparator = new AppLabelComparator(true, packageManager);
            }
        }
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * Builds one of the two app slots from launcher activities. cat selects which side of the
     * cached/uncached split is kept, and the slot's flags pick the sort order.
     */
    private int queryApps(int cat) {
        if (categories[cat].loaded && 2 != (categories[cat].flags & 0x2))
            return 1;

        // On the first open after startup, an already loaded slot is served as it is and a full
        // rescan is deferred by scheduleRescan; every later open records needsRefresh and rebuilds
        // now.
        if (categories[cat].firstLoad) {
            categories[cat].firstLoad = false;
            categories[cat].position = 0;
            if (categories[cat].loaded) {
                // use the cached list and post the deferred task
                DebugLog.debug(tag, "app cache using: ");
                scheduleRescan(cat);
                return 1;
            }
        } else {
            categories[cat].needsRefresh = true;
        }

        DebugLog.debug(tag, "app cache update: ");

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list == null) {
            return 0;
        }

        Set<String> packageNames = new HashSet<String>(); // ensure no duplicate
        // packages
        List<ApplicationInfo> resolves = new ArrayList<ApplicationInfo>();
        int mySelfIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            ApplicationInfo info = list.get(i).activityInfo.applicationInfo;
            // An app is kept when it has a readable APK path and is either not a system app or an
            // updated system app; several launcher activities of one package collapse to one entry
            // through packageNames.
            if (info != null && info.sourceDir != null
                    && ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 // filter out system app
                    || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) // keep updated system apps
                    && ((new File(info.sourceDir)).canRead())) {
                // Packages not yet in AppInfoCache are checked by APK size, and any above
                // maxApkSize are recorded in the cache's packageMap, so they count as cached on
                // this and later scans.
                boolean cachedApp = commonCache.containsPackage(info.packageName);
                if (!cachedApp) {
                    long size = (new File(info.sourceDir)).length();
                    if (size > maxApkSize) {
                        cachedApp = true;
                        AppInfoCache.packageMap.put(info.packageName, AppInfoCache.ASSET_FLAG);
                    }
                }
                // The XOR keeps cached packages for the game slot and uncached ones for the app
                // slot. For the app slot, an uncached package gives false ^ true = true and is
                // kept, while a cached one gives true ^ true = false and is dropped. For the game
                // slot the outcome reverses. The manager's own package is held back here.
                if (info.packageName.equalsIgnoreCase(ownPackageName)) {
                    mySelfIndex = i;
                } else if (cachedApp ^ (cat == categoryApp)) {
                    if (!packageNames.contains(info.packageName)) {
                        packageNames.add(info.packageName);
                        resolves.add(info);
                    }
                }
            }
        }
        if (!resolves.isEmpty())
            sortApps(cat, resolves);
        // Inserted after sorting so the sort cannot move it; it appears first in the app slot and
        // never in the game slot.
        if (-1 != mySelfIndex && cat == categoryApp) { // If application is in apps' row, add
            // itself to the first place by default
            resolves.add(0, list.get(mySelfIndex).activityInfo.applicationInfo);
        }

        categories[cat].position = 0;

        // buildAppJson replaces items and may fill the Bloom filter; the slot is then marked
        // loaded, which scheduleJsonWrite requires before it will queue a cache write.
        buildAppJson(resolves, cat);

        categories[cat].loaded = true;
        if (categoryApp == cat)
            scheduleJsonWrite(cat, appJsonCacheName);
        else
            scheduleJsonWrite(cat, appGameJsonCacheName);

        return 1;
    }

    /**
     * The plugin slot has no data source here: when it is unloaded or bit 0x2 is set, it is just
     * emptied and marked loaded, and it always reports success.
     */
    private int resetCategory(int cat) {
        if (!categories[cat].loaded || 2 == (categories[cat].flags & 0x2)) {
            categories[cat].items.clear();
            categories[cat].position = 0;
            categories[cat].loaded = true;
        }
        return 1;
    }

    /**
     * Lists one directory into the sdcard or folder slot. It returns early only when the slot is
     * loaded, no rebuild bit is set and its watcher already observes the same path. Otherwise the
     * watcher is replaced so that change events follow the directory now being shown.
     */
    private int scanFolder(int cat) {
        FolderObserver watcher = (categorySdcard == cat) ? externalDirObserver : folderObserver;
        if (categories[cat].loaded && 2 != (categories[cat].flags & 0x2)
                && watcher != null && watcher.currentPath.equals(categories[cat].categoryName))
            return 1;
        // The old FolderObserver is stopped before its replacement starts, so at most one watcher
        // per slot is active and events from a previously browsed path no longer trigger reloads.
        if (categorySdcard == cat) {
            if (externalDirObserver == null) {
                externalDirObserver = new FolderObserver(cat);
                externalDirObserver.startWatching();
            } else {
                externalDirObserver.stopWatching();
                externalDirObserver = new FolderObserver(cat);
                externalDirObserver.startWatching();
            }
        } else {
            if (folderObserver == null) {
                folderObserver = new FolderObserver(cat);
                folderObserver.startWatching();
            } else {
                folderObserver.stopWatching();
                folderObserver = new FolderObserver(cat);
                folderObserver.startWatching();
            }
        }

        List<File> files = new ArrayList<File>();
        File folder = new File(categories[cat].categoryName);
        if (folder != null && folder.exists()) {
            File[] children = folder.listFiles();
            if (children != null) {
                for (File item : children) {
                    // Hidden entries, empty regular files and names ending in ".dm" are left out;
                    // empty directories are kept because the zero-length test applies only to
                    // files.
                    if (item.isHidden() || (item.length() <= 0 && item.isFile()) || item.getName().endsWith(".dm"))
                        continue;
                    files.add(item);
                }
            }
            sortFiles(cat, files);

            File parent = null;
            parent = folder.getParentFile();
            boolean root = false;
            // The base path counts as a root only for the folder slot (bit 0x80); there no parent
            // entry is added, so the user cannot browse above it. At "/", getParentFile returns
            // null, so no parent is added there either.
            if (StorageManager2.getInstance().getBasePath().equals(categories[cat].categoryName)) {
                if ((categories[cat].flags & 0x80) == 0x80)
                    root = true;
            }

            if (parent != null && !root) {
                files.add(0, parent);
                DebugLog.debug(tag, "parent folder: " + parent.getPath() + " name: " + parent.getName());
            }

        } else {
            // When the path no longer exists, only its parent is offered so the user can step
            // back. For example, a missing "/sdcard/a/b" is cut at its last separator to
            // "/sdcard/a", which is listed as the single entry. The loop always ends after one
            // pass because a new File is never null.
            File temp = null;
            String folderDir = categories[cat].categoryName;
            while ((temp = new File(folderDir)) != null) {
                folderDir = folderDir.substring(0, folderDir.lastIndexOf(File.separatorChar));
                DebugLog.debug(tag, "search parent folder: " + folderDir);
                temp = new File(folderDir);
                if (temp != null) {
                    files.add(0, temp);
                    break;
                }
            }

        }
        // Zero means nothing was listed: the earlier listing is cleared, so a cached read finds the
        // folder empty, and openCategory then releases the permit and returns handle 0.
        if (files.isEmpty()) {
            categories[cat].items.clear();
            return 0;
        }
        buildFileJson(files, cat);
        return 1;
    }

    /**
     * Sorts entries with the slot's flags: 0xc equal to 4 by modified time, 8 by size, otherwise
     * by name, with 0x10 making each descending. The parent entry is added only after this, so it
     * stays at the top.
     */
    private void sortFiles(int cat, List<File> list) {
        // sort data
        Comparator<File> comparator = null;
        if ((categories[cat].flags & 0xc) == 4) {
            if ((categories[cat].flags & 0x10) == 16) {
                comparator = new FileModifiedTimeComparator(false);
            } else {
                comparator = new FileModifiedTimeComparator(true);
            }
        } else if ((categories[cat].flags & 0xc) == 8) {
            if ((categories[cat].flags & 0x10) == 16) {
                comparator = new FileSizeComparator(false);
            } else {
                comparator = new FileSizeComparator(true);
            }
        } else {
            if ((categories[cat].flags & 0x10) == 16) {
                comparator = new FileNameComparator(false);
            } else {
                comparator = new FileNameComparator(true);
            }
        }
        Collections.sort(list, comparator);
    }

    private void readCursor(int cat, Cursor cursor) {
        categories[cat].position = 0;
        fillFromCursor(cat, cursor);
    }

    /**
     * Converts each cursor row into a JSON item for the slot, adding album, artist, duration and
     * display name for audio and video, and a titleType for the two image slots.
     */
    private void fillFromCursor(int cat, Cursor cursor) {
        File file = null;
        String title = "";// 显示的名字
        long size = 0;
        long date = 0;// 最后更新时间
        String fullPath = "";// 绝对路径
        JSONObject obj = null;

        String categoryName = categories[cat].categoryName;
        int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
        int mediaIdColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
        int fileNameIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
        cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
        int fullPathIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        int albumIndex = -1;
        int albumIdIndex = -1;
        int artistIndex = -1;
        int durationIndex = -1;
        int titleIndex = -1;
        int videoAlbumColumn = -1;
        int videoArtistIndex = -1;
        int videoDurationIndex = -1;
        int videoTitleIndex = -1;
        if ("audio".equals(categoryName)) {
            albumIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
            albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
            artistIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
            durationIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            titleIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
        } else if ("video".equalsIgnoreCase(categoryName)) {
            videoAlbumColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.ALBUM);
            videoArtistIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST);
            videoDurationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
        }

        List<JSONObject> items = categories[cat].items;
        items.clear();

        // Rows without a file path or whose file is empty on disk are skipped; size comes from the
        // file system, not from MediaStore's size column.
        while (cursor.moveToNext()) {
            int mediaId = cursor.getInt(mediaIdColumn);

            fullPath = cursor.getString(fullPathIndex);
            if (fullPath == null) {
                continue;
            }
            file = new File(fullPath);
            size = file.length();
            if (0 == size) {
                continue;
            }
            title = cursor.getString(fileNameIndex);
            date = cursor.getLong(dateIndex);
            obj = new JSONObject();
            try {
                obj.put("category", categoryName);
                if ("audio".equals(categoryName)) {
                    String album = cursor.getString(albumIndex);
                    String artist = cursor.getString(artistIndex);
                    String displayName = cursor.getString(titleIndex);
                    long albumId = cursor.getLong(albumIdIndex);
                    long duration = cursor.getLong(durationIndex);

                    if (null == album)
                        album = "";
                    obj.put("album", album);

                    if (null == artist)
                        artist = "";
                    obj.put("artist", artist);

                    obj.put("album_id", albumId);
                    obj.put("duration", duration);
                    obj.put("displayName", displayName);
                }
                if ("video".equalsIgnoreCase(categoryName)) {
                    String album = cursor.getString(videoAlbumColumn);
                    String artist = cursor.getString(videoArtistIndex);
                    long duration = cursor.getLong(videoDurationIndex);
                    String displayName = cursor.getString(videoTitleIndex);
                    if (null == album)
                        album = "";
                    obj.put("album", album);
                    if (null == artist)
                        artist = "";
                    obj.put("artist", artist);
                    obj.put("album_id", "");
                    obj.put("duration", duration);
                    obj.put("displayName", displayName);
                }
                // The "1"/"2" titleType tells the two image slots apart, since both share the name
                // "image".
                if ("image".equalsIgnoreCase(categoryName)) {
                    if (cat == categoryImageAlt)
                        obj.put("titleType", "2");
                    else if (cat == categoryImage)
                        obj.put("titleType", "1");
                }
                // url and thumb_url both carry the MediaStore row id as text; these are the ids
                // deleteMediaItem expects.
                String id = String.valueOf(mediaId);
                obj.put("title", title);
                obj.put("size", size);
                obj.put("date", date);
                obj.put("url", id);
                obj.put("thumb_url", id);
                obj.put("path", fullPath);
                items.add(obj);
            } catch (Exception ex) {
                DebugLog.errorWithException(tag, "exception:", ex);
            }
        }
        // The slot is marked loaded even when no rows qualified, so an empty result is not queried
        // again until bit 0x2 is set.
        categories[cat].loaded = true;
    }

    /**
     * Deletes one MediaStore row by id under the audio, video or image external content URI; any
     * other category deletes nothing. The result is true in every case.
     */
    private boolean deleteMediaItem(String category, int id) {

        Uri uri = null;
        if ("audio".equalsIgnoreCase(category)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            uri = ContentUris.withAppendedId(uri, id);
            context.getContentResolver().delete(uri, null, null);
        } else if ("video".equalsIgnoreCase(category)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            uri = ContentUris.withAppendedId(uri, id);
            context.getContentResolver().delete(uri, null, null);
        } else if ("image".equalsIgnoreCase(category)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = ContentUris.withAppendedId(uri, id);
            context.getContentResolver().delete(uri, null, null);
        }

        return true;

    }

    /**
     * Copies at most pageSize items starting at the slot's position without moving the cursor.
     * With position 10, pageSize 20 and 25 items, end is capped at 25 and items 10 to 24 (15 of
     * them) come back. Returning a copy keeps the caller's page intact when a reload later clears
     * items.
     */
    private List<JSONObject> pageItems(int cat, int pageSize) {
        int end = categories[cat].position + pageSize;
        if (end > categories[cat].items.size()) {
            end = categories[cat].items.size();
        }
        List<JSONObject> items = categories[cat].items.subList(categories[cat].position, end);

        return new ArrayList<JSONObject>(items);
    }

    private PackageManager packageManager;
    private String ownPackageName;

    /**
     * Turns each ApplicationInfo into a JSON item, in the given order, and replaces the slot's
     * items with them.
     */
    private void buildAppJson(List<ApplicationInfo> list, int cat) {
        List<JSONObject> jsons = categories[cat].items;
        jsons.clear();
        Iterator<ApplicationInfo> it = list.iterator();

        while (it.hasNext()) {
            ApplicationInfo item = it.next();
            JSONObject json = new JSONObject();
            // Both app lists feed the same name set, so the Bloom filter covers apps and games
            // alike once both have been built.
            if (!appsLoaded || !gamesLoaded) {
                addedPackages.add(item.packageName);
            }
            try {
                json.put("category", categories[cat].categoryName);
                if (categoryAppGame == cat)
                    json.put("subtype", "game");
                else
                    json.put("subtype", "app");
                String title = item.loadLabel(packageManager).toString();
                // getPackageInfo throws for a package that has disappeared since the launcher
                // query; the catch below then drops only that one app.
                PackageInfo pInfo = packageManager.getPackageInfo(item.packageName, 0);
                if (pInfo != null) {
                    json.put("version", pInfo.versionName);
                    json.put("ver_code", pInfo.versionCode);
                    json.put("pkg_name", pInfo.packageName);
                }
                json.put("title", title + ".apk");
                String uri = item.sourceDir;
                json.put("url", item.packageName);
                json.put("thumb_url", item.packageName);
                json.put("path", uri);

                if (uri != null) {
                    File file = new File(uri);
                    json.put("size", file.length());
                    json.put("date", file.lastModified());
                }
                jsons.add(json);
            } catch (Exception ex) {
                DebugLog.error(tag, "exception:" + ex);
            }
        }
        if (categoryApp == cat)
            appsLoaded = true;
        else if (categoryAppGame == cat)
            gamesLoaded = true;
        categories[cat].position = 0;
        // The filter is filled only after both slots have been built, and only once, because
        // updateBloomFilter clears bloomPending.
        if (appsLoaded && gamesLoaded && bloomPending)
            updateBloomFilter();
    }

    /**
     * Sizes the filter to the number of names gathered so far and puts every name into it.
     */
    private void updateBloomFilter() {
        DebugLog.debug(tag, "add2BloomFilter:size" + addedPackages.size());

        if (mBloomFilter == null) {
            mBloomFilter = BloomFilter.create(Funnels.unencodedCharsFunnel(), addedPackages.size());

        }
        Iterator<String> it = addedPackages.iterator();
        while (it.hasNext()) {
            mBloomFilter.put(it.next());
        }
        bloomPending = false;
    }

    /**
     * Returns null until both app lists have been built once.
     */
    public BloomFilter<CharSequence> getBloomFilter() {
        return mBloomFilter;
    }

    /**
     * Turns the sorted file list into folder JSON items. url and thumb_url carry the URL-encoded
     * path, and APK files also get version and package fields when the archive can be parsed.
     */
    private void buildFileJson(List<File> list, int cat) {
        List<JSONObject> items = categories[cat].items;
        items.clear();

        JSONObject itemJsonObject = null;
        String title = "";
        String path = "";
        File file = null;
        DebugLog.debug(tag, "readLocalFilesFolder position begin " + categories[cat].position);
        boolean root = false;
        if (StorageManager2.getInstance().getBasePath().equals(categories[cat].categoryName)) {
            if ((categories[cat].flags & 0x80) == 0x80)
                root = true;
        }
        int count = list.size();
        for (int i = 0; i < count; i++) {
            file = list.get(i);
            itemJsonObject = new JSONObject();
            // The first entry is labelled ".." because scanFolder puts the parent or fallback
            // folder there. At "/" and at the folder slot's root no parent is added, so the first
            // entry keeps its real name.
            if (i == 0 && !"/".equalsIgnoreCase(categories[cat].categoryName) && !root)
                title = "..";
            else
                title = file.getName();
            try {
                long size = 0;
                long date = 0;
                itemJsonObject.put("category", "folder");
                itemJsonObject.put("title", title);
                if (file.isDirectory()) {
                    itemJsonObject.put("subtype", "dir");
                } else {
                    itemJsonObject.put("subtype", "file");
                }
                path = file.getPath();
                size = file.length();
                date = file.lastModified();
                // URLEncoder with UTF-8 escapes separators and spaces, so "/sdcard/My File"
                // becomes "%2Fsdcard%2FMy+File", which is safe to carry in a URL.
                String pathEncode = URLEncoder.encode(path, "UTF-8");
                itemJsonObject.put("thumb_url", pathEncode);
                itemJsonObject.put("url", pathEncode);
                itemJsonObject.put("size", size);
                itemJsonObject.put("date", date);
                itemJsonObject.put("path", path);
                if (path.toLowerCase().endsWith(".apk")) {
                    PackageInfo pInfo = packageManager.getPackageArchiveInfo(path,
                            PackageManager.GET_ACTIVITIES);
                    if (pInfo != null) {
                        itemJsonObject.put("version", pInfo.versionName);
                        itemJsonObject.put("ver_code", pInfo.versionCode);
                        itemJsonObject.put("pkg_name", pInfo.packageName);
                    }
                }
                items.add(itemJsonObject);
            } catch (Exception ex) {
                DebugLog.debug(tag, "exception:" + ex);
            }

        }

        categories[cat].loaded = true;
    }

    /**
     * Maps a category name plus filter bits to a slot, fills it and returns the slot index as a
     * handle, or 0 when nothing was opened. A successful open keeps the slot's permit, so every
     * nonzero handle must be passed to closeCategory, or the next open of that slot blocks.
     */
    public int openCategory(String categoryName, int filters) {
        int handle = 0;
        int category = 0;
        // When the version-check preference is set, nothing is opened and 0 is returned.
        if (PrefsManager.getInstance().isAbolishVersionCheck())
            return handle;
        // Without mounted external storage only "app" and "plugin" can be opened; every
        // file-backed category returns 0.
        if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || "app".equalsIgnoreCase(categoryName) || "plugin"
                .equalsIgnoreCase(categoryName)))
            return handle;
        if ("video".equalsIgnoreCase(categoryName)) {
            category = categoryVideo;
        } else if ("image".equalsIgnoreCase(categoryName)) {
            if ((filters & 0x40) == 0x40)
                category = categoryImageAlt;
            else
                category = categoryImage;
        } else if ("audio".equalsIgnoreCase(categoryName)) {
            category = categoryAudio;
        } else if ("app".equalsIgnoreCase(categoryName)) {
            if ((filters & 0x20) == 0x20)
                category = categoryAppGame;
            else
                category = categoryApp;
        } else {
            // A name starting with '/' is an absolute folder path: bit 0x80 opens it in the folder
            // slot, otherwise in the sdcard slot. "folder" reuses the sdcard slot, and any other
            // name returns 0.
            if (categoryName.charAt(0) == '/') {
                if ((filters & 0x80) == 0x80)
                    category = categoryFolder;
                else
                    category = categorySdcard;
            }else if ("folder".equalsIgnoreCase(categoryName)) {
                category = categorySdcard;
            }else if ("plugin".equalsIgnoreCase(categoryName)) {
                category = categoryPlugin;
            }else
            {
                return handle;
            }
        }

        if (null == categories[category]) {
            categories[category] = new CategoryState();
        }

        try {
            // Blocks until the previous holder of this slot calls closeCategory, so the list
            // cannot be rebuilt while someone is paging through it.
            categories[category].lock.acquire();
        } catch (InterruptedException e) {
            DebugLog.debug(tag, e.getMessage());
        }
        // After a successful acquire the count normally goes from 0 to 1. Any higher count means
        // another holder is already counted, so this caller gives back both the count and the
        // permit and receives 0.
        if (categories[category].activeCount.incrementAndGet() > 1) {
            categories[category].activeCount.decrementAndGet();
            categories[category].lock.release();
        } else {
            // For "folder" the slot keeps its current path, so it re-lists whatever directory the
            // sdcard slot last held; every other name, including a path, becomes the slot's name.
            if ("folder".equalsIgnoreCase(categoryName)) {
                if (null == categories[category].categoryName) {
                    categories[category].categoryName = StorageManager2.getInstance().getBasePath();
                }
            } else {
                categories[category].categoryName = categoryName;
            }
            categories[category].position = 0;
            // The caller's filters replace the slot's flags on every open, so sort order and the
            // 0x2 rebuild bit apply to this open only.
            categories[category].flags = filters;
            boolean queryResult = true;
            if (categoryVideo == category) {
                categories[category].flags |= flagSortNone | flagFilterNone;
                queryResult = (queryVideos(category) != 0);
            } else if (categoryImage == category || categoryImageAlt == category) {
                categories[category].flags |= flagSortNone | flagFilterNone;
                queryResult = (queryImages(category) != 0);
            } else if (categoryAudio == category) {
                categories[category].flags |= flagSortNone | flagFilterNone;
                queryResult = (queryAudio(category) != 0);
            } else if (categoryApp == category || categoryAppGame == category) {
                categories[category].flags |= flagSortNone | flagFilterNone;
                queryResult = (queryApps(category) != 0);
            } else if (categorySdcard == category || categoryFolder == category) {
                categories[category].flags |= flagSortNone | flagFilterNone;
                queryResult = (scanFolder(category) != 0);
            } else if (category == categoryPlugin) {
                categories[category].flags |= flagSortNone | flagFilterNone;
                queryResult = (resetCategory(category) != 0);
            }
            // On a failed query the count and the permit are given back, and the handle stays 0.
            if (!queryResult) {
                categories[category].activeCount.decrementAndGet();
                categories[category].lock.release();
            } else {
                categories[category].position = 0;
                handle = category;
            }
        }
        return handle;
    }

    /**
     * Returns a copied page of up to count items from the slot's current position, or null for an
     * out-of-range handle, for unmounted storage with a non-app slot, or when the slot's name
     * matches none of the branches. The position is not advanced, so callers page with
     * seekLocalFiles.
     */
    public List<JSONObject> readLocalFiles(int handle, int count)
    {
        if (handle < 0 || handle >= categoryMax) {
            DebugLog.debug(tag, "readLocalFilesInter invalid handle " + handle);
            return null;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && handle != categoryApp && handle != categoryAppGame) {
            DebugLog.debug(tag, "readLocalFilesInter media not mounted");
            return null;
        }

        List<JSONObject> outArray = null;
        if (categories[handle].categoryName.equalsIgnoreCase("video")) {
            outArray = pageItems(handle, count);
        } else if (categories[handle].categoryName.equalsIgnoreCase("image")) {
            outArray = pageItems(handle, count);
        } else if (categories[handle].categoryName.equalsIgnoreCase("audio")) {
            outArray = pageItems(handle, count);
        } else if (categories[handle].categoryName.equalsIgnoreCase("app")) {
            outArray = pageItems(handle, count);
        } else if (categories[handle].categoryName.equalsIgnoreCase("plugin")) {
            outArray = pageItems(handle, count);
        } else if (categories[handle].categoryName.charAt(0) == '/') {
            outArray = pageItems(handle, count);
        }

        return outArray;
    }

    /**
     * Reports the full item count of an open slot, used with the page reads to know how many items
     * remain; unmounted storage gives 0 except for the two app slots.
     */
    public int getLocalFilesLength(int handle) {
        if (handle < 0 || handle > categoryMax) {
            DebugLog.debug(tag, "getLocalFilesLengthInter invalid handle " + handle);
            return 0;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && handle != categoryApp && handle != categoryAppGame) {
            return 0;
        }
        return categories[handle].items.size();
    }

    /**
     * Returns the slot's live list, not a copy, so it changes when the worker thread rebuilds the
     * slot.
     */
    public List<JSONObject> getItems(int handle) {
        return categories[handle].items;
    }

    /**
     * Clamps the cursor into the list: a negative position gives 0, and past the end gives the
     * last index, so with 5 items a seek to 9 sets position 4. An empty list gives 0. The
     * requested position is returned, not the clamped one.
     */
    public int seekLocalFiles(int handle, int position) {
        if (handle < 0 || handle > categoryMax) {
            DebugLog.debug(tag, "seekLocalFilesInter invalid handle " + handle);
            return -1;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && handle != categoryApp && handle != categoryAppGame) {
            return -1;
        }
        if (position < 0) {
            categories[handle].position = 0;
        } else if (position < categories[handle].items.size()) {
            categories[handle].position = position;
        } else {
            categories[handle].position = Math.max(0, categories[handle].items.size() - 1);
        }
        return position;
    }

    /**
     * Gives back the count and permit taken by openCategory, then replays change notices that came
     * in while the slot was open as a single reload and resets the counter. The replay needs
     * mounted storage unless the handle is the ordinary app slot.
     */
    public int closeCategory(int handle) {
        if (handle < 0 || handle > categoryMax) {
            DebugLog.debug(tag, "closeLocalFilesInter invalid handle " + handle);
            return -1;
        }
        categories[handle].activeCount.decrementAndGet();
        categories[handle].lock.release();

        if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || handle == categoryApp)
                && categories[handle].pendingRequests.get() > 0) {
            dispatchChange(handle);
            categories[handle].pendingRequests.set(0);
        }
        return 0;
    }

    /**
     * Builds JSON for one path only when it exists, its length() equals the lastModified argument
     * and the category is "folder"; in every other case it returns null.
     */
    public static String getCachedFolderJson(Context context, String categoryName, String types, String path,
                                             long lastModified) {
        String json = null;
        // get file information
        File folder = new File(path);
        if (folder.exists() && (folder.length() == lastModified && "folder".equalsIgnoreCase(categoryName))) {
            json = buildFolderJson(context, types, path);
        }
        return json;
    }

    /**
     * Builds a single folder-style JSON item for the path, using the same encoded url and
     * thumb_url scheme as buildFileJson; on an error the partly filled object is still returned as
     * text.
     */
    private static String buildFolderJson(Context context, String types, String path) {
        JSONObject jsonObject = new JSONObject();
        File file = new File(path);
        String title = file.getName();
        try {
            jsonObject.put("category", "folder");
            jsonObject.put("title", title);
            path = file.getPath();
            String pathEncode = URLEncoder.encode(path, "UTF-8");

            jsonObject.put("thumb_url", pathEncode);
            jsonObject.put("url", pathEncode);
            jsonObject.put("size", file.length());
            jsonObject.put("date", file.lastModified());
            jsonObject.put("path", path);

            if (file.isFile()) {
                jsonObject.put("subtype", "file");
            } else {
                jsonObject.put("subtype", "dir");
            }
        } catch (Exception ex) {
            DebugLog.debug(tag, "exception:" + ex);
        }
        return jsonObject.toString();
    }

    /**
     * Watches a fixed directory and asks the media scanner to index files that appear or vanish
     * there; it does not reload any slot itself.
     */
    class PathObserver extends FileObserver {
        String path;

        public PathObserver(String path) {
            super(path);
            DebugLog.debug(tag, "observer path: " + path);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String filename) {
            // A directory currently shown in the sdcard or folder slot is left to that slot's
            // FolderObserver, so the same change is not scanned twice.
            if (categories[categorySdcard] != null && path.equals(categories[categorySdcard].categoryName)) {
                return;
            }
            if (categories[categoryFolder] != null
                    && path.equals(categories[categoryFolder].categoryName)) {
                return;
            }
            if (filename == null || filename.endsWith(".dm"))
                return;
            switch (event) {
                case FileObserver.MOVED_TO:
                case FileObserver.CREATE:
                case FileObserver.DELETE:
                    mediaScanner.scanFile(path + "/" + filename, null);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                            + path + "/" + filename)));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Watches the directory a browsing slot is showing: it triggers media scans for changed files
     * and reloads the slot, or defers the reload while the slot is open.
     */
    private class FolderObserver extends FileObserver {
        String currentPath = "";
        int categoryIndex;

        public FolderObserver(int category) {
            // The path is read from the slot at construction and kept in currentPath; scanFolder
            // compares the two to decide whether this watcher still matches the slot.
            super(categories[category].categoryName);

            DebugLog.debug(tag, "local file observer path: " + categories[category].categoryName);
            categoryIndex = category;
            currentPath = categories[category].categoryName;
        }

        @Override
        public void onEvent(int event, String filename) {
            // ".dm" entries are ignored for every event, matching scanFolder, which also hides
            // them from the listing.
            if (filename != null && filename.endsWith(".dm")) {
                if (FileObserver.CREATE == event) {
                    DebugLog.debug(tag, "localFileObserver observe ignore the path : " + filename);
                }
                return;
            }
            if (currentPath.equals(StorageManager2.getInstance().getAppDir())) {

            }
            // Only the three file events and the three numeric codes below reach scheduleLoad; the
            // file events also request a media scan first, and any other event returns without a
            // reload.
            switch (event) {
                case FileObserver.MOVED_TO:
                case FileObserver.CREATE:
                case FileObserver.DELETE:
                    DebugLog.debug(tag, "localFileObserver observe " + event + " create changed path : "
                            + categories[categoryIndex].categoryName + "/" + filename);
                    mediaScanner.scanFile(categories[categoryIndex].categoryName + "/" + filename, null);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://" + categories[categoryIndex].categoryName + "/" + filename)));
                    break;
                // the same events on a directory
                case 1073741952:
                case 1073742080:
                case 1073742336:
                    break;
                default:
                    return;
            }
            scheduleLoad(categoryIndex);
        }

        /**
         * Same rule as the receiver's scheduleLoad: reload now if the slot is closed, otherwise
         * raise pendingRequests for closeCategory to replay.
         */
        private void scheduleLoad(int category) {
            if (categories[category].activeCount.get() == 0)
                dispatchChange(category);
            else
                categories[category].pendingRequests.incrementAndGet();
        }
    }

    /**
     * Reloads one slot when its MediaStore content changes, under the same open-slot rule as the
     * other watchers: an immediate dispatch when no handle is open, otherwise a pending count.
     */
    class MediaObserver extends ContentObserver {
        int categoryIndex;

        public MediaObserver(int category) {
            super(null);
            categoryIndex = category;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (categories[categoryIndex].activeCount.get() == 0) {
                LocalFilesManager.this.dispatchChange(categoryIndex);
            } else {
                categories[categoryIndex].pendingRequests.incrementAndGet();
            }
        }

    }

    /**
     * Only a change to "dm_default_disk" acts; it queues a WatcherResetTask on the worker thread,
     * behind any reloads already waiting.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("dm_default_disk".equals(key)) {
            workerHandler.post(new WatcherResetTask(this));
        }
    }
}
