package com.brivanix.library.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Static helpers for the download code: network and storage checks, choosing a unique target file
 * name, paging ids into SQL IN lists, building an HTTP client, and small file utilities.
 * generateFileName drives the naming: resolveFileName picks a base name from the save path,
 * Content-Disposition header, request path or hint; the extension helpers weigh that name against
 * the MIME type; and makeUniqueFile appends a number until neither the file nor its TEMP_SUFFIX
 * twin exists. Failures raised here use DownloadException with codes 1, 2 and 3.
 */
@SuppressLint("NewApi")
public class DownloadUtils {
	public static final int CONNECT_MANAGER_TIMEOUT_MS = 60 * 1000;
	public static final int CONNECT_TIMEOUT_MS = 30 * 1000;
	public static final int SO_TIMEOUT_MS = 30 * 1000;

	public static final int MAX_RETRIES = 3;
	public static final int RETRY_DELAY_MS = 2 * 1000;

	public static final int BUFFER_SIZE = 128 * 1024;
	public static final int SMALL_BUFFER_SIZE = 4 * 1024;

	public static final long PROGRESS_INTERVAL_MS = 1500;

	public static final int STATUS_PENDING = 100;

	public static final int STATUS_RUNNING = 101;

	public static final int STATUS_PAUSED = 102;

	public static final int STATUS_COMPLETE = 103;

	public static final int STATUS_FAILED = 104;

	public static final int STATUS_CANCELED = 105;

	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;
	public static final int NETWORK_OTHER = 3;
	public static final int NETWORK_UNAVAILABLE = -1;
	public static final int NETWORK_NONE = -2;
	
	/**
	 * Its message stays null, so callers read errorCode and detail directly.
	 */
	public static class DownloadException extends Exception {
		public int errorCode;
		public String detail;
		
		public DownloadException(int errorCode, String detail) {
			this.errorCode = errorCode;
			this.detail = detail;
		}
	}
	
	/**
	 * makeUniqueFile treats a name as taken when either the file or the same path with this suffix
	 * appended exists.
	 */
	public static final String TEMP_SUFFIX = ".dm";
	
	/**
	 * Only a quoted name after "attachment;" matches, e.g. attachment; filename="a.zip" gives
	 * a.zip; unquoted or inline forms give no match.
	 */
	private static final Pattern FILENAME_PATTERN = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
	
	public static Random RANDOM = new Random(SystemClock.uptimeMillis());
	
	/**
	 * Returns the ConnectivityManager type of the active network, or null when the service is
	 * missing, nothing is connected or any exception occurs.
	 */
	public static Integer getActiveNetworkType(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				return null;
			}

			NetworkInfo activeInfo = manager.getActiveNetworkInfo();
			if (activeInfo == null) {
				return null;
			}

			return activeInfo.getType();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * An allowedNetworkType of 0 yields NETWORK_WIFI only on Wi-Fi and NETWORK_NONE otherwise,
	 * including when disconnected; any other value yields NETWORK_UNAVAILABLE when disconnected
	 * and NETWORK_MOBILE whenever some network is active, so allowed 2 on Wi-Fi gives
	 * NETWORK_MOBILE.
	 */
	public static int getNetworkState(int allowedNetworkType, Context context) {
		int state = DownloadUtils.NETWORK_NONE;
		Integer networkType = getActiveNetworkType(context);
		if (null == networkType) {
			// not connected
			if (allowedNetworkType != 0) {
				state = DownloadUtils.NETWORK_UNAVAILABLE;
			}
		} else {
			if (allowedNetworkType == 0) {
				if (networkType == ConnectivityManager.TYPE_WIFI) {
					state = DownloadUtils.NETWORK_WIFI;
				}
			} else {
				state = DownloadUtils.NETWORK_MOBILE;
			}
		}
		return state;
	}

	public static boolean isApk(String savePath) {
		return savePath != null && savePath.toLowerCase().endsWith(".apk");
	}
	
