/*
 * Holds shared keys, mode names, limits and media folder paths as interface constants that other
 * classes read directly. String and number literals here are compile-time constants copied into
 * the calling classes, so changing one means recompiling those callers. The folder paths are not
 * compile-time constants: each is built once, when the interface is first initialized, from the
 * external storage directory Android reports at that moment.
 */
package com.brivanix.library.common.a;

import android.os.Environment;

public interface AppConstants {

	/**
	 * Type names for entries; TYPE_APP carries the same string as MEDIA_APP below, so the two
	 * compare equal wherever they are mixed.
	 */
	public static final String TYPE_DIR = "dir";
	public static final String TYPE_FILE = "file";
	public static final String TYPE_APP = "app";
	public static final String TYPE_GAME = "game";

	/**
	 * Keys under which entry fields are stored and looked up; a key must match exactly, including
	 * case, on both the writing and the reading side.
	 */
	public static final String TITLE_TYPE_KEY = "titleType";
	public static final String CATEGORY_KEY = "category";
	public static final String TITLE_KEY = "title";
	public static final String URL_KEY = "url";
	public static final String THUMB_URL_KEY = "thumb_url";
	public static final String SIZE_KEY = "size";
	public static final String DATE_KEY = "date";
	public static final String PATH_KEY = "path";
	public static final String VERSION_KEY = "version";
	public static final String VERSION_CODE_KEY = "ver_code";
	/**
	 * Includes the leading dot, so it is appended to a base name directly, for example "name" +
	 * DM_EXTENSION gives "name.dm".
	 */
	public static final String DM_EXTENSION = ".dm";

	public static final String EMPTY = "";
	public static final String PKG_NAME_KEY = "pkg_name";
	public static final String DIGEST_KEY = "digest";
	public static final String HASH_MD5_KEY = "hMD5";
	public static final String L_KEY = "lKey";
	public static final String SUBTYPE_KEY = "subtype";
	public static final String CHANNEL_KEY = "channel";
	public static final String CHANNEL_NAME = "ZAPYA_CHANNEL";

	public static final String NETWORK_KEY = "network";
	public static final String NEW_FRIEND_KEY = "newfriend";
	public static final String ALBUM_KEY = "album";
	/**
	 * Held as a string, not a number, so callers must parse it before using it as a size;
	 * BUFFER_SIZE_ONE and BUFFER_SIZE_TWO hold the same text.
	 */
	public static final String BUFFER_SIZE_ALT = "102400";
	public static final int BYTES_32 = 32;
	public static final int BYTES_64 = 64;
	public static final int BYTES_128 = 128;
	public static final int BYTES_224 = 224;

	public static final String PUSH_MODE = "push";
	public static final String PULL_MODE = "pull";
	public static final String SHARE_MODE = "share";
	public static final String DOWNLOAD_MODE = "download";
	public static final String POOL_MODE = "pool";
	public static final String SESSION_MODE = "session";


	/**
	 * Each prefix already ends with '=', so appending the value alone gives a complete parameter,
	 * for example "id=" + "7" gives "id=7".
	 */
	public static final String TL_PARAM_PREFIX = "tl=";
	public static final String ID_PARAM_PREFIX = "id=";
	public static final String ZHTLZ_PARAM_PREFIX = "zhtlz=";
	public static final String SPACE = " ";

	/**
	 * Millisecond values: 60000 is one minute and 10000 is ten seconds.
	 */
	public static final int TIMEOUT_MS_LONG = 60000;
	public static final int TIMEOUT_MS = 10000;

	public static final int RETRY_TIMEOUT_MS = 10000;
	public static final int MAX_RETRIES = 3;
	public static final int DELAY_MS = 2000;

	/**
	 * 131072 equals 128 × 1024 and 4096 equals 4 × 1024.
	 */
	public static final int BUFFER_SIZE_128K = 131072;
	public static final int BUFFER_SIZE_4K = 4096;

	public static final long DELAY_1500_MS = 1500;

	public static final int CODE_100 = 100;
	public static final int CODE_101 = 101;
	public static final int CODE_102 = 102;

	public static final String ALBUM_ID_KEY = "album_id";
	public static final String ARTIST_KEY = "artist";
	public static final String DURATION_KEY = "duration";
	public static final String DISPLAY_NAME_KEY = "displayName";
	public static final String DEVICE_KEY = "device";

