/*
 * Finds extra storage mount points by matching the vfat and exfat entries from the mount command
 * against the mount paths listed in an fstab file. It keeps those that exist and are readable and
 * writable, except the primary external storage directory. getStats reports a path's capacity
 * through StatFs. StorageVolumeLister reads the platform volume list by reflection into VolumeInfo
 * records. Failures while reading a source are swallowed, so that source contributes an empty
 * list.
 */
package com.brivanix.library.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.brivanix.library.common.a.GlobalState;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MountPointHelper {

    private static final String TAG = "DmMountPointHelper";

    /**
     * A path counts only if it appears in both lists. The HashSet drops duplicates when a path
     * matches more than once.
     */
    public static Set<String> getMountPoints() {
        String externalStorage = Environment.getExternalStorageDirectory().getPath();
        List<String> pappies = getVfatMountPoints();
        List<String> sappies = getFstabMountPoints();
        Set<String> sablePoints = new HashSet<String>();
        for (String pappy : pappies) {
            for (String sappy : sappies) {
                if (pappy.equals(sappy)) {
                    File mountPoint = new File(pappy);
                    if (mountPoint.exists() && mountPoint.canRead() && mountPoint.canWrite()) {
                        // The primary external storage path is left out even when both sources
                        // list it.
                        if (!pappy.equals(externalStorage))
                            sablePoints.add(pappy);
                    }
                }
            }
        }

        // Each result is logged at error level, so it also lands in DebugLog's in-memory buffer.
        Iterator<String> iterator = sablePoints.iterator();
        while (iterator.hasNext()) {
            DebugLog.error(TAG, "mount point:" + iterator.next());
        }

        return sablePoints;
    }

    /**
     * getAvailableBlocks returns an int, but multiplying it by the long block size is done in long
     * arithmetic. So 1,000,000 blocks of 4096 bytes gives 4,096,000,000 without overflow.
     */
    public static StorageStats getStats(String root) {
        StatFs st = new StatFs(root);
        StorageStats stats = new StorageStats();
        long blocks = st.getBlockCount();
        long size = st.getBlockSize();
        stats.availableBytes = st.getAvailableBlocks() * size;
        stats.totalBytes = blocks * size;
        return stats;
    }

    private static List<String> getVfatMountPoints() {
        List<String> pappies = new ArrayList<String>();
        InputStream is = null;
        String inputResult = "";
        try {
            // stderr is merged into stdout, and all output is read before waitFor. This keeps the
            // process from stalling on a full pipe.
            Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                inputResult = inputResult + new String(buffer, 0, count);
            }
            process.waitFor();
        } catch (Exception e) {
            DebugLog.debug(TAG, e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        // The second whitespace-separated field of each matching line is taken as the mount path.
        // For "dev /mnt/ext vfat rw" that is /mnt/ext. If the command fails, inputResult keeps
        // whatever was read, possibly nothing, and no line matches.
        String[] lines = inputResult.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("vfat") || lines[i].contains("exfat")) {
                String[] dir = lines[i].split("\\s");
                if (dir.length > 1 && dir[1] != null) {
                    pappies.add(dir[1]);
                }
            }
        }
        return pappies;
    }

    private static List<String> getFstabMountPoints() {
        List<String> sappies = new ArrayList<String>();
        // Prefers internal_sd.fstab and falls back to vold.fstab. If neither exists, the list
        // stays empty.
        File hal_ext_sd_file = new File("/system/etc/internal_sd.fstab");
        if (!hal_ext_sd_file.exists())
            hal_ext_sd_file = new File("/system/etc/vold.fstab");

        StringBuilder fstab = new StringBuilder();
        if (hal_ext_sd_file.exists()) {
            FileInputStream fin = null;
            DataInputStream in = null;
            BufferedReader br = null;
            try {
                fin = new FileInputStream(hal_ext_sd_file.toString());
                in = new DataInputStream(fin);
                br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    fstab.append(strLine + "\n");
                }
            } catch (Exception e) {
                DebugLog.debug(TAG, e.getMessage());
            } finally {
                // Closing the DataInputStream also closes the FileInputStream it wraps.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
            if (fstab.toString() != null) {
                String[] lines = fstab.toString().split("\n");
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i] == null)
                        continue;
                    String line = lines[i].trim();
                    // Lines starting with # are skipped. In a dev_mount line, the third field is
                    // the mount path, and anything from a colon onward is cut, so a field like
                    // /mnt/ext:x becomes /mnt/ext.
                    if (!line.startsWith("#") && line.contains("dev_mount")) {
                        String[] dir = line.split("\\s");
                        if (dir.length > 2 && dir[2] != null) {
                            String spite = dir[2];
                            int index = spite.indexOf(':');
                            if (index != -1) {
                                spite = spite.substring(0, index);
                            }
                            sappies.add(spite);
                        }
                    }
                }
            }
        }
        return sappies;
    }

    /**
     * Lists storage volumes through the {@link StorageManager}'s
     * getVolumeList method, looked up by reflection.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class StorageVolumeLister {

        /**
         * Both stay null below GINGERBREAD or when the lookup fails. listVolumes then returns an
         * empty list.
         */
        private StorageManager storageManager = null;
        private Method getVolumeListMethod = null;

        public StorageVolumeLister() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                storageManager = (StorageManager) GlobalState.getContext().getSystemService(
                        Context.STORAGE_SERVICE);
                try {
                    getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        /**
         * getDeclaredMethod looks only at methods declared by the volume object's own runtime
         * class. Any failure, whether a missing method, a cast or an invocation error, gives null
         * so the caller skips that volume.
         */
        private VolumeInfo toVolumeInfo(Object storageVolumeObj) {
            VolumeInfo volumeInfo = null;
            try {
                volumeInfo = new VolumeInfo();
                volumeInfo.path = (String) storageVolumeObj.getClass().getDeclaredMethod("getPath")
                        .invoke(storageVolumeObj);
                volumeInfo.removable = (Boolean) storageVolumeObj.getClass()
                        .getDeclaredMethod("isRemovable").invoke(storageVolumeObj);
            } catch (Exception ignored1) {
                volumeInfo = null;
            }

            return volumeInfo;
        }

        /**
         * Returns an empty list when the reflected method is absent or its call throws. A volume
         * whose path or removable flag can't be read is left out, and the rest are kept.
         */
        public List<VolumeInfo> listVolumes() {
            List<VolumeInfo> volumeInfos = new ArrayList<VolumeInfo>();
            if (getVolumeListMethod != null) {
                try {
                    Object[] stvols = (Object[]) getVolumeListMethod.invoke(storageManager);
                    if (stvols != null) {
                        for (Object stvol : stvols) {
                            VolumeInfo volumeInfo = toVolumeInfo(stvol);
                            if (volumeInfo == null)
                                continue;
                            volumeInfos.add(volumeInfo);
                        }
                    }
                } catch (Exception ignored2) {
                }
            }
            return volumeInfos;
        }
    }

    /**
     * Plain holder filled by StorageVolumeLister.toVolumeInfo from the reflected getPath and
     * isRemovable.
     */
    public static class VolumeInfo {
        public boolean removable;

        public String path;
    }

    /**
     * Sizes in bytes, filled by getStats from StatFs block counts times the block size.
     */
    public static class StorageStats {
        public long totalBytes;

        public long availableBytes;
    }

}
