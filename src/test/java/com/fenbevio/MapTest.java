/*
 * Checks the map screen opened from a sight's detail page. The test drives the sights list, the
 * detail screen and the map button, then builds the map activity from the intent that button
 * started. A simulated GPS fix and finished background tasks leave the map with its overlays
 * built. The test then checks the centre and zoom, the plus, minus and user-location buttons, and
 * the settings dialog, which switches the map mode or starts a route to the pin.
 */
package com.fenbevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.fenbevio.detail.Detail;
import com.fenbevio.dialog.DialogCustom;
import com.fenbevio.map.Map;
import com.fenbevio.podersdorf.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends GuideTest {

    /**
     * Degrees become the integer microdegrees that GeoPoint holds by multiplying by 1E6 and
     * casting, which truncates toward zero.
     */
    private static void assertCentre(double latitude, double longitude, MapView mapView) {
        GeoPoint centre = mapView.getMapCenter();
        assertEquals((int) (latitude * 1E6), centre.getLatitudeE6());
        assertEquals((int) (longitude * 1E6), centre.getLongitudeE6());
    }

    /**
     * Each call clicks the settings button again and reads the newest dialog, so the labels
     * reflect any change made since the previous call.
     */
    private ListView settingsRows(Map map) {
        click(map, R.id.imageButtonSettings);
        return ((DialogCustom) ShadowDialog.getLatestDialog()).findViewById(R.id.listViewList);
    }

    @Test
    public void mapShowsThePinAndTheUserAndSwitchesOrRoutes() throws Exception {
        clickRow(sights(), 4);
        Detail detail = start(nextStarted());
        // The castle's map button.
        button(detail, 4).performClick();
        // setup() takes the activity through its start-up callbacks using the intent the map
        // button started.
        ActivityController<Map> controller = Robolectric.buildActivity(Map.class, nextStarted()).setup();
        // A fix that comes before the overlays are built only moves the user.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6540);
        fix.setLongitude(9.1750);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        finishTasks();
        Map map = controller.get();
        MapView mapView = map.findViewById(R.id.mapView);

        assertEquals("Seeburg Castle", text(map, R.id.textViewTitleBar));
        assertFalse(shown(map, R.id.frameLayoutLoading));
        // Once the background work is done, the map has two overlays; going by the test's name,
        // these are the pin and the user.
        assertEquals(2, mapView.getOverlays().size());
        // The view centres on the sight's point, not on the fix that arrived earlier.
        assertCentre(47.6545, 9.1920, mapView);
        assertEquals(app.getResources().getInteger(R.integer.default_zoom), mapView.getZoomLevel());
        // Plus and minus each move the zoom one level away from the default and then back.
        click(map, R.id.imageButtonPlus);
        assertEquals(app.getResources().getInteger(R.integer.default_zoom) + 1, mapView.getZoomLevel());
        click(map, R.id.imageButtonMinus);
        assertEquals(app.getResources().getInteger(R.integer.default_zoom), mapView.getZoomLevel());

        click(map, R.id.imageButtonUserLocation);
        assertCentre(47.6540, 9.1750, mapView);

        ListView rows = settingsRows(map);
        assertEquals(app.getString(R.string.map), rows.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.route), rows.getAdapter().getItem(1));
        // Row 0 offers the other mode: clicking "map" turns satellite off, after which the same
        // row reads "satellite".
        rows.performItemClick(null, 0, 0);
        assertFalse(mapView.isSatellite());
        rows = settingsRows(map);
        assertEquals(app.getString(R.string.satellite), rows.getAdapter().getItem(0));
        rows.performItemClick(null, 1, 1);
        Intent route = nextStarted();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr is the user's fix and daddr is the pin, printed as Java prints doubles, so 47.6540
        // appears as 47.654 and 9.1920 as 9.192.
        assertEquals("http://maps.google.com/maps?saddr=47.654,9.175&daddr=47.6545,9.192", route.getDataString());
    }
}
