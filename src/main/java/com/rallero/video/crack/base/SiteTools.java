/*
 * Static helpers for a video-site module. A site registry merges a JSON config over a built-in
 * default list, and findSiteById looks up entries in that merged state. URL-based site naming and
 * numbering sit alongside device, network, location and package-metadata queries that return
 * empty, null or fallback values instead of throwing. Small text and crypto helpers include query
 * strings, URL encoding, MD5 hex, AES-CBC decryption and a millisecond formatter. createHttpClient
 * builds an Apache HttpClient with fixed timeouts and shared interceptors, and GzipEntityWrapper
 * decompresses a wrapped entity on read.
 */
package com.rallero.video.crack.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;

public class SiteTools {
    /**
     * Timeouts in milliseconds: 60 s to get a pooled connection, and 30 s each for connecting and
     * for socket reads.
     */
    public static final int CONN_MANAGER_TIMEOUT = 60 * 1000;
    public static final int CONNECT_TIMEOUT = 30 * 1000;
    public static final int SO_TIMEOUT = 30 * 1000;
    public static final int POOL_TIMEOUT = 60 * 1000;
    public static final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153";
    
    private static final String JAR_VERSION_META_KEY = "JAR_VERSION";
    /**
     * Shared mutable registries: defaults come from initDefaultSites, and configs hold entries
     * accepted by parseConfig. Neither list is synchronized.
     */
    private static List<SiteEntry> defaultSites = new ArrayList<SiteEntry>();
    private static List<SiteEntry> configs = new ArrayList<SiteEntry>();
    private static HttpRequestInterceptor REQUEST_INTERCEPTOR = new RequestInterceptor();
    private static HttpResponseInterceptor RESPONSE_INTERCEPTOR = new ResponseInterceptor();
    
    
    /**
     * Reads the integer JAR_VERSION meta-data entry from the app manifest. Any failure, including
     * absent meta-data, is caught and gives 1.
     */
    public static int getJarVersion(Context context) {
		String packageName = context.getPackageName();
		 int ret;
	    try {
	      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

	      Bundle bundle = ai.metaData;
	      return bundle.getInt(JAR_VERSION_META_KEY);
	      
	    } catch (Exception ex) {
	      Log.w("Corvin", ex.getMessage());
	      ret = 1;
	    }
	    return ret;
	}
    
    /**
     * Defaults are added before parsing, because parseConfig fills blanks in config entries from
     * them through findSiteById. An empty or null config adds defaults only and leaves configs as
     * they were.
     */
    public static void loadConfig(String config) {
    	SiteTools.initDefaultSites();
    	if (!TextUtils.isEmpty(config)) {
    		parseConfig(config);
    	}
    }
    
    /**
     * configs is cleared first, so every call replaces the previous configuration. A parse error
     * keeps the entries accepted before it.
     */
    private static void parseConfig(String config) {
    	getConfigs().clear();
    	try {
    		JSONArray jsonObject = new JSONArray(config);
    		for (int i=0; i<jsonObject.length(); i++) {
    			SiteEntry siteEntry = new SiteEntry(jsonObject.getJSONObject(i));
    			// findSiteById searches configs before defaults, so an id repeated later in the
    			// same array inherits from the earlier config entry rather than the default.
    			SiteEntry deafult = SiteTools.findSiteById(siteEntry.id);
    			// An entry is kept only if enabled and either it matches an existing site or it
    			// brings its own URL. So when url is empty below, deafult is non-null.
    			if (siteEntry.enabled && (deafult != null || !TextUtils.isEmpty(siteEntry.url))) {
    				if (deafult != null && TextUtils.isEmpty(siteEntry.name)) {
    					siteEntry.nameResId = deafult.nameResId;
    				}
    				
    				if(deafult != null && TextUtils.isEmpty(siteEntry.icon)) {
						siteEntry.order = deafult.order;
					}
    				
    				if(TextUtils.isEmpty(siteEntry.url)) {
						siteEntry.url = deafult.url;
					}
    				
    				if(deafult != null && TextUtils.isEmpty(siteEntry.displayName)) {
						siteEntry.displayName = deafult.displayName;
					}

    				SiteTools.addConfig(siteEntry);
    			}
    		}
    		
    	} catch (Exception ex) {
    		CrackLog.error("Corvin", "parse config error", ex);
    	}
    }

