/*
 * Starts the settings screen under Robolectric with native graphics and saves a picture of its
 * window as a PNG file, so the screen can be looked at without a device. The activity is built and
 * set up first. Its decor view is then measured, laid out and drawn into a bitmap, in that order,
 * because drawing uses the size the layout step gave.
 */
package com.lanvotro.esp32loader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android starts the launcher activity, and draws its
 * window to target/settings-screen.png. Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// EXACTLY pins the window to 1080 by 1920 pixels, the same size as the bitmap, so the
		// whole window fills the picture.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/settings-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Settings screen drawn to " + file);
	}
}
