/*
 * Keeps a static, synchronized map of known package names, which load fills from the app-info
 * database and then from the appinfo.xml asset. A package in both sources ends with ASSET_FLAG,
 * since the asset pass writes last; containsPackage checks presence only.
 */
package com.brivanix.library.common.b;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.brivanix.library.common.a.AppConstants;
import com.brivanix.library.common.util.DebugLog;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AppInfoCache{
	private static AppInfoCache instance = null;
	public static Map<String, Integer> packageMap = Collections.synchronizedMap(new HashMap<String,Integer>());
	public static int ASSET_FLAG = 0;
	
	public void load(Context context){
		packageMap.clear();
		loadFromDatabase();
		try {
			// Parse failures are logged, not rethrown; entries added before the failure stay.
			parseAssetXml(context);
		} catch (Throwable ex) {
			DebugLog.debug("DmReadLocalXmlAppInfo", ex.getMessage());
		}
	}
	
	public static AppInfoCache getInstance(){
		synchronized(AppInfoCache.class){
			if(instance==null){
				instance = new AppInfoCache();
			}
		}
	return instance;
	}
	
	public boolean containsPackage(String packageName){
		return packageMap.containsKey(packageName);
	}
	
	private static void loadFromDatabase(){
		Map<String, Integer> packages = AppInfoDbHelper.getInstance().getPackages();
		// Closes the helper's database right after reading, so each load reopens it.
		AppInfoDbHelper.getInstance().close();
		for(String packageName : packages.keySet()){
			packageMap.put(packageName, AppInfoDbHelper.PRESENT_VALUE);
		}
	}
	
	private void parseAssetXml(Context context) throws Throwable{
		AssetManager assetManager = context.getResources().getAssets();
		InputStream inputStream = assetManager.open("appinfo.xml");
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// Matches the tag name case-insensitively and stores its trimmed text, so
					// "<pkg_name> a.b </pkg_name>" adds "a.b".
					if(AppConstants.PKG_NAME_KEY.equalsIgnoreCase(tag)){
						packageMap.put(parser.nextText().trim(), ASSET_FLAG);
					}
					break;
				default:
					break;
			}
			eventType = parser.next();
		}
		inputStream.close();
	}
	
	/**
	 * Also drops the instance, so the next getInstance builds a new one.
	 */
	public void reset() {
		packageMap.clear();
		instance = null;
	}
	
	
	
}
