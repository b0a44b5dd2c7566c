/*
 * Runs the settings screen: preferences are inflated from XML, their summaries are filled from
 * stored values, and dependent items are enabled or disabled as the upload method and the
 * pref_googledrive switch change. The target device IP comes either from a background subnet scan
 * (findSubnetDevices task, appendResultsText, createListPreferenceDialog) or from a typed dialog,
 * and both paths store it in the MY_PREFS_NAME file. A lazily created AppCompatDelegate gives this
 * PreferenceActivity a toolbar and menu inflater, and lifecycle callbacks forward to it. A
 * preference listener is active only between onResume and onPause, and the restart flag it raises
 * is kept across recreation.
 */
package com.lanvotro.esp32loader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.lanvotro.esp32loader.preferences.CheckEditTextPreference;
import com.lanvotro.esp32loader.preferences.EditTextDialogPasswordPreference;
import com.lanvotro.esp32loader.preferences.EditTextDialogToken1Preference;
import com.lanvotro.esp32loader.preferences.PreferenceHelper;
import com.stealthcopter.networktools.SubnetDevices;
import com.stealthcopter.networktools.subnet.Device;

import de.mateware.snacky.Snacky;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The deprecated android.preference APIs are used throughout, so the warning is suppressed for the
 * whole class.
 */
@SuppressWarnings("deprecation")
public class AppSettingsActivity extends PreferenceActivity {

	/**
	 * Name of the private preference file that holds the chosen target IP under the key
	 * pref_scan_device; onCreate reads it back for the summary, and both pick dialogs write to it.
	 */
	public static final String MY_PREFS_NAME = "MyPrefsFile";
	protected static final String chkKey = "ChkKey";
	/**
	 * Mirrors the pref_ipmanual switch: it is set in onCreate from the switch's stored state and
	 * then by its change listener. When true, tapping the target opens the manual entry dialog
	 * instead of starting a scan.
	 */
	private boolean ipManualStatus;
	private CheckBox checkBox;
	private EditText editText;
	private boolean chkValue;
	private String etValue;
	/**
	 * Raised by mListener when one of several settings keys changes; it is written to and read
	 * from the saved-state bundle under "restart" so it survives recreation.
	 */
	private boolean restart = false;
	/**
	 * IP addresses found by the last scan; cleared in onPreExecute, appended only on the UI
	 * thread, and indexed by the list dialog's click position.
	 */
	List<String> listItems = new ArrayList<>();
	/**
	 * Spinner shown for the length of a scan; it is created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Type codes for snackyBar, which picks colour and icon from them; any other value shows
	 * nothing.
	 */
	int CONFIRM = 1;
	int ERROR = -1;
	int INFO = 2;
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so setting changes
	 * are handled only while the screen is in the foreground.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mListener;
	/**
	 * Both are looked up at the end of onCreate so that the upload category can be removed on
	 * newer platform versions.
	 */
	PreferenceScreen pPreferenceScreen;
	PreferenceCategory pCategoryUploadSettings;
	/**
	 * Created on first use by getDelegate and shared by every toolbar, menu and lifecycle call.
	 */
	private AppCompatDelegate mDelegate;

