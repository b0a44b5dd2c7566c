package com.lanvotro.esp32loader;

import android.app.Activity;
import android.os.Bundle;

/**
 * The intro: the app's name, what it does, and a button that returns to the settings screen.
 */
public class CanteenIntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canteen_intro);
		findViewById(R.id.intro_done).setOnClickListener(view -> finish());
	}
}
