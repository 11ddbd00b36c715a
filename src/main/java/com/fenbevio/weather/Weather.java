/*
 * Fetches a JSON document from the URL passed in the intent, turns it into a flat list of
 * WeatherItem rows for WeatherAdapter, and shows them in a ListView with the response's title in
 * the title bar. LoadDataTask downloads, parses and looks up views in the background. It returns 0
 * for success, 1 for a failed download or parse, and -1 when backPressed is set, and onPostExecute
 * then shows the list or a message. The rows come in this order: one "current" row, one row per
 * "today" entry, an empty separator row, then one row per "forecast" entry. Each row's last
 * argument names its kind.
 */
package com.fenbevio.weather;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevio.BaseActivity;
import com.fenbevio.adapter.WeatherAdapter;
import com.fenbevio.item.WeatherItem;
import com.fenbevio.manager.HttpManager;
import com.fenbevio.podersdorf.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Weather extends BaseActivity {

	private Context context;
	private String url;
	private Bundle extras;
	private String data, title;
	private JSONObject jsonObject;
	private ArrayList<WeatherItem> listWeatherItems;
	private SimpleDateFormat simpleDateFormatDate, simpleDateFormatTime;

	// ui
	private FrameLayout frameLayoutLoading;
	private ListView listView;
	private WeatherAdapter weatherAdapter;
	private ImageButton imageButtonTitleBar;
	private TextView textViewTitleBar;
	// tasks
	private LoadDataTask loadDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);

		context = this;

		imageButtonTitleBar = (ImageButton) findViewById(R.id.imageButtonTitleBar);
		imageButtonTitleBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(getPackageName() + ".FINISH_ACTION");
				sendBroadcast(i);
			}
		});

		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// extras
			extras = getIntent().getExtras();
			// url
			url = extras.getString("url");
			// load data
			data = HttpManager.getInstance(context).httpGet(url);
			// A null response is treated as a failure and leads to the message view.
			if (data == null) {
				return 1;
			}
			// parse response
			if (!parseData()) {
				return 1;
			}

			// ui
			findViewsById();

			// Checked only after all work is done; -1 makes onPostExecute do nothing.
			if (backPressed) {
				return -1;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				createView();
			} else if (result == 1) {
				showMessage();
			}
		}

		private boolean parseData() {
			try {
				// A top-level array or scalar returns false here instead of failing the cast
				// below, at the cost of parsing the text twice.
				if (!(new JSONTokener(data).nextValue() instanceof JSONObject)) {
					return false;
				}

				// Recreated on each parse; the time pattern expects values such as 06:30:00.000.
				simpleDateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
				simpleDateFormatTime = new SimpleDateFormat("HH:mm:ss.SSS");

				jsonObject = (JSONObject) new JSONTokener(data).nextValue();
				title = jsonObject.getString("title");
				// jsonObject is replaced by the nested "weather" object, so title must be read
				// before this.
				jsonObject = jsonObject.getJSONObject("weather");

				listWeatherItems = new ArrayList<WeatherItem>();

				// ************** CURRENT **************
				JSONObject current = jsonObject.getJSONObject("current");

				// The icon is resolved by reflection: weatherIconNumber 3 looks up the R.drawable
				// field w3. Any failure, including a missing field, leaves -1.
				int weatherIconNumber = -1;
				try {
					weatherIconNumber = R.drawable.class.getField("w"
							+ current.getInt("weatherIconNumber")).getInt(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A direction of "NE" becomes the field name wind_ne; an unknown name leaves -1.
				int windDirection = -1;
				try {
					windDirection = R.drawable.class.getField("wind_"
							+ current.getString("windDirection").toLowerCase()).getInt(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The parsed time is reformatted in the device's short time style. A
				// ParseException leaves null, but a missing key throws JSONException, which aborts
				// the whole parse.
				String sunSet = null;
				try {
					sunSet = DateFormat.getTimeInstance(DateFormat.SHORT).format(
							simpleDateFormatTime.parse(current.getString("sunSet")));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String sunRise = null;
				try {
					sunRise = DateFormat.getTimeInstance(DateFormat.SHORT).format(
							simpleDateFormatTime.parse(current.getString("sunRise")));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String date = null;
				try {
					// The date is shown in the locale's full style, with weekday and month names.
					date = DateFormat.getDateInstance(DateFormat.FULL).format(
							simpleDateFormatDate.parse(current.getString("date")));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Temperature is read as an int with " °C" appended. Wind speed is a double, so
				// 12.5 becomes "12.5 km/h". A missing key here fails the whole parse.
				listWeatherItems.add(new WeatherItem(
						weatherIconNumber,
						null,
						null,
						date,
						current.getInt("temperature") + " °C",
						null,
						sunSet,
						sunRise,
						current.getDouble("windSpeed") + " km/h",
						windDirection,
						"current"));

				// ************** TODAY **************
				JSONArray jsonArray = jsonObject.getJSONArray("today");

				// Each entry reuses the current variable and resets the icon to -1 before its
				// lookup.
				for (int i = 0; i < jsonArray.length(); i++) {
					current = jsonArray.getJSONObject(i);

					weatherIconNumber = -1;
					try {
						weatherIconNumber = R.drawable.class.getField("w"
								+ current.getInt("weatherIconNumber")).getInt(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String from = null;
					try {
						from = DateFormat.getTimeInstance(DateFormat.SHORT).format(
								simpleDateFormatTime.parse(current.getString("from")));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					String to = null;
					try {
						to = DateFormat.getTimeInstance(DateFormat.SHORT).format(
								simpleDateFormatTime.parse(current.getString("to")));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// The time range joins both short-form times with "-", and the temperature
					// carries only "°".
					listWeatherItems.add(new WeatherItem(
							weatherIconNumber,
							null,
							null,
							null,
							current.getInt("temperature") + "°",
							from + "-" + to,
							null,
							null,
							null,
							-1,
							"today"));
				}

				// ************** NULL **************
				listWeatherItems.add(
						new WeatherItem(-1, null, null, null, null, null, null, null, null, -1, ""));

				// ************** FORECAST **************
				jsonArray = jsonObject.getJSONArray("forecast");

				// Forecast entries follow the empty separator row added just above.
				for (int i = 0; i < jsonArray.length(); i++) {
					current = jsonArray.getJSONObject(i);

					weatherIconNumber = -1;
					try {
						weatherIconNumber = R.drawable.class.getField("w"
								+ current.getInt("weatherIconNumber")).getInt(null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					date = null;
					try {
						date = DateFormat.getDateInstance(DateFormat.FULL).format(
								simpleDateFormatDate.parse(current.getString("date")));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Day and night temperatures fill the first two text slots; the wind fields
					// stay unset.
					listWeatherItems.add(new WeatherItem(
							weatherIconNumber,
							current.getInt("temperatureDay") + "°",
							current.getInt("temperatureNight") + "°",
							date,
							null,
							null,
							null,
							null,
							null,
							-1,
							"forecast"));
				}

				// The adapter is built here, off the main thread, and attached to the list later
				// in createView.
				weatherAdapter = new WeatherAdapter(context, listWeatherItems);

			} catch (JSONException e) {
				// Any JSONException from a missing key or a wrong type discards the partly built
				// list and leads to the message view.
				e.printStackTrace();
				return false;
			}

			return true;
		}

		/**
		 * Runs in doInBackground but only looks up views. Every change to a view waits for
		 * onPostExecute.
		 */
		private void findViewsById() {
			// ui
			frameLayoutLoading = (FrameLayout) findViewById(R.id.frameLayoutLoading);
			listView = (ListView) findViewById(R.id.listView);
			textViewTitleBar = (TextView) findViewById(R.id.textViewTitleBar);
		}

		private void createView() {
			// title bar
			textViewTitleBar.setText(title);
			// Hiding the overlay after the adapter is set keeps the empty list out of view while
			// it loads.
			listView.setAdapter(weatherAdapter);
			frameLayoutLoading.setVisibility(View.GONE);
		}

		private void showMessage() {
			// Only on failure: the loading indicator is swapped for the message text.
			findViewById(R.id.linearLayoutLoading).setVisibility(View.GONE);
			findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
		}
	}
}
