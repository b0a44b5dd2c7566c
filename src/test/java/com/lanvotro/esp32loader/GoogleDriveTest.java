/*
 * Checks the Google Drive switch against the purchase flags in MainActivity. When unpaid, a click
 * turns the switch straight back off, leaves the home-folder row enabled and shows a Not purchased
 * dialog whose buttons buy, cancel or leave. When paid, the switch stays on and disables the
 * home-folder row until it is clicked off again. Both flags are static, so they can outlive a test
 * and are reset after each one.
 */
package com.lanvotro.esp32loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.SwitchPreference;
import android.widget.ImageView;

import com.lanvotro.esp32loader.preferences.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {

	/**
	 * The store-app and web addresses of the app's listing page. The buy button should open the
	 * first, or the second when no store app can handle the first.
	 */
	private static final String STORE = "market://details?id=com.lanvotro.esp32loader";
	private static final String WEB = "https://play.google.com/store/apps/details?id=com.lanvotro.esp32loader";

	/**
	 * Puts both static flags back to false, so a test that sets READY_TO_PURCHASE or presses Later
	 * does not affect the next test.
	 */
	@After
	public void unpaid() {
		MainActivity.READY_TO_PURCHASE = false;
		MainActivity.buyPressed = false;
	}

	/**
	 * Shared unpaid steps: clicks the switch, checks it was refused and the folder row left alone,
	 * then returns the dialog so the caller can press one of its buttons.
	 */
	private AlertDialog refusedDialog(AppSettingsActivity activity) {
		Screen.click(activity, "pref_googledrive");
		assertFalse(((SwitchPreference) activity.findPreference("pref_googledrive")).isChecked());
		assertFalse(PreferenceHelper.googleDrive(activity));
		assertTrue(activity.findPreference("pref_set_homefolder").isEnabled());
		AlertDialog dialog = (AlertDialog) Screen.latestDialog();
		assertEquals("Not purchased", Screen.title(dialog));
		assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
		return dialog;
	}

	@Test
	public void unpaidSwitchTurnsBackOffAndBuyOpensStore() {
		AppSettingsActivity activity = Screen.start().get();
		Screen.press(refusedDialog(activity), AlertDialog.BUTTON_NEUTRAL);
		// The neutral button buys. Activity checks are off here, so the store intent is accepted
		// and recorded.
		assertEquals(Uri.parse(STORE), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void buyFallsBackToWebLinkWithoutStoreApp() {
		AppSettingsActivity activity = Screen.start().get();
		// With checkActivities on, starting an intent that nothing resolves throws. Only a browser
		// for the web address is registered, so the store intent fails and the web address is
		// opened instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);

		Screen.press(refusedDialog(activity), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Uri.parse(WEB), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void cancelStaysAndLaterMarksBuyPressedAndLeaves() {
		AppSettingsActivity activity = Screen.start().get();
		// The negative button, Cancel, only closes the dialog: nothing is started, the screen
		// stays open and buyPressed stays false.
		Screen.press(refusedDialog(activity), AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertFalse(MainActivity.buyPressed);

		// The positive button, Later, sets buyPressed and finishes the screen.
		Screen.press(refusedDialog(activity), AlertDialog.BUTTON_POSITIVE);
		assertTrue(MainActivity.buyPressed);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paidSwitchStaysAndTogglesHomeFolder() {
		// The flag must be set before start so the screen sees the purchase.
		MainActivity.READY_TO_PURCHASE = true;
		AppSettingsActivity activity = Screen.start().get();

		Screen.click(activity, "pref_googledrive");
		assertTrue(((SwitchPreference) activity.findPreference("pref_googledrive")).isChecked());
		assertTrue(PreferenceHelper.googleDrive(activity));
		assertFalse(activity.findPreference("pref_set_homefolder").isEnabled());
		// Null means no dialog was shown at any point in this test.
		assertNull(Screen.latestDialog());

		Screen.click(activity, "pref_googledrive");
		assertTrue(activity.findPreference("pref_set_homefolder").isEnabled());
	}
}
