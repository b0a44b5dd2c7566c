/*
 * Drives the settings screen for the tests. start builds the activity, then click, choose and
 * press act on rows, list items and dialog buttons. Each of those idles the main looper
 * afterwards, so posted work, such as a dialog a click opens, has run before the test looks.
 * latestDialog, title, items, find and snackbarText read back what is on screen, and waitForDialog
 * polls in real time for dialogs that background work opens.
 */
package com.lanvotro.esp32loader;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts the settings screen and works it as a user would.
 */
final class Screen {

	private Screen() {}

	static ActivityController<AppSettingsActivity> start() {
		// setup takes the activity through create, start and resume, so its preference list is
		// ready to click.
		return Robolectric.buildActivity(AppSettingsActivity.class).setup();
	}

	/**
	 * Fakes a connected WiFi network in the shadow ConnectivityManager. Call it before start,
	 * because the screen reads the state when it opens.
	 */
	static void setWifiConnected() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Clicks the row of the preference with this key. */
	static void click(AppSettingsActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by identity against the Preference object the adapter holds. If the
			// key has no row, the AssertionError names it rather than failing silently.
			if (adapter.getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError(key + " is not on the screen");
	}

	/** Chooses an item of a list dialog. */
	static void choose(AlertDialog dialog, int index) {
		// Clicking the item at this index runs the dialog's choice handler. Idling then lets any
		// dialog it opens or closes settle.
		dialog.getListView().performItemClick(null, index, 0);
		idle();
	}

	static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String title(Dialog dialog) {
		CharSequence title = shadowOf(dialog).getTitle();
		// Returns null for a dialog with no title, rather than the text "null".
		return title == null ? null : title.toString();
	}

	/** Waits for background work to show a dialog with this title. */
	static AlertDialog waitForDialog(String title) throws InterruptedException {
		// Real time is used because the work runs on other threads. Each 20 ms pause lets that
		// work progress, and idle then runs whatever it posted to the main thread. After 60 s the
		// test fails.
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end) {
			idle();
			Dialog dialog = latestDialog();
			// The dialog must be showing and have exactly this title, so an older or closed dialog
			// is never returned.
			if (dialog != null && dialog.isShowing() && title.equals(title(dialog))) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("No dialog titled " + title);
	}

	static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<>();
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item's toString gives the text listed, for example one SSID per network.
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	/** The views of this type under root, in tree order. */
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first with the parent before its children, so index 0 is the first match in tree
		// order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The text of the bar shown on the screen, or null. */
	static TextView snackbarText(AppSettingsActivity activity) {
		// Returns null when no snackbar is on screen.
		return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
	}
}
