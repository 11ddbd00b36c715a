/*
 * Shows one pinned location on a map together with the user's position, zoom buttons, a
 * map/satellite toggle and a route link. onCreate reads the title and color from the launching
 * intent, colors the bars, and wires the title button to broadcast a finish action. It then starts
 * LoadIntentTask. The task's background step looks up the views, reads the pin coordinates, and
 * builds the pin and user-location overlays from the newer of the last GPS and network fixes. It
 * posts attaching the overlays and centering the map to the UI thread. onPostExecute then wires
 * the buttons and hides the loading frame unless back was pressed. onResume and onPause start and
 * stop location updates that keep the user position and overlay current.
 */
package com.fenbevio.map;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.fenbevio.BaseMapActivity;
import com.fenbevio.dialog.DialogCustom;
import com.fenbevio.dialog.DialogResult;
import com.fenbevio.overlay.ItemizedOverlayCustom;
import com.fenbevio.overlay.UserLocationOverlay;
import com.fenbevio.podersdorf.R;

import java.util.List;

public class Map extends BaseMapActivity implements DialogResult {
	private Context context;
	private Intent intent;
	private Bundle extras;

	/**
	 * Set by onBackPressed and checked once at the end of the background task so onPostExecute
	 * skips building the view.
	 */
	private boolean backPressed = false;

	private FrameLayout frameLayoutLoading;
	private ImageButton imageButtonTitleBar;

	private MapView mapView;
	private MapController mapController;
	private List<Overlay> overlays;
	private ItemizedOverlayCustom itemizedOverlay;
	private UserLocationOverlay userLocationOverlay;
	private DialogCustom dialogCustom;

	private ImageButton imageButtonUserLocation;
	private ImageButton imageButtonSettings;
	private ImageButton imageButtonMinus;
	private ImageButton imageButtonPlus;

	private double latitude;
	private double longitude;
	private int color;
	private String title;
	private String subTitle;

	/**
	 * The current map mode: toggled in dialogResult, and it decides the label of the dialog's
	 * first row.
	 */
	private boolean satellite;

	private LocationManager locationManager;
	/**
	 * -1 marks "no fix yet"; the locate button and the route row check it before using the user
	 * position.
	 */
	private double latitudeUser = -1;
	private double longitudeUser = -1;

	private LoadIntentTask loadIntentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		context = Map.this;
		extras = getIntent().getExtras();
		// The launching intent must carry extras, or this line fails on a null Bundle.
		color = extras.getInt("color");
		title = extras.getString("title");

