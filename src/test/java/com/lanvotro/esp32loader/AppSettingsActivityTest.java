/*
 * Checks the settings screen as a user would meet it. Each test stores values through
 * PreferenceHelper or the screen's private preferences file, starts the activity through Screen,
 * clicks rows and picks dialog items or buttons. It then asserts both the summaries shown and the
 * values stored. The upload-method rules depend on the network state, so some tests fake a WiFi
 * connection with Screen.setWifiConnected before the screen starts. Robolectric gives each test a
 * fresh application, so stored values do not carry from one test to the next.
 */
package com.lanvotro.esp32loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.lanvotro.esp32loader.preferences.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

	/**
	 * The application context. Values written through it are the same ones the activity reads when
	 * it opens.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void opensWithToolbarStoredSummariesAndMenu() {
		PreferenceHelper.setSsidName(context, "home");
		PreferenceHelper.setSsidPassword(context, "secret");
		PreferenceHelper.setToken1(context, "tok");
		PreferenceHelper.setHomeFolder(context, "/sdcard/esp");
		// The target address lives in the activity's own file named by MY_PREFS_NAME rather than
		// in PreferenceHelper's store, so it is written there directly. commit finishes the write
		// before the screen starts.
		context.getSharedPreferences(AppSettingsActivity.MY_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("pref_scan_device", "10.0.0.9").commit();

		AppSettingsActivity activity = Screen.start().get();

		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// The toolbar shows the settings title, an up arrow and a menu that holds the show-intro
		// item.
		assertEquals(context.getString(R.string.action_settings), toolbar.getTitle().toString());
		assertNotNull(toolbar.getNavigationIcon());
		assertNotNull(toolbar.getMenu().findItem(R.id.show_intro));
		assertEquals("home", activity.findPreference("pref_set_ssid").getSummary());
		assertEquals("secret", activity.findPreference("pref_set_password").getSummary());
		assertEquals("tok", activity.findPreference("pref_set_token1").getSummary());
		assertEquals("/sdcard/esp", activity.findPreference("pref_set_homefolder").getSummary());
		assertEquals("10.0.0.9", activity.findPreference("pref_scan_device").getSummary());
		// No upload method was stored, so the list shows the default USB, the same value
		// PreferenceHelper.getUploadVia gives on empty preferences.
		assertEquals("USB", activity.findPreference("pref_uploadvia").getSummary());
		// SDK 35: the upload settings category is gone.
		assertNull(activity.findPreference("upload_settings"));
	}

	/**
	 * No network is faked here. A stored WiFi choice is therefore reset to USB when the screen
	 * opens, and the target row is disabled.
	 */
	@Test
	public void storedWifiFallsBackToUsbWithoutWifiOrHotspot() {
		PreferenceHelper.setUploadVia(context, "WiFi/Hotspot");
		AppSettingsActivity activity = Screen.start().get();
		assertEquals("USB", ((ListPreference) activity.findPreference("pref_uploadvia")).getValue());
		assertFalse(activity.findPreference("pref_scan_device").isEnabled());
	}

	@Test
	public void storedWifiStaysWhenWifiIsConnected() {
		// This must run before start, because the screen checks the connection while it opens; the
		// test above differs only by leaving this out.
		Screen.setWifiConnected();
		PreferenceHelper.setUploadVia(context, "WiFi/Hotspot");
		AppSettingsActivity activity = Screen.start().get();
		assertEquals("WiFi/Hotspot", ((ListPreference) activity.findPreference("pref_uploadvia")).getValue());
		assertTrue(activity.findPreference("pref_scan_device").isEnabled());
		// While WiFi is the upload method, the reset-method row is disabled and the target row is
		// enabled.
		assertFalse(activity.findPreference("pref_resetmethod").isEnabled());
	}

	@Test
	public void choosingUploadMethodSwitchesTargetAndResetOptions() {
		Screen.setWifiConnected();
		AppSettingsActivity activity = Screen.start().get();

		Screen.click(activity, "pref_uploadvia");
		// In the upload list, index 1 is WiFi/Hotspot and index 0 is USB.
		Screen.choose((AlertDialog) Screen.latestDialog(), 1);

		assertEquals("WiFi/Hotspot", PreferenceHelper.getUploadVia(context));
		// The summary shows the entry text, WiFi, while the stored value is WiFi/Hotspot.
		assertEquals("WiFi", activity.findPreference("pref_uploadvia").getSummary());
		assertTrue(activity.findPreference("pref_scan_device").isEnabled());
		assertTrue(activity.findPreference("pref_ipmanual").isEnabled());
		assertFalse(activity.findPreference("pref_resetmethod").isEnabled());
		TextView bar = Screen.snackbarText(activity);
		assertEquals("Ensure ESP32 has been loaded firmware OTA before", bar.getText().toString());
		// The snackbar's colour is on the text view's grandparent, the bar layout itself, and here
		// it must be the app's blue.
		assertEquals(context.getColor(R.color.blue), ((ColorDrawable) ((View) bar.getParent().getParent()).getBackground()).getColor());
		// Index 0 of getCompoundDrawables is the left-hand drawable, so the message has an icon in
		// front of it.
		assertNotNull(bar.getCompoundDrawables()[0]);

		Screen.click(activity, "pref_uploadvia");
		// Choosing USB again reverses all three enabled states.
		Screen.choose((AlertDialog) Screen.latestDialog(), 0);

		assertFalse(activity.findPreference("pref_scan_device").isEnabled());
		assertFalse(activity.findPreference("pref_ipmanual").isEnabled());
		assertTrue(activity.findPreference("pref_resetmethod").isEnabled());
	}

	@Test
	public void wifiIsRefusedWithoutWifiOrHotspot() {
		AppSettingsActivity activity = Screen.start().get();

		Screen.click(activity, "pref_uploadvia");
		Screen.choose((AlertDialog) Screen.latestDialog(), 1);

		// The latest dialog is the alert opened after the WiFi choice. The test checks that it is
		// showing, names the WiFi settings, and that USB is still stored.
		Dialog alert = Screen.latestDialog();
		assertTrue(alert.isShowing());
		assertEquals("WiFi settings", Screen.title(alert));
		assertEquals("USB", PreferenceHelper.getUploadVia(context));
	}

	@Test
	public void manualIpSwitchesTitleAndIpDialogStoresOnOkOnly() {
		Screen.setWifiConnected();
		PreferenceHelper.setUploadVia(context, "WiFi/Hotspot");
		AppSettingsActivity activity = Screen.start().get();
		Preference target = activity.findPreference("pref_scan_device");
		SharedPreferences myPrefs = context.getSharedPreferences(AppSettingsActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);

		// Each click on the manual-IP row flips it. The first click gives the target row its
		// manual title, and the click at the end of the test restores the normal title.
		Screen.click(activity, "pref_ipmanual");
		assertEquals(context.getString(R.string.target_title_manual), target.getTitle());

		Screen.click(activity, "pref_scan_device");
		Dialog dialog = Screen.latestDialog();
		assertEquals("Enter IP address", Screen.title(dialog));
		EditText input = dialog.findViewById(R.id.et_ip);
		// With no address stored, the IP field opens with 192.168.0.2.
		assertEquals("192.168.0.2", input.getText().toString());
		input.setText("192.168.4.1");
		// Cancel must neither store the typed address nor change the summary. The key stays absent
		// from the private file.
		Screen.press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("192.168.0.2", target.getSummary());
		assertFalse(myPrefs.contains("pref_scan_device"));

		Screen.click(activity, "pref_scan_device");
		dialog = Screen.latestDialog();
		((EditText) dialog.findViewById(R.id.et_ip)).setText("192.168.4.1");
		// Only OK writes the address to the private file and shows it as the summary.
		Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("192.168.4.1", target.getSummary());
		assertEquals("192.168.4.1", myPrefs.getString("pref_scan_device", null));

		Screen.click(activity, "pref_ipmanual");
		assertEquals(context.getString(R.string.target_title), target.getTitle());
	}

	@Test
	public void passwordAndTokenDialogsStoreAndShowTheirText() {
		PreferenceHelper.setSsidPassword(context, "old");
		AppSettingsActivity activity = Screen.start().get();

		Screen.click(activity, "pref_set_password");
		Dialog dialog = Screen.latestDialog();
		// The dialog's field has no known id, so the first EditText in the view tree is taken.
		EditText text = Screen.find(dialog.getWindow().getDecorView(), EditText.class).get(0);
		assertEquals("old", text.getText().toString());
		text.setText("new-pass");
		Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("new-pass", PreferenceHelper.getSsidPassword(context));
		assertEquals("new-pass", activity.findPreference("pref_set_password").getSummary());

		Screen.click(activity, "pref_set_token1");
		dialog = Screen.latestDialog();
		Screen.find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("tok-1");
		Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("tok-1", PreferenceHelper.getToken1(context));
		assertEquals("tok-1", activity.findPreference("pref_set_token1").getSummary());
	}

	@Test
	public void homeFolderAndResetMethodSummariesFollowChanges() {
		AppSettingsActivity activity = Screen.start().get();

		Screen.click(activity, "pref_set_homefolder");
		Dialog dialog = Screen.latestDialog();
		Screen.find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("/sdcard/fw");
		Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("/sdcard/fw", activity.findPreference("pref_set_homefolder").getSummary());
		assertEquals("/sdcard/fw", PreferenceHelper.getHomeFolder(context));

		Screen.click(activity, "pref_resetmethod");
		// Index 1 of the reset list is the manual BOOT-button method. Its stored value and its
		// summary are the same text.
		Screen.choose((AlertDialog) Screen.latestDialog(), 1);
		assertEquals("Manual (BOOT button)", activity.findPreference("pref_resetmethod").getSummary());
		assertEquals("Manual (BOOT button)", PreferenceHelper.getResetMethod(context));
	}

	@Test
	public void showIntroOpensIntroAfterConfirmAndUpArrowLeaves() {
		AppSettingsActivity activity = Screen.start().get();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);

		// performIdentifierAction runs the menu item as a tap would. Idling then lets the confirm
		// dialog show before its OK is pressed.
		toolbar.getMenu().performIdentifierAction(R.id.show_intro, 0);
		Screen.idle();
		Screen.press(Screen.latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// Robolectric records started activities rather than launching them. The intent is read
		// back here and used below to build the intro screen by hand.
		Intent intro = shadowOf(activity).getNextStartedActivity();
		assertEquals(CanteenIntroActivity.class.getName(), intro.getComponent().getClassName());

		// The first ImageButton in the toolbar is its up arrow, and pressing it finishes the
		// settings screen.
		Screen.find(toolbar, ImageButton.class).get(0).performClick();
		assertTrue(activity.isFinishing());

		// The intro is built from the recorded intent. Its text must describe USB and WiFi
		// loading, and its done button finishes it.
		CanteenIntroActivity introActivity = Robolectric.buildActivity(CanteenIntroActivity.class, intro).setup().get();
		assertTrue(Screen.find(introActivity.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(view -> view.getText().toString().contains("ESP32 board over USB or over WiFi")));
		introActivity.findViewById(R.id.intro_done).performClick();
		assertTrue(introActivity.isFinishing());
	}

	@Test
	public void restartIsKeptAcrossRecreationAndFromBundleExtra() {
		Screen.setWifiConnected();
		ActivityController<AppSettingsActivity> controller = Screen.start();
		Screen.click(controller.get(), "pref_uploadvia");
		Screen.choose((AlertDialog) Screen.latestDialog(), 1);
		// recreate runs the save and restore cycle. After a WiFi choice, the rebuilt screen still
		// saves restart as true.
		controller.recreate();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		assertTrue(saved.getBoolean("restart"));

		// The second case passes restart=true inside a Bundle stored under the extra named bundle,
		// and checks that a freshly started screen keeps the flag in its saved state.
		Bundle bundle = new Bundle();
		bundle.putBoolean("restart", true);
		Intent intent = new Intent(context, AppSettingsActivity.class).putExtra("bundle", bundle);
		ActivityController<AppSettingsActivity> started = Robolectric.buildActivity(AppSettingsActivity.class, intent).setup();
		Bundle out = new Bundle();
		started.saveInstanceState(out);
		assertTrue(out.getBoolean("restart"));
	}

	@Test
	public void publicHelpersReadHostNameAndBuildTestRow() {
		// The shadow fakes the net.hostname system property. When that property is set,
		// getHostName returns it rather than the argument passed in.
		ShadowSystemProperties.override("net.hostname", "esp32-bench");
		assertEquals("esp32-bench", AppSettingsActivity.getHostName("none"));

		AppSettingsActivity activity = Screen.start().get();
		// Given no view, getView builds a row with a Test label and a ToggleButton. Given a view,
		// it returns that same object, which the == check proves.
		LinearLayout row = (LinearLayout) activity.getView(null, null);
		assertEquals("Test", ((TextView) row.getChildAt(0)).getText().toString());
		assertTrue(row.getChildAt(1) instanceof ToggleButton);
		View given = new View(activity);
		assertTrue(given == activity.getView(given, (ViewGroup) null));
	}
}
