/*
 * Shared constant keys and codes: intent extra names, preference and message keys, broadcast
 * actions and small integer codes, grouped in nested interfaces so callers write names such as
 * AppConstants.IntentExtras.targetExtra. Interface fields are implicitly public static final, so
 * each value here is a compile-time constant copied into the code that uses it, and changing one
 * takes effect only where that code is rebuilt.
 */
package com.brivanix.zapya.application;

public interface AppConstants {
	String reportNotificationKey = "report_notification";

	interface LaunchExtras {
		/**
		 * Extra names must match exactly on the sending and the reading side, or the reader gets
		 * no value.
		 */
		String startModeExtra = "startMode";
		String loginGuideTypeExtra = "loginGuideType";
		String userIdExtra = "userId";
		String profileExtra = "profile";
		String searchKeywordsExtra = "search_keywords";
	}

	interface IntentExtras {
		String targetExtra = "extra_target";
		String pageExtra = "extra_page";
		String intentExtra = "extra_intent";
		String notifyIdExtra = "extra_notify_Id";
		String filePathExtra = "extra_file_path";
		String videoExtra = "extra_video";
	}

	interface MessageKeys {
		String newFansCountKey = "new_fans_num";
		String readSystemMessageKey = "read_system_message";
		String forbidMessageKey = "forbid_message";
		String forbidEndTimeKey = "forbid_end_time";
		String otherMessageKey = "other_message";
	}

	interface MessageFormats {
		/**
		 * A format for String.format: with "42" it gives "new_fans_42".
		 */
		String newFansFormat = "new_fans_%s";
		String systemMessageKey = "system_message";
	}

	interface Codes {
		int codeNone = -1;
		int codeZero = 0;
		int codeOne = 1;
		int codeTwo = 2;
		int codeThree = 3;
		int codeFour = 4;
		int codeFive = 5;
		int codeSix = 6;
		int codeSeven = 7;
		int codeEight = 8;
		int codeNine = 9;
		int codeTen = 10;
	}

	interface RegistrationLimits {
		/**
		 * The prefix is used as it stands; changing its spelling changes every key built from it.
		 */
		String registeredPrefix = "registed_";
		int maxCountInt = 1000;
		/**
		 * Derived from maxCountInt by widening, so both hold 1000 and cannot drift apart.
		 */
		long maxCountLong = maxCountInt;
		int zeroCount = 0;
		int hundredCount = 100;
	}

	interface UserTypes {
		String registerType = "regist";
		String visitorType = "visitor";
	}

	interface DownloadActions {
		/**
		 * Broadcast action strings; a receiver only gets the broadcast if its filter uses the
		 * identical string.
		 */
		String startDownloadAction = "com.brivanix.action.startDownload";
		String endDownloadAction = "com.brivanix.action.endDownload";
	}

	interface ViewModes {
		int modeOne = 1;
		int modeTwo = 2;
		int modeThree = 3;
		int modeFour = 4;
	}

	interface AlbumExtras {
		String albumIdExtra = "album_id";
		String albumNameExtra = "album_name";
	}

	interface SettingValues {
		int onState = 1;
		int offState = 0;
		int onFlag = 1;
		int extraState = 2;
	}

	interface PlayKeys {
		/**
		 * Several names declared in one statement share the String type and are each a separate
		 * constant.
		 */
		String albumPackage = "com.kuaina.play.album",
				albumKey = "album",
				albumRefreshKey = "album_need_refresh";
		String albumIdPackage = "com.kuaina.play.album.id",
				albumIdKey = "album_id",
				albumNameKey = "album_name",
				albumDescKey = "album_desc",
				albumSubscribedKey = "album_isSub";
		int albumTypeFirst = 1, albumTypeSecond = 2;
		String cardPackage = "com.kuaina.play.card", cardKey = "play_card";
		String videoPackage = "com.kuaina.play.video";
		String searchKey = "play_search";
		String localPackage = "com.kuaina.play.local", localKey = "play_local";
		int sortOrderOne = 1, sortOrderTwo = 2;
		/**
		 * These equal the values in ViewModes but are declared separately, so changing one set
		 * does not change the other.
		 */
		int viewModeOne = 1, viewModeTwo = 2, viewModeThree = 3, viewModeFour = 4;
		int noneValue = -1, defaultMode = 0;
		/**
		 * enabledMode and activeMode are both 1, disabledMode and idleMode both 0, so a switch on
		 * these values cannot tell the two pairs apart.
		 */
		int enabledMode = 1, disabledMode = 0, activeMode = 1, idleMode = 0;
	}
}
