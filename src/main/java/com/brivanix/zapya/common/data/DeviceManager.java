package com.brivanix.zapya.common.data;

import android.os.Build;

/**
 * This device as other users see it: its nickname is the device's model name.
 */
public class DeviceManager {
	public static String nickName = Build.MODEL;
}
