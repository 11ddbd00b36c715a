/*
 * Shows one push-notification toggle whose value is read from private shared preferences, lets the
 * user flip it, and on save writes the new value and subscribes or unsubscribes the "miAPP" push
 * channel, but only when the choice differs from the loaded one. onCreate reads the color extra
 * and starts LoadIntentTask, which looks up views and reads the stored flag in the background. The
 * listeners are wired and the loading overlay hidden afterwards, in onPostExecute. Two flags hold
 * the loaded value and the user's current choice.
 */
package com.fenbevio.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenbevio.BaseActivity;
import com.fenbevio.podersdorf.R;
import com.parse.ParsePush;

public class Settings extends BaseActivity {

	private int color;
	private boolean pushNotificationsBefore, pushNotificationsAfter;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	// ui
	private FrameLayout frameLayoutLoading;
	private LinearLayout linearLayoutSaveBar;
	private ImageButton imageButtonTitleBar, imageButtonPush;
	private Button buttonSave;
	// tasks
	private LoadIntentTask loadIntentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// extras
		color = getIntent().getExtras().getInt("color");

		// A color of -1 leaves the title bar as the layout draws it, though the save bar is still
		// tinted with the value in createView.
		if (color != -1) {
			setTitleBarColor();
		}

		imageButtonTitleBar = (ImageButton) findViewById(R.id.imageButtonTitleBar);
		imageButtonTitleBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(getPackageName() + ".FINISH_ACTION");
				sendBroadcast(i);
			}
		});

		loadIntentTask = new LoadIntentTask();
		loadIntentTask.execute();
	}

	private class LoadIntentTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// ui
			findViewsById();
			// generate content
			generateContent();

			// When backPressed is set by the time loading ends, -1 makes onPostExecute skip
			// createView.
			if (backPressed) {
				return -1;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				createView();
			}
		}
	}

	private void findViewsById() {
		// ui
		frameLayoutLoading = (FrameLayout) findViewById(R.id.frameLayoutLoading);
		imageButtonPush = (ImageButton) findViewById(R.id.imageButtonPush);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		linearLayoutSaveBar = (LinearLayout) findViewById(R.id.linearLayoutSaveBar);
	}

	private void generateContent() {
		sharedPreferences = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
		// A missing key reads as true, so a first run shows push enabled. After starts equal to
		// Before, so saving without a toggle writes nothing.
		pushNotificationsBefore = sharedPreferences.getBoolean("pushNotification", true);
		pushNotificationsAfter = pushNotificationsBefore;
	}

	private void createView() {

		// Only the enabled case sets an icon; otherwise the button keeps the image the layout
		// gives it.
		if (pushNotificationsBefore) {
			imageButtonPush.setImageResource(R.drawable.icon_ok);
		}

		imageButtonPush.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap changes only the in-memory choice and the icon; nothing is stored until
				// save.
				if (pushNotificationsAfter) {
					imageButtonPush.setImageDrawable(null);
					pushNotificationsAfter = false;
				} else {
					imageButtonPush.setImageResource(R.drawable.icon_ok);
					pushNotificationsAfter = true;
				}
			}
		});

		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping twice from true returns After to true, so there is no write and no
				// subscribe call.
				if (pushNotificationsBefore != pushNotificationsAfter) {
					// save push notification settings
					editor = sharedPreferences.edit();
					editor.putBoolean("pushNotification", pushNotificationsAfter);
					// commit writes synchronously before the background subscribe or unsubscribe
					// is started.
					editor.commit();

					// enable / disable push notifications
					if (pushNotificationsAfter) {
						ParsePush.subscribeInBackground("miAPP");
					} else {
						ParsePush.unsubscribeInBackground("miAPP");
					}
				}

				// Runs whether or not anything changed.
				finish();
			}
		});

		linearLayoutSaveBar.setBackgroundColor(color);
		// The overlay is hidden last, once every listener is attached.
		frameLayoutLoading.setVisibility(View.GONE);
	}

	private void setTitleBarColor() {
		findViewById(R.id.frameLayoutTitleBar).setBackgroundColor(color);
	}
}
