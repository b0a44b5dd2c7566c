/*
 * Provides a dialog preference for a Wi-Fi network name, typed by hand or picked from a list built
 * by a Wi-Fi scan. The dialog view fills the text field and the "manually" box from
 * PreferenceHelper. The box switches between an editable field and an enabled Scan button. Scan
 * runs statusCheck, which asks for fine-location permission, then offers to turn on GPS, then
 * starts findWifiNetworks. Its scan callback fills listItems and opens a picker that writes the
 * chosen SSID into the field. On a positive close the text and box state are saved through
 * PreferenceHelper.
 */
package com.lanvotro.esp32loader.preferences;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.thanosfisherman.wifiutils.WifiUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CheckEditTextPreference extends DialogPreference {

    /**
     * Key under which setValueChk and onSetInitialValue keep the box state in the default shared
     * preferences, separate from the values kept through PreferenceHelper.
     */
    protected static final String chkKey = "ChkKey";
    /**
     * The dialog widgets and the progress dialog are static, so all instances share them; each
     * call of onCreateDialogView replaces them, and the listeners, onDialogClosed and the scan
     * task act on whichever were built last.
     */
    private static Button button;
    private static CheckBox checkBox;
    private static EditText editText;
    private static TextView nbText;
    private static ProgressDialog pd;
    private String etValue;
    private boolean chkValue;
    /**
     * Field initializers run after the superclass constructor has stored the context, so
     * getContext() can be used here.
     */
    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    /**
     * SSIDs from the latest scan, kept without duplicates; cleared in onPreExecute before each
     * scan and read by createListPreferenceDialog when the picker opens.
     */
    private List<String> listItems = new ArrayList<>();
    /**
     * Countdown index used by the scan callback while it walks the results; it carries no meaning
     * between scans.
     */
    private int size = 0;

    public CheckEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Shown by statusCheck when the permission is held but the GPS provider is off. The positive
     * button only opens the system location settings and starts no scan, so Scan must be pressed
     * again afterwards; the negative button closes the dialog and scans anyway.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), 2131820546);
        builder.setTitle("Request enable GPS");
        builder.setMessage(2131755087)
                .setPositiveButton("CONTINUE ENABLE GPS", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("CONTINUE WITHOUT ENABLE GPS", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        try {
                            new findWifiNetworks().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown by statusCheck while fine location is not granted; CONTINUE goes on to
     * checkPermissionFineLocation to ask the system, and no scan starts from here, so Scan must be
     * pressed again after granting.
     */
    private void buildAlertMessageNoPermissionLocation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), 2131820546);
        builder.setTitle("Request location permission");
        builder.setMessage(2131755103)
                .setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        checkPermissionFineLocation();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * toArray copies listItems when the picker is built, so the items shown are the SSIDs
     * collected at that moment.
     */
    private void createListPreferenceDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), 2131820546);
        builder.setTitle("Select a network");
        builder.setIcon(2131230884);
        builder.setItems(listItems.toArray(new CharSequence[listItems.size()]), (dialogInterface, i) -> {
            // The chosen SSID only replaces the field text; it is stored only if the outer dialog
            // is later closed with the positive button.
            String currentSSID = this.listItems.get(i);
            editText.setText(currentSSID);
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    // Queries the connection info when Wi-Fi is connected, but does not return an SSID.
    public static String getCurrentSsid(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.getConnectionInfo();
        }
        return null;
    }

    /**
     * Searches the WifiManager's declared methods by name and calls the match through reflection;
     * if no method has that name or the call throws one of the caught exceptions, ssidHS keeps its
     * initial value.
     */
    private String getSsidHotspot() {
        String ssidHS = "";
        final WifiManager manager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method[] methods = manager.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals("getWifiApConfiguration")) {
                try {
                    WifiConfiguration config = (WifiConfiguration) method.invoke(manager);
                    ssidHS = config.SSID;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        }
        return ssidHS;
    }

    /**
     * Same reflection lookup as getSsidHotspot, here for isWifiApEnabled; returns false when no
     * such method is found or its call throws one of the caught exceptions.
     */
    private boolean getStatusHotspot() {
        boolean valueHS = false;
        final WifiManager manager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method[] methods = manager.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals("isWifiApEnabled"))
                try {
                    valueHS = (Boolean) method.invoke(manager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
        }
        return valueHS;
    }

    /**
     * Returns true when the permission is already held or the platform is below Android 6.0, which
     * has no runtime permissions. Otherwise it asks the system with request code 2 and returns
     * false at once; the user's answer arrives later through the Activity's
     * onRequestPermissionsResult. The context must be an Activity, or the casts throw.
     */
    public boolean checkPermissionFineLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(((Activity) this.getContext()),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                } else {
                    ActivityCompat.requestPermissions(((Activity) this.getContext()),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * These getters return the cached values last set by setValueChk and setValueEt without
     * rereading storage.
     */
    public boolean getValueChk() {
        return this.chkValue;
    }

    public String getValueEt() {
        return this.etValue;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected View onCreateDialogView() {
        // params is shared by the outer layout, the field, the box and the note, giving each a
        // 30-pixel left and right margin.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);

        final LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);

        button = new Button(getContext());
        button.setText("Scan");

        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(15, 0, 0, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setLayoutParams(params2);

        checkBox = new CheckBox(getContext());
        editText = new EditText(getContext());
        nbText = new TextView(getContext());

        // Field and box start from the values saved through PreferenceHelper, not from etValue and
        // chkValue.
        editText.setText(PreferenceHelper.getSsidName(getContext()));
        checkBox.setChecked(PreferenceHelper.getSsidManualCb(getContext()));

        editText.setLayoutParams(params);
        checkBox.setLayoutParams(params);
        nbText.setLayoutParams(params);

        // The initial state matches what the box listener below sets: with manual entry on, only
        // the field is usable; with it off, only the Scan button is usable.
        if (checkBox.isChecked()) {
            editText.setEnabled(true);
            editText.setTextColor(getContext().getResources().getColor(2131099880));
            button.setEnabled(false);
            button.setAlpha(.4f);
        } else {
            editText.setEnabled(false);
            editText.setTextColor(getContext().getResources().getColor(2131099752));
            button.setEnabled(true);
            button.setAlpha(1f);
        }

        nbText.setTextColor(Color.LTGRAY);
        nbText.setTextSize(13f);
        nbText.setText(
                ": this text will replace the String \"$your_ssid_maximum_32_characters\" in Sketch"
        );

        checkBox.setText("manually");

        final FrameLayout frameLayout = new FrameLayout(this.getContext());

        // Scan button and box sit side by side in ll, below the note and the field.
        ll.addView(button);
        ll.addView(checkBox);
        layout.addView(nbText);
        layout.addView(editText);
        layout.addView(ll);
        frameLayout.addView(layout);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (checkBox.isChecked()) {
                    editText.setEnabled(true);
                    editText.setTextColor(getContext().getResources().getColor(2131099880));
                    button.setEnabled(false);
                    button.setAlpha(.4f);
                } else {
                    editText.setEnabled(false);
                    editText.setTextColor(getContext().getResources().getColor(2131099752));
                    button.setEnabled(true);
                    button.setAlpha(1f);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                statusCheck();
            }
        });

        return frameLayout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Nothing is saved on cancel. The change listener is asked twice, first with the String
        // text and then with the Boolean box state, so a listener must handle both types. If the
        // text is rejected, the second check can still save the box state.
        if (positiveResult) {
            final String value = editText.getText().toString();
            final boolean isChecked = checkBox.isChecked();

            if (callChangeListener(value)) {
                // setValueEt also persists the text under this preference's own key, alongside the
                // PreferenceHelper copy.
                setValueEt(value);
                PreferenceHelper.setSsidName(getContext(), value);
                PreferenceHelper.setSsidManualCb(getContext(), isChecked);
            }
            if (callChangeListener(isChecked)) {
                PreferenceHelper.setSsidManualCb(getContext(), isChecked);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, the same type that setValueEt persists.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When not restoring, defaultValue must be non-null or toString throws. The box state is
        // read from chkKey, defaulting to true, and setValueChk writes it straight back.
        setValueEt(restorePersistedValue ? this.getPersistedString("") : defaultValue.toString());
        setValueChk(mySharedPreferences.getBoolean(CheckEditTextPreference.chkKey, true));
    }

    /**
     * The field is set before the write, so getValueChk sees the new value at once even though
     * apply() writes asynchronously.
     */
    public void setValueChk(boolean value) {
        this.chkValue = value;
        this.mySharedPreferences.edit().putBoolean(CheckEditTextPreference.chkKey, this.chkValue).apply();
    }

    /**
     * persistString stores the value under this preference's key only when the preference is
     * persistent; etValue is updated either way.
     */
    public void setValueEt(String value) {
        this.etValue = value;
        this.persistString(value);
    }

    /**
     * Checks run in a fixed order: permission first, then the GPS provider. The scan starts here
     * only when both pass; otherwise the matching dialog is shown and the method returns.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            buildAlertMessageNoPermissionLocation();
        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            try {
                new findWifiNetworks().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The scan is posted to the UI thread, so doInBackground returns null at once and
     * onPostExecute can run before results arrive. The progress dialog is dismissed by the scan
     * callback instead.
     */
    private class findWifiNetworks extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... voids) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {

                // Walks the results from last to first, adding each SSID not yet in listItems.
                // With SSIDs [A, B, A], size starts at 2: A is added, then B, and the first A is
                // skipped, giving [A, B]. An exception inside the loop is dropped, and the picker
                // still opens with what was collected.
                private void getScanResults(List<ScanResult> scanResults) {
                    if (scanResults.isEmpty()) {
                        Log.i("qwert", "SCAN RESULTS IT'S EMPTY");
                        pd.dismiss();
                    } else {
                        size = scanResults.size();
                        try {
                            size--;
                            while ((size >= 0)) {
                                Log.i("qwert-SSID", scanResults.get(size).SSID);
                                String ssid = scanResults.get(size).SSID;
                                if (!listItems.contains(ssid)) {
                                    listItems.add(ssid);
                                }
                                size--;
                            }
                        } catch (Exception ignored) {
                        }
                        Log.i("qwert", "GOT SCAN RESULTS " + scanResults);
                        // The list dialog opens before the progress dialog is dismissed, and only
                        // for non-empty results; empty results only dismiss it.
                        createListPreferenceDialog();
                        pd.dismiss();
                    }
                }

                @Override
                public void run() {
                    // WifiUtils starts the scan from the UI thread and passes the results to
                    // getScanResults when they arrive.
                    WifiUtils.enableLog(true);
                    WifiUtils.withContext(CheckEditTextPreference.this.getContext()).scanWifi(this::getScanResults).start();
                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(String aString) {
            super.onPostExecute(aString);
        }

        @Override
        protected void onPreExecute() {
            // Clearing here, on the UI thread before the task body runs, keeps SSIDs from an
            // earlier scan out of the new picker.
            listItems.clear();
            // Stored in the static pd so the scan callback, which runs later, can dismiss it in
            // both the empty and non-empty cases.
            pd = new ProgressDialog(getContext(), 2131820546);
            pd.setMessage("Scan for networks...");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();
        }

    }

}
