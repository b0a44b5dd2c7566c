package com.lanvotro.esp32loader;

/**
 * This version holds only the purchase state that the settings screen reads and writes.
 */
public class MainActivity {

	/**
	 * Google Drive storage has been purchased. False as shipped; this version has no purchase flow
	 * that sets it.
	 */
	public static boolean READY_TO_PURCHASE = false;

	/**
	 * Set when "Later" is chosen in the settings screen's not-purchased dialog.
	 */
	public static boolean buyPressed = false;
}
