package com.fenbevio;

import android.app.Application;
import android.content.Context;

import com.fenbevio.podersdorf.R;
import com.parse.Parse;
import com.parse.ParsePush;

/**
 * Connects the app to Parse at start and, while the stored push switch is on, subscribes it to
 * the channel that Settings names.
 */
public class ParseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		// Parse has to be set up first, because the subscription below goes through it.
		Parse.initialize(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));

		// Same preferences, key and default as the switch in Settings.
		if (getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE).getBoolean("pushNotification", true)) {
			// Subscribes off the main thread, so start-up does not wait on the network.
			ParsePush.subscribeInBackground("miAPP");
		}
	}
}