    /**
     * Each entry is appended, so calling this more than once leaves duplicate ids. findSiteById
     * then returns the first match.
     */
    private static void initDefaultSites() {
    	SiteTools.getDefaultSites().add(new SiteEntry(1, 0, 0, "http://www.youku.com", "youku"));
    	SiteTools.getDefaultSites().add(new SiteEntry(101, 0, 0, "http://www.hunantv.com/m/", "hunantv"));
    	SiteTools.getDefaultSites().add(new SiteEntry(2, 0, 0, "http://m.tv.sohu.com", "sohu"));
    	SiteTools.getDefaultSites().add(new SiteEntry(3, 0, 0, "http://m.iqiyi.com", "iqiyi"));
    	SiteTools.getDefaultSites().add(new SiteEntry(100, 0, 0, "http://m.kankan.com", "kankan"));
    	SiteTools.getDefaultSites().add(new SiteEntry(4, 0, 0, "http://m.letv.com", "letv"));
    	SiteTools.getDefaultSites().add(new SiteEntry(5, 0, 0, "http://m.v.qq.com", "tencent"));
    	SiteTools.getDefaultSites().add(new SiteEntry(6, 0, 0, "http://www.tudou.com", "tudou", false));
    	SiteTools.getDefaultSites().add(new SiteEntry(7, 0, 0, "http://m.funshion.com/index", "fengxing"));
    	SiteTools.getDefaultSites().add(new SiteEntry(8, 0, 0, "http://m.pptv.com", "pptv"));
    	SiteTools.getDefaultSites().add(new SiteEntry(10, 0, 0, "http://m.pps.tv", "pps"));
    	SiteTools.getDefaultSites().add(new SiteEntry(11, 0, 0, "http://m.ku6.com", "ku6"));
    	SiteTools.getDefaultSites().add(new SiteEntry(12, 0, 0, "http://m.56.com", "56"));
    	SiteTools.getDefaultSites().add(new SiteEntry(17, 0, 0, "http://www.wasu.cn/wap/", "huashu"));
    	SiteTools.getDefaultSites().add(new SiteEntry(18, 0, 0, "http://m.yinyuetai.com/", "yinyuetai"));
    }
    
    public static List<SiteEntry> getDefaultSites() {
    	return defaultSites;
    }
    
    public static List<SiteEntry> getConfigs() {
    	return configs;
    }
    
    public static void addConfig(SiteEntry config) {
    	SiteTools.getConfigs().add(config);
    }
    
    /**
     * Configured entries shadow defaults with the same id. Returns null when neither list has the
     * id.
     */
    public static SiteEntry findSiteById(int id) {
    	for (SiteEntry entry : getConfigs()) {
    		if (entry.id == id) {
    			return entry;
    		}
    	}
    	
    	for (SiteEntry entry : getDefaultSites()) {
    		if (entry.id == id) {
    			return entry;
    		}
    	}
    	return null;
    }
    
	/**
	 * Returns null when there is no active network or the service lookup throws. The three callers
	 * below treat null as not connected.
	 */
	public static NetworkInfo getActiveNetworkInfo2(Context context) {
		NetworkInfo netInfo = null;
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
					
			netInfo = mConnectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
		}
		
