/*
 * Application class that keeps the framework's default startup without additions.
 */
package com.lanvotro.esp32loader;

import android.app.Application;

public class App extends Application {

	@Override
	public void onCreate() {

		super.onCreate();
	}

}
