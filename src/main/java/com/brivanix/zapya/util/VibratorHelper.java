/*
 * Single shared wrapper around the system Vibrator. Touch vibrations and patterns run only while
 * touchEnabled is set; that flag is read once from PrefsManager when the instance is made. Alerts
 * run only while alertEnabled is set, and it starts true. The setters change these flags in memory
 * only.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.os.Vibrator;

import com.brivanix.library.settings.PrefsManager;

public class VibratorHelper {
	private Vibrator mVibrator;
	private boolean touchEnabled;
	private boolean alertEnabled = true;

	private static VibratorHelper instance;

	private VibratorHelper(Context context) {
		this.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.touchEnabled = PrefsManager.getInstance().isEnableVibrate();
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized VibratorHelper getInstance(Context context) {
		if (instance == null) {
			instance = new VibratorHelper(context);
		}
		return instance;
	}

	public void vibrateTouch(long millisecond) {
		if (touchEnabled) {
			mVibrator.vibrate(millisecond);
		}
	}

	public void vibrateAlert(long millisecond) {
		if (alertEnabled) {
			mVibrator.vibrate(millisecond);
		}
	}

	public void vibratePattern(long[] pattern, int repeat) {
		if (touchEnabled) {
			mVibrator.vibrate(pattern, repeat);
		}
	}

	public void setTouchEnabled(boolean enable) {
		touchEnabled = enable;
	}

	public void setAlertEnabled(boolean enable) {
		alertEnabled = enable;
	}
}