	/**
	 * Runs one subnet scan off the UI thread: onPreExecute shows a non-cancelable spinner and
	 * empties listItems, doInBackground blocks until the scan reports it is finished, and
	 * onPostExecute opens the pick list.
	 */
	private class findSubnetDevices extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Found devices reach listItems only through appendResultsText, which posts to the UI
			// thread. The scan runs in the background, so this waits for it to finish.
			final CountDownLatch finished = new CountDownLatch(1);
			SubnetDevices.fromLocalAddress().findDevices(new SubnetDevices.OnSubnetDeviceFound() {
				@Override
				public void onDeviceFound(Device device) {
					// Called once per responding host; the device fields are handed to
					// appendResultsText, which decides on the UI thread whether to keep the IP.
					appendResultsText(device.ip, device.mac, device.hostname);
				}

				@Override
				public void onFinished(ArrayList<Device> devicesFound) {
					finished.countDown();
				}
			});
			try {
				// If the wait is interrupted, the stack trace is printed and the task still
				// returns, so the list may open with only part of the results.
				finished.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The scan has finished and its results were posted before this, so listItems holds
			// them all.
			progressDialog.dismiss();
			createListPreferenceDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AppSettingsActivity.this);
			progressDialog.setMessage("Scan for ESP32...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Cleared here, on the UI thread before the scan starts, so results from an earlier
			// scan are not carried into this one.
			listItems.clear();
		}

	}

	/**
	 * Posts the result to the UI thread so that listItems is only changed there. A host whose MAC
	 * address is null is logged but not listed; for example, a device reported with an IP but no
	 * MAC appears in the log only.
	 */
	private void appendResultsText(final String ip, final String mac, final String hostname) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("qwer-ip", ip);
				if (mac != null) {
					listItems.add(ip);
					Log.d("qwer-ip", ip + " hostname:" + hostname);
				}
			}
		});
	}

	/**
	 * Lets the user type the target IP by hand. The field starts with the current summary, and OK
	 * writes the text, even if it is empty, to both the summary and the MY_PREFS_NAME file; CANCEL
	 * leaves both unchanged.
	 */
	private void createEditTextPreferenceDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter IP address");
		View customLayout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout, null);
		final AppCompatEditText input = customLayout.findViewById(R.id.et_ip);
		alert.setView(customLayout);
		alert.create();
		input.setText(findPreference("pref_scan_device").getSummary());
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				findPreference("pref_scan_device").setSummary(input.getText().toString());
				SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("pref_scan_device", input.getText().toString());
				// apply writes asynchronously; the summary was already updated above, so the
				// screen shows the new value at once.
				editor.apply();
			}
		});
		alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Shows the scanned IPs as a pick list. The click position indexes listItems, so the list must
	 * not change while the dialog is open; for example, tapping the second row stores
	 * listItems.get(1). When no devices were found, the dialog opens with no rows.
	 */
	private void createListPreferenceDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Choose ESP32 device");
		alert.setItems(listItems.toArray(new CharSequence[listItems.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String ipDevice = listItems.get(which); // listItems find from findSubnetDevices()
				findPreference("pref_scan_device").setSummary(ipDevice);
				SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("pref_scan_device", ipDevice);
				editor.apply();
			}
		});
		AlertDialog alertList = alert.create();
		alertList.show();
		// The hint is shown together with the dialog, not after a choice is made.
		snackyBar("Select the IP address used ESP32 device", INFO, Snacky.LENGTH_LONG);
	}

	/**
	 * Starts the same scan as the findSubnetDevices task, but without a spinner, without waiting
	 * and without opening the pick list; results still reach listItems through appendResultsText.
	 */
	private void findSubnetDevices() {
		SubnetDevices.fromLocalAddress().findDevices(new SubnetDevices.OnSubnetDeviceFound() {
			@Override
			public void onDeviceFound(Device device) {
				appendResultsText(device.ip, device.mac, device.hostname);
			}

			@Override
			public void onFinished(ArrayList<Device> devicesFound) {

			}
		});
	}

	/**
	 * Creates the delegate on the first call, with no callback, and returns the same instance
	 * afterwards, so every forwarded call reaches one object.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	/**
	 * Reads the net.hostname system property by calling Build's non-public getString method
	 * through reflection; any failure, such as the method being absent or inaccessible, returns
	 * defValue instead.
	 */
	public static String getHostName(String defValue) {
		try {
			Method getString = Build.class.getDeclaredMethod("getString", String.class);
			getString.setAccessible(true);
			return getString.invoke(null, "net.hostname").toString();
		} catch (Exception ex) {
			return defValue;
		}
	}

	/**
	 * Finds getWifiApConfiguration among WifiManager's declared methods by name and reads the SSID
	 * from its result. If no method of that name exists, or the call throws one of the caught
	 * reflection errors, the empty initial value is returned.
	 */
	private String getSsidHotspot() {

		String ssid = "";

		WifiManager wMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Method[] wmMethods = wMan.getClass().getDeclaredMethods();

		for (Method method : wmMethods) {
			if (method.getName().equals("getWifiApConfiguration")) {
				try {
					ssid = ((WifiConfiguration) method.invoke(wMan)).SSID;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return ssid;
	}

	/**
	 * Asks WifiManager through reflection whether the hotspot is on. It returns false when no
	 * isWifiApEnabled method is declared or when invoking it throws one of the caught exceptions.
	 */
	private boolean getStatusHotspot() {
		WifiManager wMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Method[] wmMethods = wMan.getClass().getDeclaredMethods();
		boolean isWifiApEnabled = false;
		for (Method method : wmMethods) {
			if (method.getName().equals("isWifiApEnabled")) {

				try {
					isWifiApEnabled = (Boolean) method.invoke(wMan);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return isWifiApEnabled;
	}

	/**
	 * The action bar and toolbar are handled by the delegate, since PreferenceActivity has no
	 * support action bar of its own.
	 */
	private ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	private void setSupportActionBar(@Nullable Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	/**
	 * Menu inflation also goes through the delegate, so menus match the support toolbar set in
	 * onCreate.
	 */
	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	/**
	 * Builds a horizontal row with a text label that takes the spare width (weight 1) and a toggle
	 * button after it. A non-null convertView is returned as it is, and its children are not
	 * rebuilt.
	 */
	public View getView(View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = new LinearLayout(this);
			((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);

			TextView title = new TextView(this);
			title.setText("Test");
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleParams.weight = 1f;
			((LinearLayout) convertView).addView(title, titleParams);

			ToggleButton toggle = new ToggleButton(this);
			((LinearLayout) convertView).addView(toggle);
		}
		return convertView;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Order matters here: the delegate's view factory has to be installed and its onCreate run
	 * before super.onCreate, as AppCompatDelegate requires.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// A bundle passed in the intent under "bundle" is used as saved state only on a fresh
		// start; real saved state takes precedence.
		if (getIntent().hasExtra("bundle") && savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras().getBundle("bundle");
		}
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		String uploadVia = PreferenceHelper.getUploadVia(this);
		// If upload is set to a WiFi mode but WiFi is not connected and the hotspot is off, the
		// stored choice falls back to USB before the preferences are loaded.
		if (!mWifi.isConnected() && !getStatusHotspot() && uploadVia.contains(getString(R.string.wifi))) {
			PreferenceHelper.setUploadVia(this, "USB");
		}
		// setContentView is overridden to go through the delegate, so the toolbar layout is
		// inflated by AppCompat.
		setContentView(R.layout.app_bar_setting);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.action_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Summaries and enabled states below depend on these preferences being inflated first;
		// every findPreference call after this assumes its key exists in the XML.
		addPreferencesFromResource(R.xml.preferences_advanced);
		Preferences.sync(this.getPreferenceManager());

		EditTextDialogPasswordPreference etPasswordDialog = (EditTextDialogPasswordPreference) findPreference("pref_set_password");
		etPasswordDialog.setSummary(PreferenceHelper.getSsidPassword(this));

		EditTextDialogToken1Preference etTokenDialog = (EditTextDialogToken1Preference) findPreference("pref_set_token1");
		etTokenDialog.setSummary(PreferenceHelper.getToken1(this));

		CheckEditTextPreference cetSsidPreference = (CheckEditTextPreference) findPreference("pref_set_ssid");
		cetSsidPreference.setSummary(PreferenceHelper.getSsidName(this));

		EditTextPreference etHomeFolder = (EditTextPreference) findPreference("pref_set_homefolder");
		etHomeFolder.setSummary(etHomeFolder.getText());

		ListPreference lpUploadVia = (ListPreference) findPreference("pref_uploadvia");
		String value = lpUploadVia.getValue();
		// Items that only apply to network upload (scan target, manual IP) are disabled for USB,
		// and the reset-method item is enabled only for USB; mListener repeats the same rule when
		// the upload choice changes.
		if (value.contains("USB")) {
			getPreferenceScreen().findPreference("pref_scan_device").setEnabled(false);
			getPreferenceScreen().findPreference("pref_ipmanual").setEnabled(false);
			getPreferenceScreen().findPreference("pref_resetmethod").setEnabled(true);
		} else {
			getPreferenceScreen().findPreference("pref_scan_device").setEnabled(true);
			getPreferenceScreen().findPreference("pref_ipmanual").setEnabled(true);
			getPreferenceScreen().findPreference("pref_resetmethod").setEnabled(false);
		}

		// While the pref_googledrive switch is on, the local home folder setting is disabled.
		if (((SwitchPreference) findPreference("pref_googledrive")).isChecked()) {
			getPreferenceScreen().findPreference("pref_set_homefolder").setEnabled(false);
		} else {
			getPreferenceScreen().findPreference("pref_set_homefolder").setEnabled(true);
		}

		SwitchPreference spPreference = (SwitchPreference) findPreference("pref_ipmanual");

		// Show target preference
		if (spPreference.isChecked()) {
			ipManualStatus = true;
			findPreference("pref_scan_device").setTitle(R.string.target_title_manual);
		}
		// For a switch, newValue arrives as a Boolean. The listener updates ipManualStatus and the
		// target's title, then returns true so the new state is saved.
		spPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				boolean on = Boolean.valueOf(newValue.toString());
				Preference targetPreference = findPreference("pref_scan_device");
				if (on) {
					ipManualStatus = true;
					targetPreference.setTitle(R.string.target_title_manual);
				} else {
					ipManualStatus = false;
					targetPreference.setTitle(R.string.target_title);
				}
				return true;
			}
		});

		// The summary shows the IP from the MY_PREFS_NAME file, or a fixed default address when
		// none has been stored yet.
		Preference targetPreference = findPreference("pref_scan_device");
		SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
		String defIp = prefs.getString("pref_scan_device", "192.168.0.2");
		targetPreference.setSummary(defIp);
		targetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Scan or manual entry is chosen by ipManualStatus at tap time, so toggling the
				// switch takes effect on the next tap.
				if (!ipManualStatus) {
					try {
						// A new task object is needed for each tap, because an AsyncTask instance
						// can be executed only once.
						new findSubnetDevices().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					createEditTextPreferenceDialog();

				}
				return true;
			}
		});

		// listen for events.
		mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// listener implementation
				Preferences.sync(getPreferenceManager(), key);
				// Each branch matches a key string resource, refreshes the affected summary or
				// enabled states, and raises restart; keys not listed here are only passed to
				// Preferences.sync.
				if (key.equals(getString(R.string.pref_set_ssid_key))) {
					CheckEditTextPreference cetPreference = (CheckEditTextPreference) findPreference(key);
					cetPreference.setSummary(cetPreference.getValueEt());
					restart = true;
				} else if (key.equals(getString(R.string.pref_upload_via_key))) {
					ListPreference lpPreference = (ListPreference) findPreference(key);
					if (lpPreference.getValue().contains("USB")) {
						getPreferenceScreen().findPreference("pref_scan_device").setEnabled(false);
						getPreferenceScreen().findPreference("pref_ipmanual").setEnabled(false);
						getPreferenceScreen().findPreference("pref_resetmethod").setEnabled(true);
					} else {
						getPreferenceScreen().findPreference("pref_scan_device").setEnabled(true);
						getPreferenceScreen().findPreference("pref_ipmanual").setEnabled(true);
						getPreferenceScreen().findPreference("pref_resetmethod").setEnabled(false);
						// The hint appears only when switching away from USB, since network upload
						// needs the ESP32 to already run OTA firmware.
						snackyBar("Ensure ESP32 has been loaded firmware OTA before",INFO,Snacky.LENGTH_LONG);
					}
					restart = true;
				} else if (key.equals(getString(R.string.pref_set_homefolder_key))) {
					EditTextPreference edtPreference = (EditTextPreference) findPreference(key);
					edtPreference.setSummary(edtPreference.getText());
					restart = true;
				} else if (key.equals(getString(R.string.pref_set_update_key))) {
					// Under the update key, the summary is refreshed from the SSID password read
					// through PreferenceHelper.
					EditTextDialogPasswordPreference edtPreference = (EditTextDialogPasswordPreference) findPreference(key);
					String ssidPassword = PreferenceHelper.getSsidPassword(AppSettingsActivity.this);
					edtPreference.setSummary(ssidPassword);
					restart = true;
				} else if (key.equals(getString(R.string.pref_set_token1_key))) {
					EditTextDialogToken1Preference etToken1Preference = (EditTextDialogToken1Preference) findPreference(key);
					String token1 = PreferenceHelper.getToken1(AppSettingsActivity.this);
					etToken1Preference.setSummary(token1);
					restart = true;
				} else if (key.equals(getString(R.string.pref_set_hotspot_key))) {
					restart = true;
				} else if (key.equals(getString(R.string.pref_googledrive_key))) {
					if (((SwitchPreference) findPreference(key)).isChecked()) {
						getPreferenceScreen().findPreference("pref_set_homefolder").setEnabled(false);
					} else {
						getPreferenceScreen().findPreference("pref_set_homefolder").setEnabled(true);
					}
					restart = true;
				} else if (key.equals(getString(R.string.pref_set_restart_wifi_key))) {
					restart = true;
				}
			}
		};
		final SwitchPreference SwitchPreference = (SwitchPreference) findPreference("pref_googledrive");
		// Preference.performClick toggles the switch before calling this listener, so isChecked is
		// already the new state. While MainActivity.READY_TO_PURCHASE is false, turning the switch
		// on is undone at once and an offer dialog is shown, while turning it off is allowed.
		// Returning true marks the click as handled.
		SwitchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!MainActivity.READY_TO_PURCHASE && SwitchPreference.isChecked()) {
					SwitchPreference.setChecked(false);
					AlertDialog alertDialog = new AlertDialog.Builder(AppSettingsActivity.this).create();
					View view = getLayoutInflater().inflate(R.layout.feature_google_drive_dialog, null);
					alertDialog.setView(view);
					alertDialog.setIcon(getResources().getDrawable(R.mipmap.ic_launcher_playstore));
					alertDialog.setTitle(getString(R.string.not_purchased));
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.buy), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The store app is tried first; if no activity can handle that
								// intent, the same page is opened through a web address.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvotro.esp32loader")));
							} catch (android.content.ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanvotro.esp32loader")));
							}
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					// The Later button sets MainActivity.buyPressed and leaves this screen.
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.later), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.buyPressed = true;
							onBackPressed();
						}
					});
					alertDialog.show();
					TextView textView = alertDialog.findViewById(android.R.id.message);
					textView.setTextSize(14);
				}
				return true;
			}
		});

		final ListPreference listPreferenceWifi = (ListPreference) findPreference("pref_uploadvia");
		listPreferenceWifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Validate if value's WiFi is Enabled
				ConnectivityManager connManager2 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi2 = connManager2.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Choices that are not WiFi modes are always accepted. A WiFi choice that also
				// names the hotspot is rejected with a warning dialog when WiFi is disconnected
				// and the hotspot is off, and returning false keeps the old value. Any other WiFi
				// choice is accepted as it is.
				if (!(newValue.toString().contains(getString(R.string.wifi)))) {
					return true;
				} else if (!mWifi2.isConnected() && !getStatusHotspot() && newValue.toString().contains(getString(R.string.hotspot))) {
					// create alert dialog
					AlertDialog alertDialog = new AlertDialog.Builder(AppSettingsActivity.this).create();

					// Setting Dialog Title
					alertDialog.setTitle(getString(R.string.wifi_settings));

					// Setting Dialog Message
					alertDialog.setMessage(getString(R.string.wifi_not_enabled_alert));

					// Setting Negative "NO" Button
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.wifi_settings_btn_minus), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					// Showing Alert Message
					alertDialog.show();
					TextView textView = alertDialog.findViewById(android.R.id.message);
					// The message view exists only once show has built the dialog, which is why it
					// is resized afterwards.
					textView.setTextSize(16);
					return false;
				}
				return true;
			}
		});
		pPreferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
		pCategoryUploadSettings = (PreferenceCategory) findPreference("upload_settings");
		// On API 30 and later, the whole upload settings category is removed from the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			pPreferenceScreen.removePreference(pCategoryUploadSettings);
		}
	}

	/**
	 * The inflater comes from the delegate through the overridden getMenuInflater.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_app_setting_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delegate is told after the framework's own teardown, matching onStop and
		// onPostCreate, which also call super first.
		getDelegate().onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's up arrow behaves like the back key.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.show_intro) {
			// The intro screen starts only after the user confirms; cancel just closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("Are you sure want to show intro the app?")
					.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
					.setPositiveButton(R.string.Ok, (dialog, which) -> {
						Intent canteenIntro = new Intent(AppSettingsActivity.this, CanteenIntroActivity.class);
						startActivity(canteenIntro);
					}).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mListener);
		super.onPause();
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		// The delegate's onPostCreate has to follow super.onPostCreate, and restart is restored
		// only after both have run.
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
		// As in onCreate, a bundle passed in the intent stands in for saved state on a fresh start.
		if (getIntent().hasExtra("bundle") && savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras().getBundle("bundle");
		}
		// With neither saved state nor an intent bundle, restart keeps its initial false.
		if (savedInstanceState != null) {
			restart = savedInstanceState.getBoolean("restart");
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@SuppressWarnings("deprecation")
	public void onResume() {
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(mListener);
	}

	@Override
	public void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved here so that onPostCreate can restore the flag after the activity is
			// recreated.
			outState.putBoolean("restart", restart);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	/**
	 * Shows a snackbar whose colour and icon follow TYPE: CONFIRM gives green with a done icon,
	 * ERROR gives red with an error icon, and INFO gives blue with an info icon. For example,
	 * snackyBar(msg, INFO, Snacky.LENGTH_LONG) gives a long blue info bar. Other TYPE values show
	 * nothing.
	 */
	void snackyBar(String message, int TYPE, int LENGTH) {
		if (TYPE == CONFIRM) {
			Snacky.builder()
					.setActivity(this)
					.setBackgroundColor(getResources().getColor(R.color.green))
					.setText(message)
					.setDuration(LENGTH)
					.setIcon(R.drawable.ic_done_white_24dp)
					.build()
					.show();
		} else if (TYPE == ERROR) {
			Snacky.builder()
					.setActivity(this)
					.setBackgroundColor(getResources().getColor(R.color.red))
					.setText(message)
					.setDuration(LENGTH)
					.setIcon(R.drawable.ic_error_white_24dp)
					.build()
					.show();
		} else if (TYPE == INFO) {
			Snacky.builder()
					.setActivity(this)
					.setBackgroundColor(getResources().getColor(R.color.blue))
					.setText(message)
					.setDuration(LENGTH)
					.setIcon(R.drawable.ic_info_white_24dp)
					.build()
					.show();
		}
	}
}
