/*
 * Stores the app's editor, board, upload, network and file-slot settings in the package's default
 * SharedPreferences through static getter and setter pairs, so callers never handle key strings or
 * defaults directly. Each read supplies a fixed or computed fallback for when the key is absent.
 * Most writes go through getEditor and commit at once; setSsidManualCb uses apply instead. Nothing
 * is cached between calls: each method fetches the store from the Context it receives, so any
 * Context of the app reads and writes the same values, in any order. Some keys form numbered slots
 * 1 to 5 that share an index across name, size, path and URI.
 */
package com.lanvotro.esp32loader.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.lanvotro.esp32loader.R;
import com.lanvotro.esp32loader.util.Device;

import java.io.File;

public final class PreferenceHelper {

    /**
     * Private so no instance is ever created; all state lives in the preferences store, not in
     * this class.
     */
    private PreferenceHelper() {}

    /**
     * Looks the store up on every call instead of keeping it in a field, so no setup call is
     * needed before any getter or setter is used.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each setter takes a fresh editor and changes one key, so updating several settings means
     * several separate commits rather than one combined edit.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }
    
    public static boolean getLineNumbers(Context c) {
        return getPrefs(c).getBoolean("editor_line_numbers", true);
    }

    public static void setLineNumbers(Context c, boolean value) {
        // commit writes synchronously on the calling thread, so the value is persisted before the
        // setter returns; every setter built on getEditor follows this pattern.
        getEditor(c).putBoolean("editor_line_numbers", value).commit();
    }

    public static boolean getUseMonospace(Context c) {
        return getPrefs(c).getBoolean("use_monospace", true);
    }

    public static void setUseMonospace(Context c, boolean value) {
        getEditor(c).putBoolean("use_monospace", value).commit();
    }
    //gui
    public static int getTheme(Context c) {
        // The theme is kept as an int code, and the three theme checks below compare it with 0, 1
        // and 2; an unset key reads as 0.
        return getPrefs(c).getInt("theme", 0);
    }

    public static void  setTheme(Context c, int value) {
        getEditor(c).putInt("theme", value).commit();
    }

    public static boolean getAutoSave(Context c) {
        return getPrefs(c).getBoolean("auto_save", false);
    }

    public static void setAutoSave(Context c, boolean value) {
        getEditor(c).putBoolean("auto_save", value).commit();
    }

    public static boolean getReadOnly(Context c) {
        return getPrefs(c).getBoolean("read_only", false);
    }

    public static void setReadOnly(Context c, boolean value) {
        getEditor(c).putBoolean("read_only", value).commit();
    }

    public static boolean getAutoEncoding(Context c) {
        return getPrefs(c).getBoolean("autoencoding", true);
    }

    public static void setAutoencoding(Context c, boolean value) {
        getEditor(c).putBoolean("autoencoding", value).commit();
    }

    public static boolean getDarkTheme(Context c) {
        // Reads the same key as getTheme with the same default, so a store with no theme saved
        // makes this check true. A stored value outside 0 to 2, say 5, makes this and both checks
        // below return false.
        return getPrefs(c).getInt("theme", 0) == 0;
    }

    public static boolean getLightTheme(Context c) {
        return getPrefs(c).getInt("theme", 0) == 1;
    }

    public static boolean getBlackTheme(Context c) {
        return getPrefs(c).getInt("theme", 0) == 2;
    }

    public static boolean getWrapContent(Context c) {
        return getPrefs(c).getBoolean("editor_wrap_content", false);
    }

    public static void setWrapContent(Context c, boolean value) {
        getEditor(c).putBoolean("editor_wrap_content", value).commit();
    }

    public static boolean getUseAccessoryView(Context c) {
        return getPrefs(c).getBoolean("accessory_view", true);
    }

    public static void setUseAccessoryView(Context c, boolean value) {
        getEditor(c).putBoolean("accessory_view", value).commit();
    }

    public static String getBoardtype(Context c) {
        return getPrefs(c).getString("editor_boardtype", "Uno or Lanvotro");
    }

    public static void setBoardtype(Context c, String value) {
        getEditor(c).putString("editor_boardtype", value).commit();
    }

    /**
     * Kept as a charset name string; the Windows-1252 name is returned whenever no encoding has
     * been saved.
     */
    public static String getEncoding(Context c) { return getPrefs(c).getString("editor_encoding", "WINDOWS-1252"); }

    public static void setEncoding(Context c, String value) {
        getEditor(c).putString("editor_encoding", value).commit();
    }
    
    public static boolean getSyntaxHighlight(Context context) {
        return getPrefs(context).getBoolean("editor_syntax_highlight", true);
    }

