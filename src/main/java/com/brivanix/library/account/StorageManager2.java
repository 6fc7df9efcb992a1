/*
 * Chooses which storage volume holds the app's data tree, builds each data directory path from
 * that choice and keeps the tree in shape. The constructor reads the external storage root and the
 * default preferences, registers itself for preference changes, then runs ensureDirectories. That
 * method calls selectDisk to set basePath, creates the directories in use and deletes retired
 * ones. It reruns on refresh and whenever dm_default_disk changes, so basePath and every getter
 * built on it can move to another volume at runtime.
 */
package com.brivanix.library.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.MountPointHelper;

import java.io.File;
import java.util.List;

/**
 * 管理应用在存储卡上的数据目录
 */
public class StorageManager2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String APP_DIR_NAME = "app";
    public static final String AVATAR_DIR_NAME = ".avatar";// 头像目录
    private static final String CACHE_DIR_NAME = ".cache";// 缓存文件保存目录
    public static final String FOLDER_DIR_NAME = "folder";// 文件夹目录
    public static final String DOODLE_DIR_NAME = "doodle";// 涂鸦目录
    public static final String BACKUP_DIR_NAME = "backup";// 备份目录
    public static final String LOG_DIR_NAME = ".log";// 日志文件目录
    public static final String MISC_DIR_NAME = "misc";// 杂项文件目录
    public static final String MUSIC_DIR_NAME = "music";// 音乐目录
    public static final String PHOTO_DIR_NAME = "photo";// 照片目录
    public static final String REPORT_DATA_DIR_NAME = "reportdata";
    public static final String REPORT_DATA_HIDDEN_DIR_NAME = ".reportdata";
    public static final String UPDATE_DIR_NAME = ".Update";// 更新目录
    public static final String VIDEO_DIR_NAME = "video";// 视频文件目录
    private static StorageManager2 instance;
    /**
     * Read only when an instance is created, through rootSuffix, so a new value must be set before
     * the first getInstance call to take effect.
     */
    public static String appRootName = "zapya";
    private String basePath;
    /**
     * With the default appRootName and Android's "/" separator this is "/zapya"; basePath is the
     * selected disk root plus this suffix.
     */
    private String rootSuffix = File.separator + appRootName;
    private boolean diskAvailable; // Is there at least one disk available?
    private Context context;
    private String externalStorageRoot;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String selectedDiskRoot; // Current used disk, internal or external

    private StorageManager2() {
        externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
        context = GlobalState.getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The instance registers itself before ensureDirectories runs, so the dm_default_disk
        // write made in selectDisk reaches onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        prefsEditor = prefs.edit();

        ensureDirectories();
    }

    public static synchronized StorageManager2 getInstance() {
        if (instance == null) {
            instance = new StorageManager2();
        }
        return instance;
    }

    /**
     * 选择使用内置SD卡还是外置SD卡
     * dm_default_disk -> 0 表示优先不可移除的存储,其他值表示优先可移除的存储
     */
    private void selectDisk() {
        List<MountPointHelper.VolumeInfo> vols = StoragePathManager.getInstance().getStorages();
        // Availability comes from the mount points, while the disk is picked from
        // StoragePathManager volumes. If no non-removable volume matches a non-removable
        // preference, selectedDiskRoot is left as it was; a removable preference falls back to the
        // external storage root.
        if (MountPointHelper.getMountPoints().size() != 0) {
            diskAvailable = true;
            // The default "1" means that a missing preference takes the removable branch.
            if ("0".equals(prefs.getString("dm_default_disk", "1"))) {
                // Prefer a non-removable disk
                for (MountPointHelper.VolumeInfo vol : vols) {
                    if (!vol.removable) {
                        selectedDiskRoot = vol.path;
                        break;
                    }
                }
            } else {
                // Prefer a removable disk
                selectedDiskRoot = externalStorageRoot;
                // Example: volumes [internal non-removable, "/storage/sdcard1" removable] with
                // preference "1" give selectedDiskRoot "/storage/sdcard1" and basePath
                // "/storage/sdcard1/zapya". With no removable volume, the external storage root
                // stays.
                for (MountPointHelper.VolumeInfo vol : vols) {
                    if (vol.removable) {
                        selectedDiskRoot = vol.path;
                        break;
                    }
                }
            }
        } else {
            // No disk available at this time
            selectedDiskRoot = externalStorageRoot;
            // Resets the preference to the non-removable choice. Committing it can notify this
            // instance's own listener, which calls ensureDirectories again.
            prefsEditor.putString("dm_default_disk", "0");
            prefsEditor.commit();
            diskAvailable = false;
        }
        // Every directory getter appends to this value, which is why ensureDirectories calls
        // selectDisk before building any path.
        basePath = selectedDiskRoot + rootSuffix;
    }

    /**
     * 创建所需目录，并删除不再使用的目录
     */
    private void ensureDirectories() {
        selectDisk();
        // The results of mkdirs are ignored, so a directory that cannot be created is not reported
        // here.
        File dir = new File(basePath);
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        dir = new File(getCacheDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        dir = new File(getLogDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        dir = new File(getAppDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }

        dir = new File(getReportDataHiddenDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        dir = new File(getMusicDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        dir = new File(getVideoDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        dir = new File(getPhotoDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        dir = new File(getMiscDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        dir = new File(getAvatarDir());
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        // The reportdata, backup, doodle and folder directories are removed with their contents on
        // every pass, including each refresh and preference change. The update directory is
        // neither created nor removed.
        dir = new File(getReportDataDir());
        if (dir.exists()) {
            deleteRecursively(dir);
        }
        dir = new File(getBackupDir());
        if (dir.exists()) {
            deleteRecursively(dir);
        }
        dir = new File(getDoodleDir());
        if (dir.exists()) {
            deleteRecursively(dir);
        }
        dir = new File(getFolderDir());
        if (dir.exists()) {
            deleteRecursively(dir);
        }
    }

    /**
     * Works depth-first: files are deleted, and directories are emptied first and then deleted. A
     * null listFiles result skips the children, and a directory that still has entries stays,
     * because File.delete fails on it.
     */
    private void deleteRecursively(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                }
            }
            dir.delete();
        }
    }

    public String getAppDir() {
        return basePath + File.separator + APP_DIR_NAME;
    }

    public String getAvatarDir() {
        return basePath + File.separator + AVATAR_DIR_NAME;
    }

    public String getBackupDir() {
        return basePath + File.separator + BACKUP_DIR_NAME;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getCacheDir() {
        return basePath + File.separator + CACHE_DIR_NAME;
    }

    /**
     * Calling this creates the singleton if needed, so it can also trigger the first directory
     * setup.
     */
    public static String getCacheFile(String subCacheFile) {
        return StorageManager2.getInstance().getCacheDir() + File.separator + subCacheFile;
    }

    public String getDoodleDir() {
        return basePath + File.separator + DOODLE_DIR_NAME;
    }

    /**
     * Reads Environment on every call rather than the externalStorageRoot value captured at
     * construction.
     */
    public String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public String getFolderDir() {
        return basePath + File.separator + FOLDER_DIR_NAME;
    }

    public String getLogDir() {
        return basePath + File.separator + LOG_DIR_NAME;
    }

    public String getUpdateDir() {
        return basePath + File.separator + UPDATE_DIR_NAME;
    }

    public String getMiscDir() {
        return basePath + File.separator + MISC_DIR_NAME;
    }

    public String getMusicDir() {
        return basePath + File.separator + MUSIC_DIR_NAME;
    }

    public String getPhotoDir() {
        return basePath + File.separator + PHOTO_DIR_NAME;
    }

    public String getReportDataDir() {
        return basePath + File.separator + REPORT_DATA_DIR_NAME;
    }

    public String getReportDataHiddenDir() {
        return basePath + File.separator + REPORT_DATA_HIDDEN_DIR_NAME;
    }

    /**
     * Creates basePath if it is missing so StatFs gets an existing path; any exception from the
     * StatFs constructor yields null.
     */
    public StatFs getStatFs() {
        File rootDir = new File(basePath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        StatFs state = null;
        try {
            state = new StatFs(basePath);
        } catch (Exception e) {
        }
        return state;
    }

    public String getVideoDir() {
        return basePath + File.separator + VIDEO_DIR_NAME;
    }

    /**
     * True only when the last selectDisk found at least one mount point.
     */
    public boolean isDiskAvailable() {
        return diskAvailable;
    }

    public void refresh() {
        ensureDirectories();
    }

    /**
     * Only dm_default_disk matters; other keys, and a null key, do nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("dm_default_disk".equals(key)) {
            ensureDirectories();
        }
    }

    /**
     * Example: with basePath "/storage/emulated/0/zapya" and storage root "/storage/emulated/0",
     * indexOf returns 0, so the result depends on whether the state is MEDIA_MOUNTED. A basePath
     * on another volume returns true without checking the state.
     */
    public boolean isStorageWritable() {
        // Check if external storage is either not used or mounted
        return basePath.indexOf(Environment.getExternalStorageDirectory().toString()) != 0
                || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
