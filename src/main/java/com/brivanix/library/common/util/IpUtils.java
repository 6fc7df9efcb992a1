package com.brivanix.library.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Avatars of nearby users travel inside their JSON as Base64 text. These helpers turn that text
 * into a bitmap, or into a stable file name for the saved copy.
 */
public class IpUtils {

	/**
	 * Null when the text is empty or not a Base64 image.
	 */
	public static Bitmap decodeBitmap(String avatar) {
		if (avatar == null || avatar.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(avatar, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static Bitmap decodeAvatar(String avatar) {
		return decodeBitmap(avatar);
	}

	/**
	 * The MD5 of the avatar text in hex: the same avatar always gets the same name.
	 */
	public static String format(String avatar) {
		if (avatar == null) {
			return null;
		}
		try {
			return FileUtils.toHex(MessageDigest.getInstance("MD5").digest(avatar.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(avatar.hashCode());
		}
	}
}
