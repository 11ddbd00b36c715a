/*
 * Shows a horizontal gallery of live cameras with weather details, a row of dot indicators, and a
 * title bar colored from the launching intent. onCreate starts a background task that downloads
 * JSON, parses it into LivecamsItem objects, an adapter and one dot per camera, and then builds
 * the view on the UI thread. A second task fetches each title image in turn and refreshes the
 * adapter after each one. Both tasks check backPressed so they can stop early, and the timestamp
 * set by imageTouched gates the clicks that open the picture gallery.
 */
package com.fenbevio.livecams;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevio.BaseActivity;
import com.fenbevio.adapter.LivecamsAdapter;
import com.fenbevio.item.LivecamsItem;
import com.fenbevio.manager.HttpManager;
import com.fenbevio.picturegallery.PictureGallery;
import com.fenbevio.podersdorf.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Livecams extends BaseActivity {

	private Context context;
	private SimpleDateFormat simpleDateFormatLong;
	private JSONObject jsonObject;
	private String data;
	private Intent intent;
	private Bundle extras;
	private int titleBarColor;
	private String url;
	private String title;
	private List<LivecamsItem> listLivecamsItem;
	private List<ImageView> listImageView;
	private LoadDataTask loadDataTask;
	private LoadImagesTask loadImagesTask;
	private LivecamsAdapter adapter;
	private FrameLayout frameLayoutLoading;
	private Gallery gallery;
	/**
	 * Written on the UI thread and read by both background tasks. Once it is true, LoadDataTask
	 * returns -1 and LoadImagesTask stops before its next image.
	 */
	private boolean backPressed = false;
	private ImageView imageView;
	/**
	 * Index of the currently tinted dot. It starts at 0 because parseData tints the first dot.
	 */
	private int prevPosition = 0;
	private ImageButton imageButtonTitleBar;
	private TextView textViewTitleBar;
	private LinearLayout linearLayoutNavigationPoints;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Milliseconds of the last imageTouched call. While it is still 0 the difference is huge, so
	 * clicks before any touch are ignored.
	 */
	private long timestamp = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livecams);
		
		context = this;

		extras = getIntent().getExtras();
		// getExtras returns null for an intent without extras, so this activity must be started
		// with "color" and "url" extras.
		titleBarColor = extras.getInt("color");
		setTitleBarColor();
		imageButtonTitleBar = (ImageButton) findViewById(R.id.imageButtonTitleBar);
		imageButtonTitleBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The button does not call finish here; it broadcasts the package-prefixed
				// FINISH_ACTION.
				Intent intent = new Intent();
				intent.setAction(getPackageName() + ".FINISH_ACTION");
				sendBroadcast(intent);
			}
		});
		
		// Network and parsing run off the UI thread; onPostExecute then calls createView or
		// showMessage.
		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}
	
	/**
	 * Called from LoadDataTask only after parsing succeeds, so on the failure path these fields
	 * stay null.
	 */
	private void findViewsById() {
		frameLayoutLoading = (FrameLayout) findViewById(R.id.frameLayoutLoading);
		gallery = (Gallery) findViewById(R.id.gallery);
		linearLayoutNavigationPoints = (LinearLayout) findViewById(R.id.linearLayoutNavigationPoints);
		textViewTitleBar = (TextView) findViewById(R.id.textViewTitleBar);
	}
	
	/**
	 * Returns true only when data is a JSON object with a string "title". Any JSONException
	 * returns false, such as one from a missing title or a camera entry that is not an object.
	 * Each camera field is optional: a missing or null key leaves that item field null.
	 */
	private boolean parseData() {
		try {
			// The text is tokenized twice, first to check that the top-level value is an object
			// and then to take it. An array or a plain value returns false.
			if (new JSONTokener(data).nextValue() instanceof JSONObject) {
				simpleDateFormatLong = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
				
				jsonObject = (JSONObject) new JSONTokener(data).nextValue();
		
				title = jsonObject.getString("title");
		
				listLivecamsItem = new ArrayList<LivecamsItem>();
				if (!jsonObject.isNull("livecams")) {
					JSONArray jsonArrayLivecams = jsonObject.getJSONArray("livecams");
					for (int i = 0; i < jsonArrayLivecams.length(); i++) {
						JSONObject jsonObjectLivecams = jsonArrayLivecams.getJSONObject(i);
						
						String title = null;
						if (!jsonObjectLivecams.isNull("title")) {
							title = jsonObjectLivecams.getString("title");
						}
						
						String altitude = null;
						if (!jsonObjectLivecams.isNull("altitude")) {
							// Numbers get their unit appended: altitude 1200 becomes "1200 m".
							// getInt truncates, so 1200.7 also gives "1200 m".
							altitude = String.valueOf(jsonObjectLivecams.getInt("altitude")) + " m";
						}
						
						String video = null;
						if (!jsonObjectLivecams.isNull("video")) {
							video = jsonObjectLivecams.getString("video");
						}
						
						String titleImage = null;
						if (!jsonObjectLivecams.isNull("titleImage")) {
							titleImage = jsonObjectLivecams.getString("titleImage");
						}
						
						String date = null;
						String temperature = null;
						String windSpeed = null;
						String windDirection = null;
						String humidity = null;
						String pressure = null;
						if (!jsonObjectLivecams.isNull("weather")) {
							JSONObject jsonObjectWeather = jsonObjectLivecams.getJSONObject("weather");
							if (!jsonObjectWeather.isNull("date")) {
								try {
									// The date must match the pattern, with milliseconds and no
									// time zone. On a ParseException the date stays null and
									// parsing goes on. Otherwise the device's medium date and
									// medium time are joined with a space.
									Date dateFormatted = simpleDateFormatLong.parse(jsonObjectWeather.getString("date"));
									date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(dateFormatted) + " " + 
																	DateFormat.getTimeInstance(DateFormat.MEDIUM).format(dateFormatted);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							
							if (!jsonObjectWeather.isNull("temperature")) {
								// Doubles keep their decimal point: 21 becomes "21.0 °C", and
								// humidity 80 becomes "80.0 %".
								temperature = String.valueOf(jsonObjectWeather.getDouble("temperature")) + " °C";
							}
							
							if (!jsonObjectWeather.isNull("windSpeed")) {
								// Read as an int, so 12.9 shows as "12 km/h".
								windSpeed = String.valueOf(jsonObjectWeather.getInt("windSpeed")) + " km/h";
							}
							
							if (!jsonObjectWeather.isNull("windDirection")) {
								windDirection = jsonObjectWeather.getString("windDirection");
							}
							
							if (!jsonObjectWeather.isNull("humidity")) {
								humidity = String.valueOf(jsonObjectWeather.getDouble("humidity")) + " %";
							}
							
							if (!jsonObjectWeather.isNull("pressure")) {
								pressure = String.valueOf(jsonObjectWeather.getDouble("pressure")) + " hPa";
							}
						}
						
						String[] photos = null;
						if (!jsonObjectLivecams.isNull("photos")) {
							JSONArray jsonArrayPhotos = jsonObjectLivecams.getJSONArray("photos");
							// Copied into a String[] so that the click handler can pass it as an
							// intent extra.
							photos = new String[jsonArrayPhotos.length()];
							for (int j = 0; j < jsonArrayPhotos.length(); j++) {
								photos[j] = jsonArrayPhotos.getString(j);
							}
						}
						
						LivecamsItem livecamsItem = new LivecamsItem(title, altitude, video, titleImage, date, temperature, 
																	windSpeed, windDirection, humidity, pressure, photos);
						listLivecamsItem.add(livecamsItem);
					}
				}
				
				listImageView = new ArrayList<ImageView>();
				// Each dot is 8dp square. The first dot is tinted as selected, which matches
				// prevPosition 0.
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()); // width and height 8dp
				layoutParams = new LinearLayout.LayoutParams((int) px, (int) px);
				imageView = new ImageView(context);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.navigation_point));
				imageView.setColorFilter(this.getResources().getColor(R.color.navigation_point_tint), PorterDuff.Mode.SRC_ATOP);
				listImageView.add(imageView);
				px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()); // margin 4dp
				layoutParams.setMargins((int) px, 0, 0, 0);
				// Starting at 1 means the first dot always exists, so an empty camera list still
				// yields one dot.
				for (int i = 1; i < listLivecamsItem.size(); i++) {
					imageView = new ImageView(context);
					imageView.setLayoutParams(layoutParams);
					imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.navigation_point));
					listImageView.add(imageView);
				}
				
				// Built here on the background thread; createView attaches it to the gallery.
				adapter = new LivecamsAdapter(context, listLivecamsItem, titleBarColor);
				
				return true;
				
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Runs on the UI thread. It starts image loading before hiding the loading overlay, so images
	 * fill in after the gallery is already shown.
	 */
	private void createView() {
		textViewTitleBar.setText(title);
		
		for (int i = 0; i < listImageView.size(); i++) {
			linearLayoutNavigationPoints.addView(listImageView.get(i));
		}
		
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: a touch at 10000 ms followed by a click at 10300 ms gives a gap of 300,
				// so the gallery opens; a click at 10600 ms gives 600 and is ignored.
				if (System.currentTimeMillis() - timestamp < 500) { // only react within 500 ms after the image was touched
					LivecamsItem livecamsItem = (LivecamsItem) parent.getItemAtPosition(position);
					if (livecamsItem.getPhotos() != null) {
						intent = new Intent().setClass(context, PictureGallery.class);
						intent.putExtra("urls", livecamsItem.getPhotos());
						startActivity(intent);
					}
				} 
			}
	
		});
		
		loadImagesTask = new LoadImagesTask();
		loadImagesTask.execute();

		frameLayoutLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Moves the highlight: it untints the dot at prevPosition, tints the dot at position and
	 * remembers that index. position must be a valid dot index, because getChildAt returns null
	 * when the index is out of range.
	 */
	public void setNavigationPoint(int position) {
		ImageView imageView = (ImageView) linearLayoutNavigationPoints.getChildAt(prevPosition);
		imageView.clearColorFilter();
		imageView = (ImageView) linearLayoutNavigationPoints.getChildAt(position);
		imageView.setColorFilter(this.getResources().getColor(R.color.navigation_point_tint), PorterDuff.Mode.SRC_ATOP);
		
		prevPosition = position;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after the default back handling; running tasks see the flag at their next check.
		backPressed = true;
	}
	
	public void imageTouched() {
		timestamp = System.currentTimeMillis();
	}
	
	/**
	 * Failure path: the loading indicator is replaced by the message text and no gallery is built.
	 */
	private void showMessage() {
		findViewById(R.id.linearLayoutLoading).setVisibility(View.GONE);
		findViewById(R.id.textViewMessage).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Result codes: 0 builds the view, 1 shows the message, and -1 (back pressed) does nothing.
	 */
	private class LoadDataTask extends AsyncTask <Void, Void, Integer> {
		
		@Override
		protected Integer doInBackground(Void... params) {
			url = extras.getString("url");
			data = HttpManager.getInstance(context).httpGet(url);
			// A null download counts as a failure, the same as a parse failure.
			if (data == null) {
				return 1;
			}
			
			if (!parseData()) {
				return 1;
			}
			
			findViewsById();
			
			// Checked last, so a back press during download or parsing skips createView even when
			// the data was good.
			if (backPressed) {
				return -1;
			} else {
				return 0;
			}
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				createView();
				
			} else if (result == 1) {
				showMessage();
			}
		}
	
	}
	
	/**
	 * Loads the title images one after another and stops before the next camera once back is
	 * pressed.
	 */
	private class LoadImagesTask extends AsyncTask<Void, Void, Integer> {
	
		@Override
		protected Integer doInBackground(Void... params) {
			for (int i = 0; i < listLivecamsItem.size(); i++) {
				if (backPressed) {
					return -1;
				}
				
				LivecamsItem item = listLivecamsItem.get(i);
				String urlImage = item.getTitleImage();
				if (urlImage != null) {
					InputStream inputStream = HttpManager.getInstance(context).httpGetImage(urlImage);
					if (inputStream != null) {
						// decodeStream returns null for undecodable data. The item is still marked
						// loaded, so a null image with the flag set means the attempt ended
						// without a bitmap.
						Bitmap image = BitmapFactory.decodeStream(inputStream);
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						item.setImage(image);
						item.setImageLoaded(true);
					} else {
						// The item is flagged as loaded even without a stream or URL, so every
						// item ends up flagged.
						item.setImageLoaded(true);
					}
				} else {
					item.setImageLoaded(true);
				}
	
				// One refresh per camera: onProgressUpdate runs on the UI thread and calls
				// notifyDataSetChanged.
				publishProgress();
			}
	
			return 0;
		}
	
		@Override
		protected void onProgressUpdate(Void... item) {
			adapter.notifyDataSetChanged();
		}
	
	}
	
	/**
	 * Colors the title bar frame with the "color" extra read in onCreate.
	 */
	private void setTitleBarColor() {
		findViewById(R.id.frameLayoutTitleBar).setBackgroundColor(titleBarColor);
	}
	
}
