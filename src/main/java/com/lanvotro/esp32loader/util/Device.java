package com.lanvotro.esp32loader.util;

import android.os.Build;

/**
 * Checks of the Android version that the app runs on.
 */
public final class Device {

	private Device() {}

	public static boolean isKitKatApi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
