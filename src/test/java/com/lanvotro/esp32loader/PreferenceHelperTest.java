/*
 * Checks that each PreferenceHelper getter gives its default on empty preferences and the stored
 * value after the matching setter. The theme is stored as a number, and 2 turns dark off and black
 * on. Saved paths go in as one string with a comma after each path and come back split, so
 * "/a,/b," gives two entries and the final comma adds no empty one. The intro flag is written
 * straight into the default shared preferences under the key held in the show_intro_pref string.
 */
package com.lanvotro.esp32loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanvotro.esp32loader.preferences.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void gettersGiveDefaultsUntilSettersStore() {
		assertEquals("USB", PreferenceHelper.getUploadVia(context));
		assertTrue(PreferenceHelper.getSsidManualCb(context));
		assertEquals(PreferenceHelper.defaultFolder(context), PreferenceHelper.getHomeFolder(context));
		// The default folder ends in ESP32Loader with a trailing slash, so a file name can be
		// appended to it directly.
		assertTrue(PreferenceHelper.defaultFolder(context).endsWith("/ESP32Loader/"));
		assertTrue(PreferenceHelper.getDarkTheme(context));
		assertEquals(context.getString(R.string.default_reset_method), PreferenceHelper.getResetMethod(context));
		assertFalse(PreferenceHelper.showIntro(context));

		PreferenceHelper.setUploadVia(context, "WiFi");
		PreferenceHelper.setSsidManualCb(context, false);
		PreferenceHelper.setHomeFolder(context, "/sdcard/fw/");
		PreferenceHelper.setTheme(context, 2);
		PreferenceHelper.setSavedPaths(context, new StringBuilder("/a,/b,"));
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.show_intro_pref), true).commit();

		assertEquals("WiFi", PreferenceHelper.getUploadVia(context));
		assertFalse(PreferenceHelper.getSsidManualCb(context));
		assertEquals("/sdcard/fw/", PreferenceHelper.getHomeFolder(context));
		assertFalse(PreferenceHelper.getDarkTheme(context));
		assertTrue(PreferenceHelper.getBlackTheme(context));
		assertArrayEquals(new String[] {"/a", "/b"}, PreferenceHelper.getSavedPaths(context));
		assertTrue(PreferenceHelper.showIntro(context));
	}
}
