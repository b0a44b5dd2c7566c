package com.lanvotro.esp32loader;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Keeps summaries in step with stored values: a ListPreference shows its chosen entry and an
 * EditTextPreference its text. Other kinds of preference are left alone.
 */
public final class Preferences {

	private Preferences() {}

	/**
	 * Syncs every preference of the screen that has a stored value, those in nested groups
	 * included; the others have nothing to show yet.
	 */
	public static void sync(PreferenceManager manager) {
		for (String key : manager.getSharedPreferences().getAll().keySet()) {
			sync(manager, key);
		}
	}

	/**
	 * Syncs the preference with this key, if the screen holds one.
	 */
	public static void sync(PreferenceManager manager, String key) {
		Preference preference = manager.findPreference(key);
		if (preference instanceof ListPreference) {
			preference.setSummary(((ListPreference) preference).getEntry());
		} else if (preference instanceof EditTextPreference) {
			preference.setSummary(((EditTextPreference) preference).getText());
		}
	}
}