    public static void setSyntaxHighlight(Context context, boolean value) {
        getEditor(context).putBoolean("editor_syntax_highlight", value).commit();
    }
     
    public static String getFileName1(Context c) {
        // Slot 1 of five numbered file slots; the file name, size, path and URI of one slot use
        // keys ending in the same digit. Only slot 1 falls back to a concrete file name, and slots
        // 2 to 5 share one fixed text default.
        return getPrefs(c).getString("filename_1", "Blink_gpio_2.ino.bin");
    }

    public static void setFileName1(Context c, String value) {
        getEditor(c).putString("filename_1", value).commit();
    }
    
    public static String getFileName2(Context c) {
        return getPrefs(c).getString("filename_2", "Active on Pro Version");
    }

    public static void setFileName2(Context c, String value) {
        getEditor(c).putString("filename_2", value).commit();
    }
    
    public static String getFileName3(Context c) {
        return getPrefs(c).getString("filename_3", "Active on Pro Version");
    }

    public static void setFileName3(Context c, String value) {
        getEditor(c).putString("filename_3", value).commit();
    }
    
    public static String getFileName4(Context c) {
        return getPrefs(c).getString("filename_4", "Active on Pro Version");
    }

    public static void setFileName4(Context c, String value) {
        getEditor(c).putString("filename_4", value).commit();
    }
    
    public static String getFileName5(Context c) {
        return getPrefs(c).getString("filename_5", "Active on Pro Version");
    }

    public static void setFileName5(Context c, String value) {
        getEditor(c).putString("filename_5", value).commit();
    }
    
    public static String getFileSize1(Context c) {
        // Sizes are stored as strings, so callers parse them; slot 1 falls back to "196912" and
        // slots 2 to 5 to an empty string, which Integer.parseInt would reject with a
        // NumberFormatException.
        return getPrefs(c).getString("filesize_1", "196912");
    }

    public static void setFileSize1(Context c, String value) {
        getEditor(c).putString("filesize_1", value).commit();
    }
    
    public static String getFileSize2(Context c) {
        return getPrefs(c).getString("filesize_2", "");
    }

    public static void setFileSize2(Context c, String value) {
        getEditor(c).putString("filesize_2", value).commit();
    }
    
    public static String getFileSize3(Context c) {
        return getPrefs(c).getString("filesize_3", "");
    }

    public static void setFileSize3(Context c, String value) {
        getEditor(c).putString("filesize_3", value).commit();
    }
    
    public static String getFileSize4(Context c) {
        return getPrefs(c).getString("filesize_4", "");
    }

    public static void setFileSize4(Context c, String value) {
        getEditor(c).putString("filesize_4", value).commit();
    }
    
    public static String getFileSize5(Context c) {
        return getPrefs(c).getString("filesize_5", "");
    }

    public static void setFileSize5(Context c, String value) {
        getEditor(c).putString("filesize_5", value).commit();
    }
    
    public static String getFilePath1(Context c) {
        // The fallback is computed on every call, stored value or not, because Java evaluates the
        // argument before getString runs; with a storage root of /storage/emulated/0 it becomes
        // /storage/emulated/0/ESP32Loader/Examples/Basic/.
        return getPrefs(c).getString("filepath_1", Environment.getExternalStorageDirectory().getPath()+"/ESP32Loader/Examples/Basic/");
    }

    public static void setFilePath1(Context c, String value) {
        getEditor(c).putString("filepath_1", value).commit();
    }
    
    public static String getFilePath2(Context c) {
        // Slots 2 to 5 fall back to the same fixed text rather than to a directory path.
        return getPrefs(c).getString("filepath_2", "Access to Google Drive");
    }

    public static void setFilePath2(Context c, String value) {
        getEditor(c).putString("filepath_2", value).commit();
    }
    
    public static String getFilePath3(Context c) {
        return getPrefs(c).getString("filepath_3", "Access to Google Drive");
    }

    public static void setFilePath3(Context c, String value) {
        getEditor(c).putString("filepath_3", value).commit();
    }
    
    public static String getFilePath4(Context c) {
        return getPrefs(c).getString("filepath_4", "Access to Google Drive");
    }

    public static void setFilePath4(Context c, String value) {
        getEditor(c).putString("filepath_4", value).commit();
    }
    
    public static String getFilePath5(Context c) {
        return getPrefs(c).getString("filepath_5", "Access to Google Drive");
    }

    public static void setFilePath5(Context c, String value) {
        getEditor(c).putString("filepath_5", value).commit();
    }
    
    public static String getFlashMode(Context c) {
        // Mode and frequency are kept together in one string value, so a single key covers both.
        return getPrefs(c).getString("pref_flash_mode_freq", "QIO 80MHz");
    }

