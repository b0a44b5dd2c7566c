/*
 * Checks the WiFi target scan. With WiFi connected and upload set to WiFi/Hotspot, clicking the
 * target row shows a progress dialog and then a Choose ESP32 device list with a prompt snackbar.
 * Choosing an address stores it in the private file, shows it as the summary and closes the list.
 * The subnet.arp.table property points the scan at a temporary ARP file, so the test decides which
 * of the answering addresses have a hardware address.
 */
package com.lanvotro.esp32loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.lanvotro.esp32loader.preferences.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The subnet scan runs on 127.0.0.0/24 (surefire sets subnet.local.address), where every address
 * answers; only those with a MAC in the ARP table are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetScanTest {

	/**
	 * Removes the property after each test, so later scans read their normal table.
	 */
	@After
	public void defaultArpTable() {
		System.clearProperty("subnet.arp.table");
	}

	@Test
	public void scanListsAnsweringDevicesWithMacAndStoresTheChoice() throws Exception {
		File arp = File.createTempFile("arp", ".txt");
		arp.deleteOnExit();
		Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
				+ "127.0.0.7        0x1         0x2         24:0a:c4:00:00:07     *        lo\n"
				+ "127.0.0.8        0x1         0x0         00:00:00:00:00:00     *        lo\n").getBytes());
		// The property must be set before the click, because the scan reads the table while it
		// runs.
		System.setProperty("subnet.arp.table", arp.getPath());
		Screen.setWifiConnected();
		PreferenceHelper.setUploadVia(RuntimeEnvironment.getApplication(), "WiFi/Hotspot");
		AppSettingsActivity activity = Screen.start().get();

		Screen.click(activity, "pref_scan_device");
		AlertDialog list = Screen.waitForDialog("Choose ESP32 device");
		// The scan may end before the click returns, so the progress dialog is looked up among those shown.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Scan for ESP32...", shadowOf(progress).getMessage().toString());
		// By the time the list shows, the progress dialog must already be closed, with its message
		// still the scan text.
		assertFalse(progress.isShowing());
		assertEquals(Collections.singletonList("127.0.0.7"), Screen.items(list));
		assertEquals("Select the IP address used ESP32 device", Screen.snackbarText(activity).getText().toString());

		// Choosing the only entry stores it, sets the summary and closes the list.
		Screen.choose(list, 0);
		assertEquals("127.0.0.7", activity.findPreference("pref_scan_device").getSummary());
		assertEquals("127.0.0.7", activity.getSharedPreferences(AppSettingsActivity.MY_PREFS_NAME, Context.MODE_PRIVATE)
				.getString("pref_scan_device", null));
		assertFalse(list.isShowing());
	}
}
