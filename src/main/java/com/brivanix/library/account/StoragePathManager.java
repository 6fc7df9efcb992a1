/*
 * Builds a list of storage volumes once, on the first getInstance, and sorts it by the removable
 * flag. Volumes from the lister are kept only when they exist and are readable and writable. Mount
 * points not yet listed are added as removable, and the primary external storage directory is
 * added if it is still absent. Lookups match paths by exact string equality, and getWritablePath
 * falls back from a known path to a removable volume with "sd" in its path, then to primary
 * external storage.
 */
package com.brivanix.library.account;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import com.brivanix.library.common.util.MountPointHelper;
import com.brivanix.library.common.util.MountPointHelper.StorageVolumeLister;
import com.brivanix.library.common.util.MountPointHelper.VolumeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 所有手机内存和外部扩展存储<br/>
 * 主要用于获取路径
 */
public class StoragePathManager {

	private List<VolumeInfo> storages;

	static StoragePathManager instance;

	@TargetApi(9)
	private StoragePathManager() {

		// Volumes that are missing, unreadable or unwritable are dropped here.
		List<VolumeInfo> listVolumes = new StorageVolumeLister().listVolumes();
		storages = new ArrayList<VolumeInfo>();

		for (VolumeInfo v : listVolumes) {
			File dir = new File(v.path);
			if (dir.exists() && dir.canRead() && dir.canWrite()) {
				storages.add(v);
			}
		}
		Set<String> mountPoints = MountPointHelper.getMountPoints();
		Iterator<String> itr = mountPoints.iterator();
		while (itr.hasNext()) {
			String path = itr.next();
			// Extra mount points skip the access check and are always marked removable.
			VolumeInfo v = findStorage(path);
			if (v == null) {
				VolumeInfo volume = new VolumeInfo();
				volume.path = path;
				volume.removable = true;
				storages.add(volume);

			}

		}
		String extraPath = Environment.getExternalStorageDirectory().getPath();
		VolumeInfo v = findStorage(extraPath);
		if (v == null) {
			VolumeInfo volume = new VolumeInfo();
			volume.path = extraPath;
			// When extra mount points exist, the primary directory is taken as fixed. Otherwise it
			// is marked removable, or on API 9 and up it takes the platform's answer.
			if (mountPoints.size() > 0) {
				volume.removable = false;
			} else {
				volume.removable = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
					volume.removable = Environment.isExternalStorageRemovable();
			}
			storages.add(volume);
		}

		Collections.sort(storages, new StorageComparator());
	}

	public synchronized static StoragePathManager getInstance() {
		if (instance == null)
			instance = new StoragePathManager();
		return instance;
	}

	/**
	 * Matching is exact, so "/mnt/sdcard/" does not find "/mnt/sdcard". A null path throws.
	 */
	public VolumeInfo findStorage(String path) {

		for (VolumeInfo v : storages) {
			if (path.equals(v.path)) {
				return v;
			}
		}
		return null;
	}

	public boolean isSdCardPath(String path) {
		// Covers every case mix of "sd": "/storage/sdcard1" is true, and "/storage/emulated/0" is
		// false.
		if (path.contains("sd") || path.contains("Sd") || path.contains("SD")
				|| path.contains("sD")) {
			return true;
		}
		return false;
	}

	/**
	 * A known path is returned as given. Otherwise, below KitKat, it returns the first removable
	 * volume in sorted order whose path contains "sd". In all remaining cases it returns the
	 * primary external storage path.
	 */
	public String getWritablePath(String defaultpath) {
		VolumeInfo v = findStorage(defaultpath);
		if (v != null) {
			return defaultpath;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Iterator<VolumeInfo> it = storages.iterator();
			while (it.hasNext()) {
				VolumeInfo volume = it.next();
				if ((volume.removable) && isSdCardPath(volume.path)) {
					return volume.path;
				}
			}
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * A path not in the list counts as not removable.
	 */
	public boolean isRemovable(String defaultpath) {
		VolumeInfo v = findStorage(defaultpath);
		if (v != null)
			return v.removable;
		return false;
	}

	public boolean isRemovableSdCard(String defaultpath) {
		if (isRemovable(defaultpath) && isSdCardPath(defaultpath))
			return true;
		else
			return false;
	}

	private class StorageComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareStorages((VolumeInfo) arg0, (VolumeInfo) arg1);
		}

		/**
		 * A removable first argument compares greater, a removable second argument alone compares
		 * less, and two fixed volumes compare equal.
		 */
		public int compareStorages(VolumeInfo arg0, VolumeInfo arg1) {
			if (arg0.removable) {
				return 1;
			}
			if (arg1.removable) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Returns the shared list itself, so changes made by a caller alter what every lookup sees.
	 */
	public List<VolumeInfo> getStorages() {
		return storages;
	}

}
