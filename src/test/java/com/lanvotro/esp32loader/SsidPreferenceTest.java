/*
 * Checks the SSID dialog opened from pref_set_ssid, which has a text field, a Manually checkbox
 * and a Scan button. Before each test a stored network name is set, the dialog is opened and its
 * views are found. Scanning checks the location permission first and then GPS. It shows a progress
 * dialog and then a Select a network list. A pick fills the field, and only OK stores the name and
 * clears the manual flag.
 */
package com.lanvotro.esp32loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvotro.esp32loader.preferences.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SsidPreferenceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private AppSettingsActivity activity;
	private Dialog dialog;
	private EditText field;
	private CheckBox manually;
	private Button scan;

	/**
	 * Runs before every test, so each one starts with the SSID dialog open over a screen whose
	 * stored name is stored-net.
	 */
	@Before
	public void openSsidDialog() {
		PreferenceHelper.setSsidName(context, "stored-net");
		activity = Screen.start().get();
		Screen.click(activity, "pref_set_ssid");
		dialog = Screen.latestDialog();
		field = Screen.find(dialog.getWindow().getDecorView(), EditText.class).get(0);
		manually = Screen.find(dialog.getWindow().getDecorView(), CheckBox.class).get(0);
		// The dialog has other buttons as well, so Scan is picked out by its text.
		scan = Screen.find(dialog.getWindow().getDecorView(), Button.class).stream()
				.filter(button -> "Scan".contentEquals(button.getText())).findFirst().get();
	}

	/**
	 * Sets the two things a scan checks first: the fine-location permission and whether the GPS
	 * provider is on.
	 */
	private void setLocation(boolean permission, boolean gps) {
		if (permission) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		} else {
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
	}

	/**
	 * Each fake result carries only its SSID. The shadow WifiManager hands this list to the screen
	 * when it asks for scan results.
	 */
	private void setScanResults(String... ssids) {
		List<ScanResult> results = new ArrayList<>();
		for (String ssid : ssids) {
			ScanResult result = new ScanResult();
			result.SSID = ssid;
			results.add(result);
		}
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
	}

	@Test
	public void manuallyTogglesFieldAndScanAndCancelStoresNothing() {
		assertEquals("stored-net", field.getText().toString());
		// With Manually checked, the field is editable and Scan is off. Unchecking the box swaps
		// both.
		assertTrue(manually.isChecked());
		assertTrue(field.isEnabled());
		assertFalse(scan.isEnabled());

		manually.performClick();
		assertFalse(field.isEnabled());
		assertTrue(scan.isEnabled());

		field.setText("other");
		// Cancel stores nothing: the name, the manual flag and the summary stay as they were, even
		// though the field was edited and the box unchecked.
		Screen.press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("stored-net", PreferenceHelper.getSsidName(context));
		assertTrue(PreferenceHelper.getSsidManualCb(context));
		assertEquals("stored-net", activity.findPreference("pref_set_ssid").getSummary());
	}

	@Test
	public void scanWithoutLocationPermissionAsksForIt() {
		// The permission is denied but GPS is on, so the permission check is the one that stops
		// the scan.
		setLocation(false, true);
		manually.performClick();
		scan.performClick();
		Dialog ask = Screen.latestDialog();
		assertEquals("Request location permission", Screen.title(ask));
		Screen.press(ask, AlertDialog.BUTTON_POSITIVE);
		// OK on the request dialog asks Android for fine location, and the shadow records the
		// request.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void gpsOffOffersSettingsAndContinueWithoutStillScans() throws Exception {
		// The permission is granted but GPS is off, so the GPS dialog appears instead.
		setLocation(true, false);
		setScanResults("lab");
		manually.performClick();

		scan.performClick();
		Dialog gps = Screen.latestDialog();
		assertEquals("Request enable GPS", Screen.title(gps));
		// OK opens the system location settings. The next Scan shows the dialog again, and its
		// negative button continues without GPS and still lists the network.
		Screen.press(gps, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		scan.performClick();
		Screen.press(Screen.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		// The results arrive after work off the main thread, so the list is polled for rather than
		// read at once.
		assertEquals(Arrays.asList("lab"), Screen.items(Screen.waitForDialog("Select a network")));
	}

	@Test
	public void scanWithNoNetworksClosesTheProgressDialog() throws Exception {
		setLocation(true, true);
		setScanResults();
		manually.performClick();

		scan.performClick();
		Dialog progress = Screen.latestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The broadcast is sent again every 20 ms, with idle delivering it, until the progress
		// dialog closes or 5 s pass. If time runs out, the assertion below fails.
		long end = System.currentTimeMillis() + 5000;
		while (progress.isShowing() && System.currentTimeMillis() < end) {
			// Robolectric announces only scans with results; a device announces empty ones too.
			context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			Screen.idle();
			Thread.sleep(20);
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void scanListsEachSsidOnceAndOkStoresThePick() throws Exception {
		setLocation(true, true);
		// The duplicate home is listed once, in first-seen order, so index 1 is lab.
		setScanResults("home", "lab", "home");
		manually.performClick();

		scan.performClick();
		AlertDialog networks = Screen.waitForDialog("Select a network");
		assertEquals(Arrays.asList("home", "lab"), Screen.items(networks));
		Screen.choose(networks, 1);
		assertEquals("lab", field.getText().toString());

		Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("lab", PreferenceHelper.getSsidName(context));
		// A network picked from the scan is stored with the manual flag false.
		assertFalse(PreferenceHelper.getSsidManualCb(context));
		assertEquals("lab", activity.findPreference("pref_set_ssid").getSummary());
	}
}