	/**
	 * Paths that do not begin with the external storage directory pass without any check; only
	 * paths beginning with it need the MEDIA_MOUNTED state.
	 */
	public static boolean isStorageAvailable(String path) {
		return 0 != path.indexOf(Environment.getExternalStorageDirectory().toString())
				|| Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableBytes(String path) {
		long availableBytes = 0;
		// Stats the directory holding the path, so "/sdcard/dl/a.apk" checks "/sdcard/dl"; a path
		// with no slash, or only one at index 0, returns 0.
		int p = path.lastIndexOf("/");
		if (p > 0) {
			String root = path.substring(0, p);			
			try {
				StatFs stat = new StatFs(root);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// Four blocks are held back: 1000 available blocks of 4096 bytes report 996 *
					// 4096 = 4079616 bytes; a StatFs failure leaves the result at 0.
					long reserved = 4;
					availableBytes = (stat.getAvailableBlocksLong() - reserved) * stat.getBlockSizeLong();
				} else {
					availableBytes = (stat.getAvailableBlocks() - 4L) * stat.getBlockSize();
				}
			} catch (Exception e) {
			}
		}
		return availableBytes;
	}

	private static String parseContentDisposition(String contentDisposition) {
		try {
			Matcher m = FILENAME_PATTERN.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse the header
		}
		return null;
	}
	
	public static String sanitizeFileName(String filename) {
		// Each backslash, slash, colon, question mark, asterisk, bar, angle bracket or double
		// quote becomes an underscore, so "a/b:c" turns into "a_b_c"; a null name throws
		// NullPointerException.
		return filename.replaceAll("[\\\\/:?*|<>\"]", "_");
	}

	/**
	 * Keeps the first source that gives a name: the last segment of savePath unless it ends in
	 * '/', the Content-Disposition name, the decoded request path, the decoded hint, then
	 * "downloadfile". For savePath "/sdcard/dl/" and header attachment; filename="x/a.zip" the
	 * first step is skipped and the header gives "a.zip".
	 */
	private static String resolveFileName(String hint, String savePath,
			String contentDisposition, String path) {		
		String filename = null;
		
	    if (savePath != null && !savePath.endsWith("/")) {
		    int index = savePath.lastIndexOf('/') + 1;
		    if (index > 0) {
		    	filename = savePath.substring(index);
		    } else {
		    	filename = savePath;
		    }						
	    }

	    if (filename == null && contentDisposition != null) {
	    	filename = parseContentDisposition(contentDisposition);
	    	if (filename != null) {
	    		int index = filename.lastIndexOf('/') + 1;
	    		if (index > 0) {
	    			filename = filename.substring(index);
	    		}	    		
	    	}
	    }
	    
		if (filename == null && path != null) {			
			path = Uri.decode(path);
			// A path with a query mark or a trailing '/' is skipped; a path with no slash is used
			// whole.
			if (path != null && !path.endsWith("/") && path.indexOf('?') < 0) {
				int index = path.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = path.substring(index);
				} else {
					filename = path;
				}
			}			
		}
		
		if (filename == null) {
			hint = Uri.decode(hint);
			if (hint != null && !hint.endsWith("/") && hint.indexOf('?') < 0) {
				int index = hint.lastIndexOf('/') + 1;
				// Unlike the path, a hint with no slash is not used and falls through to the
				// default name.
				if (index > 0) {
					filename = hint.substring(index);
				}
			}
		}			
		
		/*
		 * Finally, if filename is still empty, use a default name as the last resort.
		 */
		if (null == filename) {
			filename = "downloadfile";
		}
		