    public static void setFlashMode(Context c, String value) {
        getEditor(c).putString("pref_flash_mode_freq", value).commit();
    }
    
    public static boolean getIgnoreBackButton(Context c) {
        return getPrefs(c).getBoolean("ignore_back_button", false);
    }

    public static void setIgnoreBackButton(Context c, boolean value) {
        getEditor(c).putBoolean("ignore_back_button", value).commit();
    }
    
    public static boolean getUseStorageAccessFramework(Context c) {
        return getPrefs(c).getBoolean("storage_access_framework", false);
    }

    public static void setUseStorageAccessFramework(Context c, boolean value) {
        getEditor(c).putBoolean("storage_access_framework", value).commit();
    }
    
    public static String[] getSavedPaths(Context c) {
        // Splits the comma-joined list. An empty or missing value gives an array holding one empty
        // string, not an empty array, and trailing empty entries are dropped, so "a,b," yields
        // {"a","b"}; a path that itself contains a comma comes back in two pieces.
        return getPrefs(c).getString("savedPaths2", "").split(",");
    }

    public static void setSavedPaths(Context c, StringBuilder value) {
        // Stores the builder's current text as is, so the caller must join the paths with commas
        // for getSavedPaths to split them back.
        getEditor(c).putString("savedPaths2", value.toString()).commit();
    }

    public static boolean getSendErrorReports(Context c) {
        return getPrefs(c).getBoolean("send_error_reports", true);
    }

    public static void setSendErrorReport(Context c, boolean value) {
        getEditor(c).putBoolean("send_error_reports", value).commit();
    }   
    
    public static String getUploadVia(Context c) {
        return getPrefs(c).getString("pref_uploadvia", "USB");
    }

    public static void setUploadVia(Context c, String value) {
        getEditor(c).putString("pref_uploadvia", value).commit();
    }

    public static String getSsidName(Context c) {
        return getPrefs(c).getString("pref_set_ssid", "");
    }

    public static void setSsidName(Context c, String value) {
        getEditor(c).putString("pref_set_ssid", value).commit();
    }

    public static String getSSID(Context c) {
        return getPrefs(c).getString("ssidManual", "");
    }

    public static void setSSID(Context c, String value) {
        getEditor(c).putString("ssidManual", value).commit();
    }

    public static String getSsidPassword(Context c) {
        return getPrefs(c).getString("pref_set_password", "");
    }

    public static void setSsidPassword(Context c, String value) {
        getEditor(c).putString("pref_set_password", value).commit();
    }

    public static String getUri1(Context c) {
        // Falls back to null, not an empty string, when no URI is saved for this slot, so callers
        // must check before parsing it; the same holds for slots 2 to 5.
        return getPrefs(c).getString("uri_1", null);
    }

    public static void setUri1(Context c, String ssid) {
        getEditor(c).putString("uri_1", ssid).commit();
    }
    
        public static String getUri2(Context c) {
        return getPrefs(c).getString("uri_2", null);
    }

    public static void setUri2(Context c, String ssid) {
        getEditor(c).putString("uri_2", ssid).commit();
    }
    
        public static String getUri3(Context c) {
        return getPrefs(c).getString("uri_3", null);
    }

    public static void setUri3(Context c, String ssid) {
        getEditor(c).putString("uri_3", ssid).commit();
    }
    
        public static String getUri4(Context c) {
        return getPrefs(c).getString("uri_4", null);
    }

    public static void setUri4(Context c, String ssid) {
        getEditor(c).putString("uri_4", ssid).commit();
    }
    
        public static String getUri5(Context c) {
        return getPrefs(c).getString("uri_5", null);
    }

    public static void setUri5(Context c, String ssid) {
        getEditor(c).putString("uri_5", ssid).commit();
    }

    public static String getIpDevice(Context c) {
        // Reads "pref_scan_device", a different key from the manual address below, though both
        // fall back to the same address.
        return getPrefs(c).getString("pref_scan_device", "192.168.0.2");
    }
    
    public static String getIpManual(Context c) {
        return getPrefs(c).getString("pref_ipmanual", "192.168.0.2");
    }
    
      public static void setIpManual(Context c, String value) {
        getEditor(c).putString("pref_ipmanual", value).commit();
    }   
    
    public static String getToken1(Context c) {
        return getPrefs(c).getString("pref_set_token1", "");
    }

    public static void setToken1(Context c, String token) {
        getEditor(c).putString("pref_set_token1", token).commit();
    }
    
    public static String getWorkingFolder(Context c) {
        // defaultFolder runs on every read, even when a folder has been saved, since the fallback
        // argument is evaluated first.
        return getPrefs(c).getString("working_folder2", defaultFolder(c));
    }

