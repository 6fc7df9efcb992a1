/*
 * Maps a play URL or a site display name to a site code string, using SITE_UNKNOWN when nothing
 * matches. It also formats durations and tests for blank strings for the video models. Both
 * lookups are substring tests run in a fixed order, so the first match wins.
 */
package com.brivanix.zapya.video;

public class VideoSiteUtil {

	public static final String SITE_SOHU = "2001";

	public static final String SITE_YOUKU = "2000";

	public static final String SITE_TUDOU = "2002";

	public static final String SITE_IQIYI = "2003";

	public static final String SITE_KU6 = "2009";

	public static final String SITE_LETV = "2010";

	public static final String SITE_QQ = "2011";

	public static final String SITE_SINA = "2006";

	public static final String SITE_KANKAN = "2012";

	public static final String SITE_FUNSHION = "2014";

	public static final String SITE_UNKNOWN = "1000";

	/**
	 * A null URL returns SITE_UNKNOWN. Otherwise the first substring found decides, so a URL
	 * containing two tested substrings gets the code checked earlier. Two different substrings
	 * lead to the same code.
	 */
	public static String siteCodeFromUrl(String url) {
		if (url == null) {
			return SITE_UNKNOWN;
		}

		String siteCode = SITE_UNKNOWN;
		if (url.contains("youku.com")) {
			siteCode = SITE_YOUKU;
		} else if (url.contains("sohu.com")) {
			siteCode = SITE_SOHU;
		} else if (url.contains("qiyi.com")) {
			siteCode = SITE_IQIYI;
		} else if (url.contains("kankan.com")) {
			siteCode = SITE_KANKAN;
		} else if (url.contains("letv.com")) {
			siteCode = SITE_LETV;
		} else if (url.contains("qq.com")) {
			siteCode = SITE_QQ;
		} else if (url.contains("www.tudou.com")) {
			siteCode = SITE_TUDOU;
		} else if (url.contains("funshion.com")) {
			siteCode = SITE_FUNSHION;
		} else if (url.contains("fun.tv")) {
			siteCode = SITE_FUNSHION;
		} else if (url.contains("m.ku6.com")) {
			siteCode = SITE_KU6;
		} else if (url.contains("video.sina.com.cn")) {
			siteCode = SITE_SINA;
		}
		return siteCode;
	}

	/**
	 * A blank or null name returns SITE_UNKNOWN; one branch accepts either of two name fragments.
	 */
	public static String siteCodeFromName(String name) {
		if (isBlank(name)) {
			return SITE_UNKNOWN;
		}
		String siteCode = SITE_UNKNOWN;
		if (name.contains("优酷")) {
			siteCode = SITE_YOUKU;
		} else if (name.contains("搜狐")) {
			siteCode = SITE_SOHU;
		} else if (name.contains("爱奇艺")) {
			siteCode = SITE_IQIYI;
		} else if (name.contains("迅雷")) {
			siteCode = SITE_KANKAN;
		} else if (name.contains("乐视")) {
			siteCode = SITE_LETV;
		} else if (name.contains("腾讯")) {
			siteCode = SITE_QQ;
		} else if (name.contains("土豆")) {
			siteCode = SITE_TUDOU;
		} else if (name.contains("风行")) {
			siteCode = SITE_FUNSHION;
		} else if (name.contains("酷6") || name.contains("酷六")) {
			siteCode = SITE_KU6;
		} else if (name.contains("新浪")) {
			siteCode = SITE_SINA;
		}
		return siteCode;
	}

	/**
	 * Parses seconds, drops the fraction, and returns minutes:seconds with each part padded to two
	 * digits: "125.7" becomes 125 s, then 2 min 5 s, then "02:05". Minutes are not capped, so 6000
	 * gives "100:00". Null or non-numeric input lands in the catch and returns "00:00".
	 */
	public static String formatDuration(String duration) {
		int seconds = 0;
		int minutes = 0;
		int dur = 0;
		String http = "00:00";
		try {
			dur = (int) Double.parseDouble(duration);
			minutes = dur / 60;
			seconds = dur - minutes * 60;
			StringBuilder sb = new StringBuilder();
			if (minutes < 10) {
				sb.append("0" + minutes);
			} else {
				sb.append(minutes + "");
			}
			sb.append(":");
			if (seconds < 10) {
				sb.append("0" + seconds);
			} else {
				sb.append(seconds + "");
			}
			return http = sb.toString();
		} catch (Exception e) {
		}
		return http;
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String str) {
		return str == null || "".equals(str.trim());
	}
}