		// guard against some chars that break file system
		return sanitizeFileName(filename);
	}

	/**
	 * MimeTypeMap is consulted first and its answer gets a leading dot; otherwise text/html gives
	 * ".html", and only with fallback do other text types give ".txt" and everything else, null
	 * included, ".bin"; without fallback those cases return null.
	 */
	private static String extensionFromMime(String mimeType, boolean fallback) {
		String extension = null;
		if (mimeType != null) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			if (extension != null) {
				extension = "." + extension;
			}
		}
		
		if (extension == null) {
			if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
				if (mimeType.equalsIgnoreCase("text/html")) {
					extension = ".html";
				} else if (fallback) {
					extension = ".txt";
				}
			} else if (fallback) {
				extension = ".bin";
			}
		}
		return extension;
	}
	
	/**
	 * pos is the index of the last dot in filename. If that suffix maps to no MIME type or to a
	 * different one, the MIME type's own extension is tried without fallback; when that gives
	 * nothing, or mimeType is null, the filename's suffix with its dot is kept, so "a.xyz" with a
	 * type the map does not know keeps ".xyz".
	 */
	private static String extensionFromMimeOrName(String mimeType, String filename, int pos) {
		String extension = null;		
		if (mimeType != null) {
			// if the filename's extension maps to another mime type, prefer the mime type's extension
			String extensionMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					filename.substring(pos + 1));
			if (extensionMimeType == null || !extensionMimeType.equalsIgnoreCase(mimeType)) {
				extension = extensionFromMime(mimeType, false);
			}
		}
		
		if (extension == null) {
			// otherwise keep the extension from the filename
			extension = filename.substring(pos);
		}
		return extension;
	}

	private static String makeUniqueFile(Context context, String path, String filename, String extension) throws DownloadException {
		// Leaves room in a 255-character path for the suffixes: with a 40-character path and
		// ".apk" the limit is 255 - 40 - 3 - 4 - 1 - 5 = 202, and a longer name is cut to 201
		// characters.
		int unsuffixedMax = 255 - path.length() - TEMP_SUFFIX.length() - extension.length() - File.separator.length() - 5;
		if (filename.length() > unsuffixedMax && unsuffixedMax > 0) {
			filename = filename.substring(0, unsuffixedMax - 1);
		}
				
		// find unique name for temporary and final file
		String unSuffixName = path + File.separator + filename + extension;		
		File unSuffixFile =  new File(unSuffixName);		
		// The plain name wins when neither it nor its temp twin exists; otherwise "-" and a number
		// are appended.
		if (!unSuffixFile.exists() && !(new File(unSuffixName + TEMP_SUFFIX)).exists()) {
			return  path + File.separator + filename + extension;
		}		
		
		filename += "-";
		
		int sequence = 1;
		// j takes the nine values 1, 10, up to 100000000, with nine tries each, so at most 81
		// numbered names are checked before code 3 is thrown; while j is 1 every step is 1, so the
		// first tries are -1 through -9.
		for (int j = 1; j < 0x3B9AC9FF; j *= 10) {
			// j bounds the random step added to the sequence number and grows tenfold for each outer loop
			// k is the number of filenames we'll attempt for each value of j
			int k = 9;
			for (int i = 0; i < k; i ++) {
				String suffixedFilename = path + File.separator + filename + sequence + extension;					
				if (!new File(suffixedFilename).exists() && !(new File(suffixedFilename + TEMP_SUFFIX)).exists()) {
					return path + File.separator + filename + sequence + extension;
				} else {
					sequence += (RANDOM.nextInt(j) + 1);
				}
			}
		}
		throw new DownloadException(3, "failed to generate an unused filename on internal download storage");
	}

	public static String generateFileName(Context context, String hint, String savePath, String contentDisposition,
			String path, String mimeType) throws DownloadException {
		String filename = resolveFileName(hint, savePath, contentDisposition, path);
		String extension = null;

		// With a dot the name is split there and its suffix is weighed against the MIME type;
		// without one the extension comes from the MIME type alone, falling back to ".txt" or
		// ".bin".
		int pos = filename.lastIndexOf(".");
		if (pos < 0) {
			extension = extensionFromMime(mimeType, true);
		} else {
			extension = extensionFromMimeOrName(mimeType, filename, pos);
			filename = filename.substring(0, pos);
		}
		
		// The target directory is whatever precedes the last '/' of savePath, so
		// "/sdcard/dl/a.apk" and "/sdcard/dl/" both give "/sdcard/dl"; a null savePath leaves it
		// empty and the result starts with the separator.
		if (savePath != null) {
			pos = savePath.lastIndexOf('/');
			if (pos >= 0) {
				savePath = savePath.substring(0, pos);
			}		
		} else {
			savePath = "";
		}
		
		return makeUniqueFile(context, savePath, filename, extension);
	}
	
    /**
     * Checks that the storage holding the path is mounted and has at least the given number of free bytes.
     * @throws DownloadException
     */
    public static void checkStorage(long bytes, String path) throws DownloadException {
        if (!isStorageAvailable(path)) {
            throw new DownloadException(1, "sd unmounted");
        }

        // getAvailableBytes returns 0 when the stat fails, so any positive request then fails with
        // code 2.
        long actualBytes = getAvailableBytes(path);
        if (actualBytes < bytes) {
            throw new DownloadException(2, "no space");
        }
    }

	/**
	 * Joins ids into comma-separated lists of at most pageSize entries, quoting strings and
	 * doubling their single quotes: ids 1, 2, 3 and o'k with pageSize 3 give "1, 2, 3" and
	 * "'o''k'". An empty collection returns null rather than an empty array.
	 */
	public static String[] toSqlInClauses(Collection<?> ids, int pageSize) {
		String[] sqlClauses = null;
		StringBuilder where = null;
		if (!ids.isEmpty()) {
			List<String> inClauses = new ArrayList<String>();
			int index = 0;
			Iterator<?> itr = ids.iterator();

			while (itr.hasNext()) {
				if (where == null) {
					where = new StringBuilder();
				}

				Object idValue = itr.next();
				if (idValue instanceof String) {
					// escape quotes so the value stays a single SQL literal
					where.append("'").append(((String) idValue).replace("'", "''")).append("'");
				} else {
					where.append(idValue);
				}
				index++;

				// A full page is stored and a new builder started, so no trailing separator is
				// left; a pageSize of 1 or less puts every id in its own clause.
				if (index >= pageSize) {
					inClauses.add(where.toString());
					where = null;
					index = 0;
				} else {
					if (itr.hasNext()) {
						where.append(", ");
					} else {
						inClauses.add(where.toString());						
					}
				}
			}
			sqlClauses = inClauses.toArray(new String[inClauses.size()]);
		}
		return sqlClauses;

	}

	public static DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		// Waits up to 60 seconds for a pooled connection, 30 to connect and 30 for socket reads.
		ConnManagerParams.setTimeout(params, CONNECT_MANAGER_TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT_MS);
		return new DefaultHttpClient(params);
	}
	
	/**
	 * Deletes children before the directory itself and stops at the first failed deletion,
	 * returning false and leaving the remaining entries; a null listFiles result counts as empty.
	 */
	public static boolean deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files != null ? files : new File[0]) {
				boolean graceful = deleteRecursive(f);
				if (!graceful) {
					return graceful;
				}
			}
		}
		return file.delete();
	}

	public static String uniquePathForNewFile(String filePath) {
		File gameFile = new File(filePath);
		if (gameFile.exists()) {
			int extPos = filePath.lastIndexOf(".");
			String fileExtension = "";
			// A dot counts as an extension only after the last '/', so "/d/a.apk" with
			// "/d/a-1.apk" present becomes "/d/a-2.apk", while "/v1.0/file" becomes
			// "/v1.0/file-1".
			if (extPos > 0 && extPos > filePath.lastIndexOf('/')) {
				fileExtension = filePath.substring(extPos);
				filePath = filePath.substring(0, extPos);

			}
			String actualFilePath;
			int i = 1;
	        do {
	        	actualFilePath =  filePath + "-" + i + fileExtension;
	            gameFile = new File(actualFilePath);
	            i++;
	        } while (gameFile.exists());
	        return actualFilePath;
	    }
	    return filePath;
	}
	
	public static String uniqueFileName(String filePath, String fileExtension) {
		String actualFilePath = filePath + fileExtension;
		// first one must check
		File file = new File(actualFilePath);
		// Only an existing regular file counts as taken, so a directory at the same path is
		// returned as if free.
		if (!file.exists() || !file.isFile()) {
			return actualFilePath;
		}
		
		int i = 1;
		do {
			actualFilePath = filePath + "-" + i + fileExtension;
			File outputFile = new File(actualFilePath);
			if (!outputFile.exists() || !outputFile.isFile()) {
				break;
			}
			i++;
		} while (true);
		return actualFilePath;
	}
	
	public static String guessFileExtension(String filePath) {
		String path = Uri.decode(filePath);
		if (path != null && !path.endsWith("/") && path.indexOf('?') < 0) {
			int index = path.lastIndexOf('/') + 1;
			if (index > 0) {
				String name = path.substring(index);
				index = name.lastIndexOf(".");
				if (index > 0) {
					return name.substring(index);
				}
			}
		}

		return null;
	}

	public static String guessExtension(String mimetype) {
		String extension = null;
		if (mimetype != null) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
			if (extension != null) {
				extension ="." + extension;
			}
		}
		// Without a map entry, matching is by substring on the lowercased type: anything
		// containing "text/" gives ".html" or ".txt", anything containing "video/" gives ".flv" or
		// ".mp4", and other types stay null.
		if (extension == null && mimetype != null) {
			mimetype = mimetype.toLowerCase();
			if (mimetype.contains("text/")) {
				if (mimetype.contains("html")) {
					extension = ".html";
				} else {
					extension = ".txt";
				}
			} else if (mimetype.contains("video/")) {
				if (mimetype.contains("flv")) {
					extension = ".flv";
				} else {
					extension = ".mp4";
				}
			}
		}
		return extension;
	}
}