	public static final String NICKNAME_FROM_KEY = "nickname_from";
	public static final String NICKNAME_TO_KEY = "nickname_to";
	/**
	 * Same string as DURATION_KEY, so both address one entry in any map that uses them as keys.
	 */
	public static final String DURATION_SECONDS_KEY = "duration";
	public static final String USERID_FROM_KEY = "userid_from";
	public static final String USERID_TO_KEY = "userid_to";

	public static final String SHARE_KEY = "share";
	public static final String IS_DANA_KEY = "isDana";
	public static final String OWNER_KEY = "owner";
	public static final String RECEIVER_KEY ="receiver";
	public static final String SOURCE_KEY = "source";

	/**
	 * Both paths begin and end with a slash, so an item name is appended directly after them.
	 */
	public static final String FETCH_PATH = "/media/db/fetch/";
	public static final String THUMB_PATH = "/media/db/thumb/";

	public static final int COUNT_2 = 2;
	public static final int COUNT_12A = 12;
	public static final int COUNT_12B = 12;
	public static final int COUNT_4 = 4;
	public static final int COUNT_8 = 8;
	public static final int COUNT_16 = 16;
	
	/**
	 * Evaluated at compile time to 15728640.
	 */
	public static final int MAX_SIZE_15M = 15 * 1024 * 1024;

	public static final String BUFFER_SIZE_ONE = "102400";
	public static final String BUFFER_SIZE_TWO = "102400";

	public static final int CODE_103 = 103;
	public static final boolean FLAG_DISABLED = false;
	public static final String FUNCTION_KEY = "function";

	public static final int VALUE_1 = 1;
	public static final int VALUE_2 = 2;
	public static final int VALUE_3 = 3;
	public static final int VALUE_NEG_1 = -1;
	public static final int VALUE_NEG_2 = -2;
	public static final int VALUE_NEG_3 = -3;

	public static final String VALUE_ONE_STR = "1";
	public static final String VALUE_TWO_STR = "2";

	public static final String APK_NAME = "BrivaNix.apk";
	public static final String LITE_APK_NAME = "BrivaNixLite.apk";

	public static final String HTTP_SCHEME = "http";
	public static final int ONE = 1;
	/**
	 * Equal to Integer.MAX_VALUE; adding anything positive to it overflows to a negative int.
	 */
	public static final int MAX_INT_VALUE = 2147483647;

	public static final String MEDIA_VIDEO = "video";
	public static final String MEDIA_AUDIO = "audio";
	public static final String MEDIA_IMAGE = "image";
	public static final String MEDIA_APP = "app";
	public static final String MEDIA_PLUGIN = "plugin";
	public static final String MEDIA_FOLDER = "folder";
	public static final String MEDIA_MESSAGE = "message";
	public static final String MEDIA_PAINT = "paint";
	public static final String MEDIA_HOT_ALBUM = "hot_album";

	// FOLDER ROOT
	public static final String DCIM_DIR = Environment.getExternalStorageDirectory().toString() + "/"
			+ Environment.DIRECTORY_DCIM;
	/**
	 * Built on DCIM_DIR, so it inherits the storage root captured when the interface was
	 * initialized.
	 */
	public static final String CAMERA_DIR = DCIM_DIR + "/Camera";
	public static final String ANDRO100_DIR = DCIM_DIR + "/100ANDRO";
	/**
	 * Joins the storage root with an external_sd subfolder rather than with DCIM_DIR, so its path
	 * differs from CAMERA_DIR.
	 */
	public static final String EXTERNAL_SD_CAMERA_DIR = Environment.getExternalStorageDirectory().toString()
			+ "/external_sd/" + Environment.DIRECTORY_DCIM + "/Camera";
	public static final String MEDIA100_DIR = DCIM_DIR + "/100MEDIA";

	public static final String CAMERA_ROOT_DIR = Environment.getExternalStorageDirectory().toString() + "/Camera";
	public static final String VIDEO_DIR = CAMERA_ROOT_DIR + "/Video";
	public static final String MY_PHOTO_DIR = Environment.getExternalStorageDirectory().toString() + "/我的照片";
	public static final String MY_VIDEO_DIR = Environment.getExternalStorageDirectory().toString() + "/我的视频";
	public static final String EXTERNAL_SD_MY_PHOTO_DIR = Environment.getExternalStorageDirectory().toString()
			+ "/external_sd/我的照片";
	public static final String CAMERA_PHOTO_DIR = Environment.getExternalStorageDirectory().toString() + "/相机/照片";

	public static final String EXTERNAL_SD_MY_VIDEO_DIR = Environment.getExternalStorageDirectory().toString()
			+ "/external_sd/我的视频";

}