    public static void setWorkingFolder(Context c, String value) {
        getEditor(c).putString("working_folder2", value).commit();
    }
    
    public static String getHomeFolder(Context c) {
        return getPrefs(c).getString("pref_set_homefolder", defaultFolder(c));
    }

    public static void setHomeFolder(Context c, String value) {
        getEditor(c).putString("pref_set_homefolder", value).commit();
    }

    public static int getFontSize(Context c) {
        // Stored as an int; 11 is returned when no size has been saved.
        return getPrefs(c).getInt("font_size", 11);
    }

    public static void setFontSize(Context c, int value) {
        getEditor(c).putInt("font_size", value).commit();
    }
    
    public static String getPartitionScheme(Context c) {
        // The partition scheme is stored as its display label, with the default scheme's label as
        // fallback.
        return getPrefs(c).getString("pref_partition_scheme", "Default (1.2MB APP/1.5MB SPIFFS)");
    }

    public static void setPartitionScheme(Context c, String value) {
        getEditor(c).putString("pref_partition_scheme", value).commit();
    }

    public static boolean getbtorotg(Context c) {
        return getPrefs(c).getBoolean("btorotg", false);
    }

    public static void setbtortog(Context c, boolean value) {
        getEditor(c).putBoolean("btorotg", value).commit();
    }

    public static boolean getSsidManualCb(Context c) {
        // Fetches the store directly instead of through getPrefs; reads "cb_ssid_auto", which
        // falls back to true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean("cb_ssid_auto", true);
    }

    public static void setSsidManualCb(Context c, boolean value) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // apply updates the in-memory values at once, so getSsidManualCb sees the new value
        // immediately, but writes to disk in the background, unlike the commit used by the other
        // setters.
        mEditor.putBoolean("cb_ssid_auto", value).apply();
    }

    public static boolean getSsidAuto(Context c) {
        // Reads "ChkKey", a different key from the one getSsidManualCb reads, and falls back to
        // false.
        return getPrefs(c).getBoolean("ChkKey", false);
    }

    public static String getResetMethod(Context c) {
        // Delegates to resetMethod, whose key and default both come from string resources.
        return resetMethod(c);
    }


    public static boolean getPageSystemButtonsPopupShown(Context c) {
        return getPrefs(c).getBoolean("page_system_button_popup_shown", false);
    }

    public static void setPageSystemButtonsPopupShown(Context c, boolean value) {
        getEditor(c).putBoolean("page_system_button_popup_shown", value).commit();
    }

    public static boolean getSplitText(Context c) {
        // The method names say split text, but the key read is "page_system_active", falling back
        // to true; setSplitText writes the same key.
        return getPrefs(c).getBoolean("page_system_active", true);
    }

    public static void setSplitText(Context c, boolean value) {
        getEditor(c).putBoolean("page_system_active", value).commit();
    }

    public static boolean getSuggestionActive(Context c) {
        return getPrefs(c).getBoolean("suggestion_active", true);
    }

    public static void setSuggestionsActive(Context c, boolean value) {
        getEditor(c).putBoolean("suggestion_active", value).commit();
    }

    public static void setHasDonated(Context c, boolean value) {
        getEditor(c).putBoolean("has_donated", value).commit();
    }

    public static boolean showIntro(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // The key is the text of a string resource, so the value is stored under whatever that
        // resource holds; false is returned when nothing is saved.
        return prefs.getBoolean(c.getString(R.string.show_intro_pref), false);
    }

    public static boolean googleDrive(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean(c.getString(R.string.sync_with_google_drive), false);
    }
    
    /**
     * Uses the app-specific external files directory when getExternalFilesDir returns non-null and
     * Device.isKitKatApi() is true, otherwise the public external storage root, and appends
     * "/ESP32Loader/" with its trailing slash. getExternalFilesDir returns null when shared
     * storage is not available, which forces the second branch.
     */
    public static String defaultFolder(Context context) {

        File external = context.getExternalFilesDir(null);

        return (external != null && Device.isKitKatApi())
                ? external.getAbsolutePath() + "/ESP32Loader/"
                : Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/ESP32Loader/";

    }

    public static boolean hasDonated(Context c) {
        // Falls back to true, so this returns true until setHasDonated stores false.
        return getPrefs(c).getBoolean("has_donated", true);
    }

    private static String resetMethod(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both the key and the fallback value are read from string resources, so this returns the
        // resource default until a reset method is saved under that key.
        return prefs.getString(
                context.getString(R.string.reset_method_pref),
                context.getString(R.string.default_reset_method));
    }
}
