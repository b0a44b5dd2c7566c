/*
 * Stand-in for the WifiUtils library, which the registries here do not serve. Written from its
 * callers in this app: a WiFi scan through the host's WifiManager, whose results go to a listener.
 */
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public final class WifiUtils {

    private static final String TAG = "WifiUtils";
    private static boolean logging;

    public interface ScanResultsListener {
        void onScanResults(List<ScanResult> scanResults);
    }

    private final Context context;
    private ScanResultsListener scanResultsListener;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void enableLog(boolean enabled) {
        logging = enabled;
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils scanWifi(ScanResultsListener listener) {
        this.scanResultsListener = listener;
        return this;
    }

    /**
     * Asks the WifiManager to scan; the results are handed on when it broadcasts that they are
     * available.
     */
    public void start() {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                context.unregisterReceiver(this);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                log("Got " + scanResults.size() + " scan results");
                scanResultsListener.onScanResults(scanResults);
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        log("Scan started");
        wifiManager.startScan();
    }

    private static void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}