		return netInfo;
	}
	
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo netInfo = getActiveNetworkInfo2(context);
		return netInfo != null && netInfo.isConnected();
	}
	
	public static boolean isWifiConnected(Context context) {
		NetworkInfo netInfo = getActiveNetworkInfo2(context);
		return netInfo != null && netInfo.isConnected() && (netInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
	public static boolean isMobileConnected(Context context) {
		NetworkInfo netInfo = getActiveNetworkInfo2(context);
		return netInfo != null && netInfo.isConnected() && (netInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}
	
	/**
	 * Matches by substring in the listed order and returns the first hit, so a URL holding two
	 * fragments gets the earlier label. Null or no match gives "Unknown".
	 */
	public static String getSiteName(String url) {
		if (url == null) {
			return "Unknown";
		} else if (url.contains("youku.com")) {
			return "\u4f18\u9177";
		} else if (url.contains("sohu.com")) {
			return "\u641c\u72d0\u89c6\u9891";
		} else if (url.contains("www.tudou.com")) {
			return "\u571f\u8c46";
		} else if (url.contains("qq.com")) {
			return "\u817e\u8baf\u89c6\u9891";
		} else if (url.contains("letv.com")) {
			return "\u4e50\u89c6";
		} else if (url.contains("qiyi.com")) {
			return "\u7231\u5947\u827a";
		} else if (url.contains("funshion.com")) {
			return "\u98ce\u884c";
		} else if (url.contains("fun.tv")) {
			return "\u98ce\u884c";
		} else if (url.contains("pptv.com")) {
			return "PPTV";
		} else if (url.contains("pps.tv")) {
			return "PPS";
		} else if (url.contains("kankan.com")) {
			return "\u8fc5\u96f7\u770b\u770b";
		} else if (url.contains("wasu.cn")) {
			return "\u534e\u6570TV";
		} else if (url.contains("hunantv.com")) {
			return "\u8292\u679cTV";
		} else if (url.contains("1905.com/")) {
			return "\u7535\u5f71\u7f51";
		} else if (url.contains("56.com")) {
			return "56\u7f51";
		} else if (url.contains("ifeng.com")) {
			return "\u51e4\u51f0\u89c6\u9891";
		} else if (url.contains("http://www.acfun.com/v/")) {
			return "AcFun";
		} else if (url.contains("http://www.bilibili.com/video/")) {
			return "\u54d4\u54e9\u54d4\u54e9";
		} else if (url.contains("yinyuetai.com")) {
			return "\u97f3\u60a6\u53f0";
		} else if (url.contains("baofeng.com")) {
			return "\u66b4\u98ce\u5f71\u97f3";
		} else if (url.contains("cntv.cn")) {
			return "CNTV";
		} else if (url.contains("brivanix.net")) {
			return "\u6e38\u620f";
		} else {
			return "Unknown";
		}
	}

	/**
	 * A numbering of its own (0 to 8, else 100), separate from the SiteEntry ids in the default
	 * list. Unlike getSiteName there is no null guard, so url must be non-null.
	 */
	public static int getSiteId(String url) {
		if (url.contains("youku.com")) {
			return 0;
		} else if (url.contains("www.tudou.com")) {
			return 1;
		} else if (url.contains("qiyi.com")) {
			return 2;
		} else if (url.contains("sohu.com")) {
			return 3;
		} else if (url.contains("qq.com")) {
			return 4;
		} else if (url.contains("letv.com")) {
			return 5;
		} else if (url.contains("hunantv.com")) {
			return 6;
		} else if (url.contains("funshion.com") || url.contains("fun.tv")) {
			return 7;
		} else if (url.contains("kankan.com")) {
			return 8;
		}
		return 100;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Keys and values are appended as-is, without URL encoding, in HashMap iteration order. For
	 * example {a=1, b=2} can give "a=1&b=2". Deleting the last char drops the trailing "&".
	 */
	public static String mapToQueryString(HashMap<String,String> params) {
		if ((params == null) || (params.isEmpty())) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
			sb.append("&");
		}
		int length = sb.length();
		if (length > 0) {
			sb.deleteCharAt(length - 1);
		}
		return sb.toString();
	}

	/**
	 * The key is the ASCII bytes of keyText, so it must be 16, 24 or 32 characters for AES. The IV
	 * is a fixed 16-byte string. Any failure, such as a bad key length, bad padding or wrong key,
	 * is printed and gives null. Plaintext bytes are decoded with the platform default charset.
	 */
	public static String decryptAes(byte[] encryptedData, String keyText) {
		String text = null;
		try {
			SecretKeySpec key = new SecretKeySpec(keyText.getBytes("ASCII"),
					"AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec("0102030405060708".getBytes()));
			try {
				text = new String(cipher.doFinal(encryptedData));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Returns the app label from the manifest, or "" if the package lookup fails.
	 */
	public static String getAppName(Context context) {
		try {
			ApplicationInfo appInfo = context
					.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).applicationInfo;
			if (appInfo != null) {
				return appInfo.loadLabel(
						context.getPackageManager()).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			CrackLog.error("Tools", "Error retrieving appName");
		}
		return "";
	}

	/**
	 * Puts a decimal point three digits from the right. 1234 gives "1.234", 123 gives ".123" (no
	 * leading zero), 45 gives ".045" and 5 gives ".005".
	 */
	public static String formatMillisAsSeconds(long millis) {
		StringBuilder content = new StringBuilder(String.valueOf(millis));
		int length = content.length();
		if (length > 2) {
			content.insert(length - 3, ".");
		} else {
			content.insert(0, length == 1 ? ".00" : ".0");
		}
		return content.toString();
	}

	/**
	 * Any exception, for example from a missing phone permission, is printed and gives "". A null
	 * from the platform is passed through.
	 */
	public static String getDeviceId2(Context context) {
		String deviceId;
		try {
			deviceId = ((TelephonyManager) context.getApplicationContext()
					.getSystemService("phone")).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "";
		}
		return deviceId;
	}

	public static String getSubscriberId2(Context context) {
		String subscriberId;
		try {
			subscriberId = ((TelephonyManager) context.getApplicationContext()
					.getSystemService("phone")).getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
			subscriberId = "";
		}
		return subscriberId;
	}

	/**
	 * Counts bytes in the platform default charset and formats with two decimals. 1536 bytes gives
	 * "1.50k". The decimal separator follows the default locale.
	 */
	public static String getSizeInKb(String content) {
		return new StringBuilder(String.valueOf(
				new DecimalFormat("0.00")
						.format(content.getBytes().length / 1024.0F))).append(
				"k").toString();
	}

	/**
	 * Tries the last known GPS fix if fine location is granted, then the network provider if
	 * coarse is granted. Returns null when neither yields a fix or a call throws. No new location
	 * request is made.
	 */
	public static Location getLocation(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location location;
			if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")){
				location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null){
					return location;
				}
			}
			
			if (hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")){
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null){
					return location;
				}
			}
			
		} catch (Exception e) {
			CrackLog.info("Tools", "Error in getLocation");
			e.printStackTrace();
			return null;
		}
		CrackLog.warn("Tools", "Could not get location from GPS or Cell-id.");
		return null;
	}

	/**
	 * Returns "" when ACCESS_WIFI_STATE is missing or a call throws. It may return null if the
	 * platform reports no address.
	 */
	public static String getMacAddress3(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String macAddress = "";
			if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")){
				macAddress = wifiManager.getConnectionInfo().getMacAddress();
			} else {
				CrackLog.error("Tools","Could not get mac address.[no permission android.permission.ACCESS_WIFI_STATE");
			}
			return macAddress;
		} catch (Exception e) {
			CrackLog.error("Tools", "Could not get mac address." + e.toString());
		}
		return "";
	}

	/**
	 * Null becomes "". Otherwise colons are stripped and hex letters uppercased, so
	 * "aa:bb:cc:dd:ee:ff" gives "AABBCCDDEEFF".
	 */
	public static String getMacAddressNoColon(Context context) {
		String parmMacAddress = getMacAddress3(context);
		if (parmMacAddress != null){
			parmMacAddress = parmMacAddress.replaceAll(":", "");
			parmMacAddress = parmMacAddress.toUpperCase();
		} else {
			parmMacAddress = "";
		}
		
		return parmMacAddress;
	}

	/**
	 * Builds "<operator name>_<operator code>" and URL-encodes it. The "_" is always appended, so
	 * length > 1 means at least one part was present. Both parts empty, or an exception, gives "".
	 */
	public static String getOperatorCode(Context context) {
		try {
			StringBuilder sb = new StringBuilder();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String codeName = tm.getSimOperatorName();
			if (!TextUtils.isEmpty(codeName)) {
				sb.append(codeName);
			}
			sb.append("_");
			String code = tm.getSimOperator();
			if (!TextUtils.isEmpty(code)) {
				sb.append(code);
			}
			
			if (sb.length() > 1){
				return urlEncode(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrackLog.error("Tools", "Get operator failed");
		}
		return "";
	}

	/**
	 * Encodes for form submission, so spaces become "+", and "a b&c" gives "a+b%26c". Null or
	 * empty input gives "".
	 */
	public static String urlEncode(String value) {
		String encoded = "";
		if (value == null || value.length() == 0){
			return encoded;
		}

		try {
			encoded = URLEncoder.encode(value, "UTF-8");
		} catch (NullPointerException e) {
		} catch (UnsupportedEncodingException ex) {
		}
		return encoded;
	}

	/**
	 * Gives "" with no active network, "WIFI" for Wi-Fi, "OTHER" for non-mobile types, and for
	 * mobile the numeric TelephonyManager network type as a decimal string. An exception leaves
	 * "".
	 */
	public static String getNetworkType2(Context context) {
		String networkType = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo == null){
				networkType = "";
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = "WIFI";
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				networkType = String.valueOf(telephonyManager.getNetworkType());
			}else{
				networkType = "OTHER";
			}
		} catch (Exception e) {
			CrackLog.error("Tools", "Get network type failed");
			e.printStackTrace();
		}
		return networkType;
	}

	/**
	 * Returns the trimmed string value of that manifest meta-data key. Returns null when meta-data
	 * or the value is missing or empty, or the lookup throws.
	 */
	public static String getYoukuPid(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle bundle = appInfo.metaData;
				if (bundle != null) {
					String pidString = bundle.getString("YOUKU_PID");
					if (!TextUtils.isEmpty(pidString)) {
						return pidString.trim();
					}
				}
				
				CrackLog.error("Tools", "Could not read YOUKU_PID meta-data from AndroidManifest.xml.");
			}
		} catch (Exception e) {
			CrackLog.error("Tools", "Could not read YOUKU_PID meta-data from AndroidManifest.xml.");
			e.printStackTrace();
		}
		return null;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Uses the raw offset, so daylight saving is ignored. A raw offset of -19,800,000 ms gives 5
	 * hours and abs(-330) % 60 = 30 minutes, producing "T-05:30".
	 */
	public static String getTimezoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		int absOffsetMillis = Math.abs(tz.getRawOffset());
		int absHours = absOffsetMillis / 3600000;
		int absMinutes = Math.abs(tz.getRawOffset() / 60000) % 60;
		String sign;
		if (tz.getRawOffset() >= 0) {
			sign = "+";
		} else {
			sign = "-";
		}
		return String.format(Locale.getDefault(), "T%s%02d:%02d", new Object[] {
				sign, Integer.valueOf(absHours), Integer.valueOf(absMinutes) });
	}

	/**
	 * Both version getters return "" if the package cannot be found.
	 */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			CrackLog.error("Tools", "Error retrieving versionCode");
		}
		return "";
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			CrackLog.error("Tools", "Error retrieving versionName");
		}
		return "";
	}

	/**
	 * Width first, as "1080x1920" for a portrait 1080 by 1920 display. Values follow the current
	 * orientation.
	 */
	public static String getScreenResolution(Context context) {
		return new StringBuilder()
				.append(context.getResources().getDisplayMetrics().widthPixels)
				.append("x")
				.append(context.getResources().getDisplayMetrics().heightPixels)
				.toString();
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Maps signed bytes to 0..255 and zero-pads values under 16, so each byte gives exactly two
	 * lowercase hex digits. -1 gives "ff" and 10 gives "0a".
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int length = bytes.length;
		for (int i = 0; i < length; i++) {
			int value = bytes[i];
			if (value < 0){
				value += 256;
			}
			if (value < 16){
				sb.append("0");
			}
			
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();
	}

	/**
	 * Yields 32 lowercase hex characters of the MD5 of the UTF-8 bytes. A missing MD5 algorithm
	 * becomes an unchecked exception, and the UTF-8 branch returns "" after printing. A null text
	 * throws.
	 */
	public static String md5(String text) {
		String hash = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(text.getBytes("utf-8"));
			hash = bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return hash;
	}
	
	/**
	 * Each URL is encoded first, so a "|" inside a URL becomes %7C and "||" stays an unambiguous
	 * separator. ["a b","c"] gives "a+b||c". substring(2) removes the leading separator. Null or
	 * empty input logs and gives null.
	 */
	public static String joinEncodedUrls(ArrayList<String> urls) {
		if ((urls == null) || (urls.isEmpty())) {
			CrackLog.error("Tools", "Urls is null or empty");
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = urls.iterator();
		while (iterator.hasNext()) {
			String url = iterator.next();
			sb.append("||").append(urlEncode(url));
		}
		return sb.toString().substring(2);
	}
	
	/**
	 * Each call creates a new client, but all clients share the same two static interceptor
	 * instances, so those must tolerate concurrent use.
	 */
	public static DefaultHttpClient createHttpClient() {
		BasicHttpParams parmas = new BasicHttpParams();
		ConnManagerParams.setTimeout(parmas, CONN_MANAGER_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(parmas, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(parmas, SO_TIMEOUT);
		final DefaultHttpClient client = new DefaultHttpClient(parmas);
        
        client.addRequestInterceptor(REQUEST_INTERCEPTOR);
        client.addResponseInterceptor(RESPONSE_INTERCEPTOR);
        return client;
	}
	
	/**
	 * Wraps an entity so getContent returns a GZIP-decompressing stream over the raw body. Each
	 * getContent call opens a new decompressor over whatever the wrapped entity returns.
	 */
	static final class GzipEntityWrapper extends HttpEntityWrapper {
        public GzipEntityWrapper(HttpEntity mWrappedEntity) {
			super(mWrappedEntity);
		}

		@Override
		public InputStream getContent() throws IOException,
                IllegalStateException {
            InputStream wrappedin = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }

        /**
         * Returns -1 (unknown) because the decompressed size cannot be known from the compressed
         * Content-Length.
         */
        @Override
        public long getContentLength() {
            return -1;
        }
    }
}
