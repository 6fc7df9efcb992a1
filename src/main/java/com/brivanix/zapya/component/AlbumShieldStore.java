/*
 * Keeps a set of album ids for each signed-in account in a private preferences file, under the key
 * "shield_" plus that account's user id. isShielded only reads the set; addShield and removeShield
 * copy the stored set, change the copy and write it back under the same key.
 */
package com.brivanix.zapya.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.library.account.AccountManager;

import java.util.HashSet;
import java.util.Set;

public class AlbumShieldStore {

	public final static String SHIELD_PREF_NAME = "shield_album_list";
	public static SharedPreferences getPrefs(Context context,String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
	/**
	 * The key is built from the user id at call time, so after an account switch the same album id
	 * is checked against another set. An unknown key yields an empty set and false.
	 */
	public static boolean isShielded(Context context,String albumId){
		final String userKey = "shield_" + AccountManager.getUserId() ;
		Set<String> usesrShields = getPrefs(context, SHIELD_PREF_NAME).getStringSet(userKey, new HashSet<String>());
		if(usesrShields.contains(albumId)){
			return true;
		}else{
			return false;
		}
	}
	public static void addShield(Context context,String albumId){
		final String userKey = "shield_" + AccountManager.getUserId() ;
		SharedPreferences pref = getPrefs(context, SHIELD_PREF_NAME);
		// Copied because the set returned by getStringSet must not be changed in place.
		Set<String> usesrShields = new HashSet<String>(pref.getStringSet(userKey, new HashSet<String>()));
		usesrShields.add(albumId);
		SharedPreferences.Editor edit = pref.edit();
		// Only the current user's key is replaced; other users' sets stay in the file.
		// commit() writes synchronously.
		edit.remove(userKey);
		edit.putStringSet(userKey, usesrShields);
		edit.commit();
	}
	public static void removeShield(Context context,String albumId){
		final String userKey = "shield_" + AccountManager.getUserId() ;
		SharedPreferences pref = getPrefs(context, SHIELD_PREF_NAME);
		Set<String> usesrShields = new HashSet<String>(pref.getStringSet(userKey, new HashSet<String>()));
		// Removing an absent id still rewrites the key. When the last id is removed, an empty set
		// is stored rather than the key being dropped.
		usesrShields.remove(albumId);
		SharedPreferences.Editor edit = pref.edit();
		edit.remove(userKey);
		edit.putStringSet(userKey, usesrShields);
		edit.commit();
	}
}
