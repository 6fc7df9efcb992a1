/*
 * Static helpers for formatting times, dates and counts, deleting file trees, building view
 * intents by category type, loading thumbnails and album art, reading storage stats, querying the
 * download records provider, converting full-width text, and keeping a registry of video sites.
 * Only the site helpers share state, in two lists. One holds built-in sites, made lazily from
 * VideoSources. The other holds configured sites, which callers fill through getSites or addSite.
 * Lookups use the configured sites and fall back to the built-ins while none are set.
 */
package com.brivanix.zapya.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.FileUtils;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.object.MediaInfo;
import com.rallero.video.crack.base.SiteEntry;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.DevReply;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class MediaUtils {
    /**
     * Base content URI for album art; loadAlbumArt appends the album id to it.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Bound in pixels, for both width and height, of the thumbnails built in loadThumbnail.
     */
    private static final int THUMB_SIZE = 150;
    
	public static RelativeLayout overlayLayout;

	/**
	 * Splits milliseconds into whole hours (min), minutes (sec) and seconds (ms), each padded to
	 * two digits; the hour part and its colon appear only when nonzero. Example: 3725000 gives 1
	 * hour, 2 minutes and 5 seconds, so "01:02:05", while 65000 gives "01:05".
	 */
	public static String formatDuration(long duration) {
		long min = duration / (1000 * 60 * 60);
		long sec = (duration - min * 1000 * 60 * 60) / (1000 * 60);
		long ms = (duration - min * 1000 * 60 * 60 - sec * 60 * 1000) / 1000;

		return (min > 0 ? ((min < 10 ? "0" + min : min + "") + ":") : "")
				+ (sec < 10 ? "0" + sec : sec + "") + ":" + (ms < 10 ? "0" + ms : ms + "");
	}

	/**
	 * Same computation and output as formatDuration.
	 */
	public static String formatDurationHms(long duration) {
		long min = duration / (1000 * 60 * 60);
		long sec = (duration - min * 1000 * 60 * 60) / (1000 * 60);
		long ms = (duration - min * 1000 * 60 * 60 - sec * 60 * 1000) / 1000;

		return
				(min > 0 ? ((min < 10 ? "0" + min : min + "") + ":") : "")
						+ (sec < 10 ? "0" + sec : sec + "") + ":" + (ms < 10 ? "0" + ms : ms + "");
	}

	/**
	 * Splits into minutes and seconds only, with no hour part, so minutes can exceed 59: 3725000
	 * gives 62 minutes 5 seconds, printed as 62'05".
	 */
	public static String formatMinutesSeconds(long duration) {
		long min = duration / (1000 * 60);
		long sec = (duration - min * 1000 * 60) / 1000;

		return (min < 10 ? "0" + min : min + "")
				+ "'" + (sec < 10 ? "0" + sec : sec + "") + "\"";
	}

	/**
	 * The pattern comes from the date_format string resource, and a new formatter is made on each
	 * call.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Resources resources, long dateTaken) {
		Date d = new Date(dateTaken);
		SimpleDateFormat s = new SimpleDateFormat(resources.getString(R.string.date_format));
		return s.format(d);
	}

	public static boolean isDirType(String type) {
		return "dir".equals(type);
	}

	/**
	 * Empties the directory tree first, since File.delete fails on a non-empty directory, then
	 * deletes the path itself. A plain file is deleted directly, as clearDirectory returns at once
	 * for files. Any exception yields false.
	 */
	public static boolean deleteRecursive(String filename) {
		boolean result = false;
		try {
			clearDirectory(filename);
			File file = new File(filename.toString());
			result = (file.delete());
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static void clearDirectory(String filePath) {
		File dirFile = new File(filePath);
		// Nothing to clear for a missing path or a plain file.
		if (dirFile.exists() == false || dirFile.isFile() == true || dirFile.isDirectory() == false) {
			return;
		}

		String tempPath;
		String[] childFile = dirFile.list();
		// Each child name is joined to the path, with a separator added only when the path lacks a
		// trailing one.
		for (int i = 0; i < childFile.length; i++) {
			if (filePath.endsWith(File.separator)) {
				tempPath = filePath + childFile[i];
			} else {
				tempPath = filePath + File.separator + childFile[i];
			}
			File tFile = new File(tempPath);
			if (tFile.isFile()) {
				tFile.delete();
			}

			// Subdirectories are emptied recursively and then removed.
			if (tFile.isDirectory()) {
				clearDirectory(tempPath);
				deleteRecursive(tempPath);
			}
		}
	}

	/**
	 * Builds an ACTION_VIEW intent that starts a new task, with a MIME type chosen by the item's
	 * category type. For types 1, 2, 3, 5, 6 and 7 the data is set only when the item is not
	 * checked, so a checked item gets an intent with no data. Type 4 always gets the package
	 * archive type. Any other type uses the MimeTypes lookup and leaves the data unset when that
	 * lookup returns an empty string.
	 */
	public static Intent createOpenIntent(FileItem file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		switch (file.getCategoryType()) {
			case 1:
				if (!file.isChecked())
					intent.setDataAndType(Uri.fromFile(new File(file.getPath())),
							"image/*");
				break;
			case 2:
				if (!file.isChecked())
					intent.setDataAndType(Uri.fromFile(new File(file.getPath())),
							"audio/*");
				break;
			case 3:
			case 5:
			case 6:
			case 7:
				if (!file.isChecked())
					intent.setDataAndType(Uri.fromFile(new File(file.getPath())),
							"video/*");
				break;
			case 4:
				intent.setDataAndType(Uri.fromFile(new File(file.getPath())),
						"application/vnd.android.package-archive");
				break;
			default:
				String mimetype = MimeTypes.getMimeType(file.getPath());
				if (mimetype.length() > 0)
					intent.setDataAndType(Uri.fromFile(new File(file.getPath())),
							mimetype);
		}
		return intent;
	}

	/**
	 * Picks a pattern by where the timestamp falls against local midnights. A time today gets a
	 * pattern chosen by hour of day; yesterday and tomorrow each get their own pattern; any other
	 * time gets date_format.
	 */
	public static CharSequence formatRelativeDate(Resources resources, long dateTaken) {
		Calendar calendar = Calendar.getInstance();

		// today
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long today = calendar.getTimeInMillis();

		// tomorrow
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		long tomorrow = calendar.getTimeInMillis();

		// another day after tomorrow
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		long andayAftTomorrow = calendar.getTimeInMillis();

		// yesterday
		calendar.add(Calendar.DAY_OF_YEAR, -3);
		// The calendar stands at the day after tomorrow here, so stepping back three days lands on
		// yesterday's midnight.
		long yesterday = calendar.getTimeInMillis();

		Date d = new Date(dateTaken);
		String formatStr;
		if (dateTaken >= today && dateTaken < tomorrow) {
			// Whole hours since midnight pick the pattern: 14:30 gives diff 14, which falls in
			// [13,18) and uses time_pm_1.
			long diff = (dateTaken - today) / (1000 * 60 * 60);
			// [0,6)
			if (diff < 6) {
				formatStr = resources.getString(R.string.time_am_1);
			}
			// [6,9)
			else if (diff < 9) {
				formatStr = resources.getString(R.string.time_am_2);
			}
			// [9,11)
			else if (diff < 11) {
				formatStr = resources.getString(R.string.time_am_3);
			}
			// [11,13)
			else if (diff < 13) {
				formatStr = resources.getString(R.string.time_am_4);
			}
			// [13,18)
			else if (diff < 18) {
				formatStr = resources.getString(R.string.time_pm_1);
			}
			// [18,24)
			else {
				formatStr = resources.getString(R.string.time_pm_2);
			}
			SimpleDateFormat s = new SimpleDateFormat(formatStr);
			return s.format(d);
		} else if (dateTaken >= yesterday && dateTaken < today) {
			// yesterday
			SimpleDateFormat s = new SimpleDateFormat(resources.getString(R.string.data_yesterday));
			return s.format(d);
		} else if (dateTaken >= tomorrow && dateTaken < andayAftTomorrow) {
			// tomorrow
			SimpleDateFormat s = new SimpleDateFormat(resources.getString(R.string.data_tomorrow));
			return s.format(d);
		}
		// other date
		SimpleDateFormat s = new SimpleDateFormat(resources.getString(R.string.date_format));
		return s.format(d);
	}

	/**
	 * Returns a thumbnail drawable, or null when none can be made. The category string is checked
	 * first, with FileUtils type codes as the fallback. An app, or type 12, gets ThumbnailLoader's
	 * APK icon. Audio uses album art when albumId is nonzero. An image, or type 3, is decoded from
	 * the file. A video, or type 2, uses getVideoThumbnail. Type 1 looks up the album id from the
	 * path. Bitmaps are bounded by THUMB_SIZE.
	 */
	public static Drawable loadThumbnail(Context context, String category, String filePath, long albumId) {
		Drawable defaultThumbnail = null;
		ThumbnailLoader thumbnailLoader = ThumbnailLoader.getInstance(context);
		int type = FileUtils.getFileType(filePath);
		if (category.equals("app") || type == 12) {
			defaultThumbnail = thumbnailLoader.getApkIcon(filePath);
		} else if (category.equals("audio")) {
			if (albumId != 0) {
				Bitmap b = MediaUtils.loadAlbumArt(context, albumId);
				if (b != null) {
					Bitmap thumb = ThumbnailLoader.fitBitmap(b, THUMB_SIZE, THUMB_SIZE);
					// fitBitmap may hand back the same bitmap, so the source is recycled only when
					// a new one was made; this keeps the returned bitmap usable.
					if (thumb != b) {
						b.recycle();
						b = thumb;
					}
					defaultThumbnail = new BitmapDrawable(b);
				}
			}
		} else if (category.equals("image") || type == 3) {
			Bitmap bitmap = ThumbnailLoader.decodeFileThumbnail(filePath, THUMB_SIZE, THUMB_SIZE);
			if (bitmap != null) {
				defaultThumbnail = new BitmapDrawable(bitmap);
			}
		} else if (category.equals("video") || type == 2) {
			Bitmap bitmap = ThumbnailLoader.getVideoThumbnail(filePath, THUMB_SIZE, THUMB_SIZE);
			if (bitmap != null) {
				defaultThumbnail = new BitmapDrawable(bitmap);
			}
		} else if (type == 12) {
			defaultThumbnail = thumbnailLoader.getApkIcon(filePath);
		} else if (type == 1) {
			// getAudioAlbumId signals no album with -1.
			long aid = thumbnailLoader.getAudioAlbumId(filePath);
			if (aid != -1) {
				Bitmap b = MediaUtils.loadAlbumArt(context, aid);
				if (b != null) {
					Bitmap thumb = ThumbnailLoader.fitBitmap(b, THUMB_SIZE, THUMB_SIZE);
					if (thumb != b) {
						b.recycle();
						b = thumb;
					}
					defaultThumbnail = new BitmapDrawable(b);
				}
			}
		}

		return defaultThumbnail;
	}

	/**
	 * Decodes album art from the media provider in two passes. The first reads only the bounds;
	 * the second decodes with a sample size computed for an 80dp square target. At density 2.0 the
	 * side is 160 pixels and the pixel cap passed is 25600. Returns null for a negative id, a
	 * stream that can't be read or any exception, and closes the descriptor in every case.
	 */
	private static Bitmap loadAlbumArt(Context context, long albumId) {
		Bitmap b = null;
		int THUMB_AUDIO_ART_SIZE = (int) (80 * context.getResources().getDisplayMetrics().density);
		if (albumId < 0) {
			return b;
		}
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
		if (uri == null) {
			return b;
		}
		ParcelFileDescriptor pfd = null;
		try {
			pfd = context.getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fd = pfd.getFileDescriptor();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, no bitmap is allocated; an outWidth or outHeight of -1
			// means the stream couldn't be read as an image.
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				return b;
			}
			options.inSampleSize = ThumbnailLoader.computeSampleSize(options, THUMB_AUDIO_ART_SIZE, THUMB_AUDIO_ART_SIZE*THUMB_AUDIO_ART_SIZE);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			b = BitmapFactory.decodeFileDescriptor(fd, null, options);
		} catch (Exception e) {
		} finally {
			try {
				if (pfd != null)
					pfd.close();
			} catch (IOException ex) {
			}
		}
		return b;
	}

	/**
	 * Returns {block size, total blocks, available blocks} from the storage StatFs, each left at
	 * -1 when there is no StatFs; free bytes are Stats[0] * Stats[2].
	 */
	public static long[] getStorageStats() {
		long[] Stats = { -1l, -1l, -1l };
		StatFs statFs = StorageManager2.getInstance().getStatFs();
		if (statFs != null) {
			Stats[0] = statFs.getBlockSize();
			Stats[1] = statFs.getBlockCount();
			Stats[2] = statFs.getAvailableBlocks();
		}
		return Stats;
	}

	public static boolean checkNetworkError(Context context) {
		if(!NetworkUtil.isNetworkAvailable()){
			ToastUtil.show(R.string.common_network_error);
			return true;
		}
		return false;
	}
	public static boolean checkLoginError(Context context) {
		if (GlobalState.isReady()) {
			ToastUtil.show(R.string.please_login_first);
			return true;
		}
		return false;
	}
	/**
	 * The || short-circuits, so when checkLoginError returns true the network check is not run and
	 * at most one toast appears.
	 */
	public static boolean checkNetworkAndLogin(Context context) {
		return checkLoginError(context) || checkNetworkError(context);
	}

	/**
	 * Looks for an existing download of itemName in two places. First it scans the video directory
	 * for a nonempty file whose name, before its last dot, contains itemName with \ / : ? * | < >
	 * and " each replaced by _. For example "a:b" becomes "a_b", which matches "xa_b.mp4"; .htm
	 * and .dm files are ignored. Then it queries the download records for a row whose title equals
	 * itemName unchanged and whose status is not 0.
	 */
	public static boolean hasDuplicateFile(Context context, String itemName) {
		File rootFile = new File(StorageManager2.getInstance().getVideoDir());
		File[] subFiles = rootFile.listFiles();
		if (subFiles != null && subFiles.length != 0) {
			String regEx = "[\\\\/:?*|<>\"]";
			String safeName = itemName.replaceAll(regEx, "_");
			for (int i = 0; i < subFiles.length; i++) {
				File file = subFiles[i];
				if (file.length() > 0) {
					String localPath = file.getName();
					int index = localPath.lastIndexOf(".");
					// index > 0 skips names with no dot and names whose only dot is the leading
					// one.
					if (index > 0) {
						String localExt = localPath.substring(index + 1);
						if (localExt.equals("htm") || localExt.equals("dm")) {
							continue;
						} else {
							localPath = localPath.substring(0, index);
							if (localPath.contains(safeName))
								return true;
						}
					}
				}
			}
		}

		// then the transfer records
		Cursor c = context.getContentResolver().query(DownloadDatabaseHelper.CONTENT_URI,
				new String[] { "_id" },
				"title=? AND status!=?",
				new String[] { itemName, String.valueOf(0) }, null);
		boolean has = false;
		try {
			int cnt = 0;
			if (c != null) {
				cnt = c.getCount();
			}
			// A matching row with a nonnegative _id counts as a record.
			if (cnt > 0) {
				c.moveToFirst();
				long id = c.getLong(0);
				if (id >= 0) {
					has = true;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return has;
	}

	/**
	 * True when any download record has status 9; a null cursor or an error gives false.
	 */
	public static boolean hasPendingDownloads(Context context) {
		Cursor c = context.getContentResolver().query(DownloadDatabaseHelper.CONTENT_URI,
				new String[] { "_id" }, "status==?",
				new String[] { String.valueOf(9) }, null);
		try {
			int cnt = 0;
			if (c != null) {
				cnt = c.getCount();
			}
			if (cnt > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return false;
	}

	/**
	 * Trims and removes ASCII spaces first. It then maps the ideographic space U+3000 to a space,
	 * and shifts the full-width forms U+FF01 to U+FF5E down by 0xFEE0 to ASCII 33 to 126. Example:
	 * U+FF21 is 65313, and 65313 - 65248 = 65 gives 'A'. Because spaces were removed first, any
	 * space in the result comes from U+3000.
	 */
	public static String toHalfWidth(String str) {
		String removedSpace = str.trim().replaceAll(" ", "");
		char[] c = removedSpace.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * The reverse of toHalfWidth: a space becomes the ideographic space U+3000 and ASCII 33 to 126
	 * shift up by 0xFEE0 to the full-width forms.
	 */
	public static String toFullWidth(String str) {
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * The built-in video sites, made once from VideoSources in its order.
	 */
	private static List<MediaInfo> defaultSites;

	/**
	 * The sites of the online configuration; empty while none has been read.
	 */
	private static final List<MediaInfo> sites = new ArrayList<MediaInfo>();

	/**
	 * Built on the first call and shared after that; synchronized so that two concurrent first
	 * calls can't build two lists. Each MediaInfo starts from an empty JSON object and is then
	 * filled from the SiteEntry fields.
	 */
	public static synchronized List<MediaInfo> getDefaultSites() {
		if (defaultSites == null) {
			defaultSites = new ArrayList<MediaInfo>();
			for (SiteEntry se : VideoSources.getVideoSourceList()) {
				MediaInfo info = new MediaInfo(new JSONObject());
				info.id = se.id;
				info.nameResId = se.nameResId;
				// A SiteEntry keeps its large icon in order.
				info.iconResId = se.order;
				info.url = se.url;
				info.enabled = se.enabled;
				defaultSites.add(info);
			}
		}
		return defaultSites;
	}

	/**
	 * The live list of configured sites: callers clear and refill it.
	 */
	public static List<MediaInfo> getSites() {
		return sites;
	}

	/**
	 * Appends without checking for a duplicate id.
	 */
	public static void addSite(MediaInfo info) {
		sites.add(info);
	}

	/**
	 * The built-in site with this id, or null.
	 */
	public static MediaInfo findById(int id) {
		// Searches the built-in sites only, ignoring configured ones.
		for (MediaInfo info : getDefaultSites()) {
			if (info.id == id) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The site a resource's channel (the site id as text, such as "2000") names: a configured
	 * one first, else a built-in one; null for an unknown channel.
	 */
	public static MediaInfo fromChannel(String channel) {
		// Ids are compared as decimal text, so "0200" or " 200" matches no site with id 200.
		for (MediaInfo info : currentSites()) {
			if (String.valueOf(info.id).equals(channel)) {
				return info;
			}
		}
		for (MediaInfo info : getDefaultSites()) {
			if (String.valueOf(info.id).equals(channel)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The site a video page link belongs to, by its domain: "http://v.youku.com/v_show/.." is on
	 * the site at "http://www.youku.com". Null for a link of no known site.
	 */
	public static MediaInfo parseMediaInfo(String link) {
		// A link with no host gives null; sites whose url has no host are skipped.
		String host = link == null ? null : Uri.parse(link).getHost();
		if (host == null) {
			return null;
		}
		for (MediaInfo info : currentSites()) {
			String siteHost = info.url == null ? null : Uri.parse(info.url).getHost();
			if (siteHost == null) {
				continue;
			}
			if (siteHost.startsWith("www.") || siteHost.startsWith("m.")) {
				siteHost = siteHost.substring(siteHost.indexOf('.') + 1);
			}
			if (host.equals(siteHost) || host.endsWith("." + siteHost)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Once any site is configured, the built-ins are no longer consulted here.
	 */
	private static List<MediaInfo> currentSites() {
		return sites.isEmpty() ? getDefaultSites() : sites;
	}

	/**
	 * Counts every row of the download records provider; gives 0 when the query returns no cursor
	 * or fails.
	 */
	public static int countMediaRecords(Context context) {
		Cursor fileCursor = context.getContentResolver().query(
				DownloadDatabaseHelper.CONTENT_URI, null, null, null, null);
		int count = 0;
		try {
			if (fileCursor != null) {
				count = fileCursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileCursor != null)
				fileCursor.close();
		}
		return count;
	}

	/**
	 * Counts the DevReply entries in the default conversation's reply list, skipping nulls; the
	 * list is copied before the loop.
	 */
	public static int countFeedbackReplies(Context context) {
		FeedbackAgent agent = new FeedbackAgent(context);
		List<Object> replies = new ArrayList<Object>(agent.getDefaultConversation().getReplyList());
		int unread = 0;
		for (int i = 0; i < replies.size(); i++) {
			if (replies.get(i) == null) {
				continue;
			}
			if (replies.get(i) instanceof DevReply) {
				unread++;
			}
		}

		return unread;
	}

	/**
	 * Maps full-width 【 】 ！ ： to their ASCII forms, strips 『 and 』, and trims the result:
	 * "【hi】『x』" becomes "[hi]x".
	 */
	public static String normalizeTitle(String orgTitle)
			throws PatternSyntaxException {
		String title = orgTitle.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!").replaceAll("：", ":");
		Pattern p = Pattern.compile("[\\u300e\\u300f]");
		Matcher m = p.matcher(title);
		title = m.replaceAll("").trim();
		return title;
	}

	/**
	 * Counts above 9999 are shown in units of ten thousand with one decimal and a 万 or w suffix,
	 * so 12345 gives "1.2万" or "1.2w". String.format uses the default locale, so the decimal mark
	 * may differ.
	 */
	public static String formatCount(int count, boolean chinese) {
		if (count > 9999) {
			if (chinese) {
				return String.format("%.1f", (double) count / 10000) + "万";
			} else {
				return String.format("%.1f", (double) count / 10000) + "w";
			}
		} else {
			return count + "";
		}
	}

	/**
	 * Long overload with the same rules as the int one.
	 */
	public static String formatCount(long count, boolean chinese) {
		if (count > 9999) {
			if (chinese) {
				return String.format("%.1f", (double) count / 10000) + "万";
			} else {
				return String.format("%.1f", (double) count / 10000) + "w";
			}
		} else {
			return count + "";
		}
	}

	public static boolean isMediaType(int type) {
		return type == 6 || type == 5
				|| type == 3 || type == 7;
	}

	/**
	 * The context must be an Activity. Entering fullscreen sets FLAG_FULLSCREEN. Leaving clears it
	 * and, when a decor view is given, resets its system UI visibility. setAttributes applies the
	 * changed flags to the window.
	 */
	public static void setFullscreen(Context context, boolean fullscreen, View decorView) {
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (fullscreen) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (decorView != null) {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}

		window.setAttributes(params);
	}

	/**
	 * Takes the top edge of the decor view's visible display frame as the status bar height.
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/**
	 * Finds the first running task, out of up to 1024, whose base activity belongs to this
	 * package, and reports whether that task holds exactly one activity. Returns true when no such
	 * task is found.
	 */
	public static boolean isSingleActivityTop(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> run = mActivityManager.getRunningTasks(1024);
		if (!run.isEmpty()) {
			String packageName = context.getPackageName();
			for (int i = 0, size = run.size(); i < size; i++) {
				ActivityManager.RunningTaskInfo runningTaskInfo = run.get(i);
				if (packageName.equals(runningTaskInfo.baseActivity.getPackageName())) {
					return runningTaskInfo.numActivities == 1;
				}
			}
		}
		run.clear();
		return true;
	}

	// Footer view for list views
	public static View createListFooter() {
		// Inflated with the application context and no parent, so the root's layout params are
		// applied only once the view is added to a list.
		return View.inflate(DmApplication.instance, R.layout.listview_footer, null);
	}

    // Footer view for subscription list views
    public static View createListFooterSubs() {
        return View.inflate(DmApplication.instance, R.layout.listview_footer_subs, null);
    }
	
	public static void hideKeyboard(Context context, EditText editText) {
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(editText.getWindowToken(),
						0);
	}
}