		setTitleBarColor();
		setTitleBarText();
		setButtonBarColor();
		imageButtonTitleBar = (ImageButton) findViewById(R.id.imageButtonTitleBar);
		imageButtonTitleBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The action name is the package name followed by ".FINISH_ACTION", so it is
				// package-scoped.
				intent.setAction(getPackageName() + ".FINISH_ACTION");
				sendBroadcast(intent);
			}
		});

		loadIntentTask = new LoadIntentTask();
		loadIntentTask.execute();
	}

	private class LoadIntentTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Fills the view, controller and overlay-list fields that onPostExecute and the button
			// listeners rely on.
			findViewsByID();

			generateOverlays();

			// -1 when back was pressed while loading, telling onPostExecute not to wire the view.
			return backPressed ? -1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				createView();
			}
		}
	}

	private void findViewsByID() {
		imageButtonUserLocation = (ImageButton) findViewById(R.id.imageButtonUserLocation);
		imageButtonSettings = (ImageButton) findViewById(R.id.imageButtonSettings);
		imageButtonMinus = (ImageButton) findViewById(R.id.imageButtonMinus);
		imageButtonPlus = (ImageButton) findViewById(R.id.imageButtonPlus);
		frameLayoutLoading = (FrameLayout) findViewById(R.id.frameLayoutLoading);
		mapView = (MapView) findViewById(R.id.mapView);
		mapController = mapView.getController();
		overlays = mapView.getOverlays();

		// onResume may already have obtained the service, so it is fetched only when still null.
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
	}

	private void generateOverlays() {
		// getDouble returns 0.0 when the key is missing, which would put the pin at 0,0.
		latitude = extras.getDouble("latitude");
		longitude = extras.getDouble("longitude");
		subTitle = extras.getString("subTitle");

		userLocationOverlay = new UserLocationOverlay(getResources());
		Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (locationGps != null) {
			if (locationNetwork != null) {
				// getTime is in epoch milliseconds; the strictly newer fix wins, so equal times
				// pick the network fix.
				if (locationGps.getTime() > locationNetwork.getTime()) {
					userLocationOverlay.setLatitude(locationGps.getLatitude());
					userLocationOverlay.setLongitude(locationGps.getLongitude());
					latitudeUser = locationGps.getLatitude();
					longitudeUser = locationGps.getLongitude();
				} else {
					userLocationOverlay.setLatitude(locationNetwork.getLatitude());
					userLocationOverlay.setLongitude(locationNetwork.getLongitude());
					latitudeUser = locationNetwork.getLatitude();
					longitudeUser = locationNetwork.getLongitude();
				}
			} else {
				userLocationOverlay.setLatitude(locationGps.getLatitude());
				userLocationOverlay.setLongitude(locationGps.getLongitude());
				latitudeUser = locationGps.getLatitude();
				longitudeUser = locationGps.getLongitude();
			}
		} else {
			if (locationNetwork != null) {
				userLocationOverlay.setLatitude(locationNetwork.getLatitude());
				userLocationOverlay.setLongitude(locationNetwork.getLongitude());
				latitudeUser = locationNetwork.getLatitude();
				longitudeUser = locationNetwork.getLongitude();
			}
		}
		// The small and full pin drawables are both handed to the overlay together with the map
		// view.
		itemizedOverlay = new ItemizedOverlayCustom(getResources().getDrawable(R.drawable.pin_small), getResources().getDrawable(R.drawable.pin), context, mapView);
		//TODO add logic if one coordinate or null
		itemizedOverlay.addOverlay(new OverlayItem(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)), title, subTitle));
		itemizedOverlay.addData(null, null, -1, null, null, -1, -1, null);		
		// The map itself is changed on the UI thread.
		runOnUiThread(new Runnable() {
			// Overlays and the map controller are changed here on the UI thread, after the
			// background work has built them.
			public void run() {
				// The pin overlay is added first, so the user-location overlay is drawn above it.
				overlays.add(itemizedOverlay);
				overlays.add(userLocationOverlay);

				mapController.setZoom(getResources().getInteger(R.integer.default_zoom));
				// GeoPoint takes microdegrees: 47.85 becomes 47,850,000 after the cast truncates.
				mapController.setCenter(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
			}
		});
	}

	private void createView() {
		// The map starts in satellite mode, matching the flag set on the next line.
		mapView.setSatellite(true);
		satellite = true;

		imageButtonMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zoom is not lowered below level 1.
				if (mapView.getZoomLevel() > 1) {
					mapController.setZoom(mapView.getZoomLevel() - 1);
				}
			}
		});
		imageButtonPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mapView.getZoomLevel() < mapView.getMaxZoomLevel()) {
					mapController.setZoom(mapView.getZoomLevel() + 1);
				}
			}
		});
		imageButtonUserLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (latitudeUser != -1 && longitudeUser != -1) {
					// Animates to the last known user position, whether it came from the initial
					// fix or a later update.
					mapController.animateTo(new GeoPoint((int) (latitudeUser * 1E6), (int) (longitudeUser * 1E6)));
				}
			}
		});
		imageButtonSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (satellite) {
					// The first row names the mode to switch to (map when satellite is on), and
					// the second row offers the route.
					dialogCustom = new DialogCustom(context, R.style.dialog, 0, Map.this, new String[] { getResources().getString(R.string.map), getResources().getString(R.string.route) }, null, null, null, null);
				} else {
					dialogCustom = new DialogCustom(context, R.style.dialog, 0, Map.this, new String[] { getResources().getString(R.string.satellite), getResources().getString(R.string.route) }, null, null, null, null);
				}
				dialogCustom.show();
			}
		});
		// The loading frame is hidden only after all listeners are wired.
		frameLayoutLoading.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; the flag then keeps a still-running load from building the
		// view.
		super.onBackPressed();
		backPressed = true;
	}

	public void dialogResult(int requestCode, int rowPosition) {
		// Row 0 toggles between street and satellite mode; row 1 opens the route in an external
		// viewer.
		if (rowPosition == 0) {
			if (satellite) {
				mapView.setStreetView(true);
				mapView.setSatellite(false);
				satellite = false;
			} else {
				mapView.setSatellite(true);
				mapView.setStreetView(false);
				satellite = true;
			}
		} else if (rowPosition == 1) {
			if (latitudeUser != -1) {
				// The route request uses the user's fix as the saddr start and the pin as the
				// daddr destination, each written as latitude,longitude with plain double
				// formatting.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + latitudeUser + "," + longitudeUser + "&daddr=" + latitude + "," + longitude));
				startActivity(intent);
			}
		}
	}

	private void setTitleBarColor() {
		findViewById(R.id.frameLayoutTitleBar).setBackgroundColor(color);
	}

	private void setTitleBarText() {
		((TextView) findViewById(R.id.textViewTitleBar)).setText(title);
	}

	private void setButtonBarColor() {
		findViewById(R.id.linearLayoutButtons).setBackgroundColor(color);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (locationManager != null) {
			// Stops the GPS and network updates that onResume registered, using the same listener
			// object.
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		// Interval (milliseconds) and minimum distance (meters) come from resources; both
		// providers feed one listener, so the latest fix from either one wins.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getResources().getInteger(R.integer.gps_interval), getResources().getInteger(R.integer.gps_distance), locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getResources().getInteger(R.integer.gps_interval), getResources().getInteger(R.integer.gps_distance), locationListener);
	}

	private LocationListener locationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}

		// Can arrive before the overlays exist, since updates start in onResume while the
		// background task is still running; only the user position is kept then.
		public void onLocationChanged(Location location) {			
			if (location != null) {
				// The stored position is updated even before the overlay exists, so the locate and
				// route actions can use it.
				latitudeUser = location.getLatitude();
				longitudeUser = location.getLongitude();
				if (userLocationOverlay != null) {
					userLocationOverlay.setLatitude(latitudeUser);
					userLocationOverlay.setLongitude(longitudeUser);
					// Redraws the map so the moved user marker appears.
					mapView.invalidate();
				}
			}
		}
	};
}
