/*
 * Tests the List screen in each of its kinds: the main menu, a category with sorting, search and a
 * map, an event list, an RSS list, a search list and a market place, plus failure, back and
 * offline cases. Lists are reached through taps on the main menu or built directly with
 * typeIntent. Search bar filtering delivers its results through another thread, which is why
 * type() polls with waitFor while most other steps rely on finishTasks. Distances in the sights
 * list are measured from the fixed last-known GPS location that sights() sets.
 */
package com.fenbevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenbevio.detail.Detail;
import com.fenbevio.list.List;
import com.fenbevio.overlay.DialogItemizedOverlay;
import com.fenbevio.podersdorf.R;
import com.fenbevio.web.Web;
import com.fenbevio.weather.Weather;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import contentserver.ContentServer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListTest extends GuideTest {

    /**
     * Keeps the count from before typing and polls until it changes; if a query leaves the count
     * the same, the wait simply runs out after 10 s.
     */
    private void type(List list, String text) throws InterruptedException {
        ListView listView = list.findViewById(R.id.listView);
        int before = listView.getAdapter().getCount();
        ((EditText) list.findViewById(R.id.editTextSearchBar)).setText(text);
        waitFor(() -> listView.getAdapter().getCount() != before);
    }

    @Test
    public void mainMenuShowsItsRowsAndStoresItsColor() {
        List list = mainMenu();

        assertEquals("Kreuzlingen", text(list, R.id.textViewTitleBar));
        assertTrue(shown(list, R.id.imageButtonTitleBarLeft));
        int color = Color.parseColor("#FFD54F");
        // The main menu writes its title bar color to the "color" preferences, the value the cover
        // later passes on.
        assertEquals(color, app.getSharedPreferences("color", 0).getInt("color", -1));
        assertEquals(color, ((ColorDrawable) list.findViewById(R.id.frameLayoutTitleBar).getBackground()).getColor());

        ListView listView = list.findViewById(R.id.listView);
        // Ten rows.
        assertEquals(10, listView.getAdapter().getCount());
        assertEquals(R.drawable.icon_monument, resIdOf(row(list, 0), R.id.imageViewIconLeftOfflineOvalCircleIcon));
        // Row 3 shows a "3" badge on the right.
        assertEquals("3", text(row(list, 3), R.id.textViewIconRightOfflineBadge));
        // Row 6, the favorites row, has its own background color.
        assertEquals(Color.parseColor("#FFF8E1"), ((ColorDrawable) row(list, 6).findViewById(R.id.frameLayoutRoot).getBackground()).getColor());
        // Both Parse keys are set, so the Settings row comes last.
        assertEquals("Settings", text(row(list, 9), R.id.textViewTitle));
        assertEquals(R.drawable.icon_settings, resIdOf(row(list, 9), R.id.imageViewIconLeftOfflineOvalCircleIcon));
    }

    @Test
    public void categoryRowsShowIconsDistancesAndOpenTheirType() throws Exception {
        // sights() places the device at 47.6540, 9.1750 before opening row 0.
        List list = sights();

        assertEquals("Sights", text(list, R.id.textViewTitleBar));
        // Rows come in A-Z order by title.
        String[] az = {"Basilica St. Ulrich", "Lake cruise", "Museum guide", "Opening hours vary by season", "Seeburg Castle"};
        for (int i = 0; i < az.length; i++) {
            assertEquals(az[i], text(row(list, i), R.id.textViewTitle));
        }
        // The basilica lies at 47.6489, 9.1748: the 0.0051° of latitude are about 570 m and the
        // longitude gap is only about 15 m, so one decimal gives "0.6 km".
        assertTrue(text(row(list, 0), R.id.textViewDistance).matches("0\\.6 km"));
        // The museum guide's row shows an empty distance.
        assertEquals("", text(row(list, 2), R.id.textViewDistance));
        assertEquals("-20%", text(row(list, 1), R.id.textViewIconLeftOfflineBadge));
        assertEquals(R.drawable.icon_ship, resIdOf(row(list, 1), R.id.imageViewIconRightOfflineOvalCircleIcon));
        // The online thumbnail came over HTTP.
        View castle = row(list, 4);
        assertNotNull(((ImageView) castle.findViewById(R.id.imageViewIconLeftOnline)).getDrawable());
        assertEquals(View.GONE, castle.findViewById(R.id.progressBarIconLeftOnline).getVisibility());

        ListView listView = list.findViewById(R.id.listView);
        // Row 3, the opening hours note, cannot be tapped.
        assertFalse(listView.getAdapter().isEnabled(3));
        clickRow(list, 0);
        Intent intent = nextStarted();
        assertEquals(Detail.class.getName(), intent.getComponent().getClassName());
        assertEquals(base + "poi/basilica", intent.getStringExtra("url"));
        // A row's intent carries the category's color, #3949AB, and the item's url.
        assertEquals(Color.parseColor("#3949AB"), intent.getIntExtra("color", 0));
    }

    @Test
    public void searchBarFiltersAsOneTypes() throws Exception {
        List list = sights();

        // "cas" begins the word "Castle", so only that row stays.
        type(list, "cas");
        assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Seeburg Castle", text(row(list, 0), R.id.textViewTitle));
        // Keywords count too: "boat" is only a keyword of the lake cruise.
        type(list, "boat");
        assertEquals("Lake cruise", text(row(list, 0), R.id.textViewTitle));
    }

    @Test
    public void sortBarSortsByDistanceAndShowsPinsOnTheMap() throws Exception {
        List list = sights();

        // Nearest first: the basilica at about 0.6 km, then the castle at 47.6545, 9.1920, about
        // 1.3 km away.
        click(list, R.id.imageButtonDistance);
        String[] nearest = {"Basilica St. Ulrich", "Seeburg Castle", "Lake cruise", "Museum guide"};
        for (int i = 0; i < nearest.length; i++) {
            assertEquals(nearest[i], text(row(list, i), R.id.textViewTitle));
        }
        // The A-Z button brings back the title order.
        click(list, R.id.imageButtonAz);
        assertEquals("Basilica St. Ulrich", text(row(list, 0), R.id.textViewTitle));
        assertEquals("Lake cruise", text(row(list, 1), R.id.textViewTitle));

        click(list, R.id.imageButtonMap);
        MapView mapView = list.findViewById(R.id.mapView);
        assertTrue(shown(list, R.id.mapView));
        assertTrue(shown(list, R.id.linearLayoutZoomButtons));
        assertFalse(shown(list, R.id.frameLayoutLoadingMap));
        // A single overlay holds the three pins listed below.
        assertEquals(1, mapView.getOverlays().size());
        assertEquals(3, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
        // The zoom fits every pin inside the map, across and down.
        for (GeoPoint pin : new GeoPoint[] {new GeoPoint(47654500, 9192000), new GeoPoint(47648900, 9174800), new GeoPoint(47700000, 9200000)}) {
            // toPixels maps each pin's microdegrees to screen pixels for the bounds check.
            Point at = mapView.getProjection().toPixels(pin, null);
            assertTrue(at.x >= 0 && at.x < mapView.getWidth() && at.y >= 0 && at.y < mapView.getHeight());
        }

        int zoom = mapView.getZoomLevel();
        click(list, R.id.imageButtonMinus);
        // Minus zooms out one level, and the two pluses then end one level above the start.
        assertEquals(zoom - 1, mapView.getZoomLevel());
        click(list, R.id.imageButtonPlus);
        click(list, R.id.imageButtonPlus);
        assertEquals(zoom + 1, mapView.getZoomLevel());

        // A tap just above the basilica's point hits its pin.
        Point point = mapView.getProjection().toPixels(new GeoPoint(47648900, 9174800), null);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot make a tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y - 10, 0));
        // The pin's dialog is the latest dialog shown.
        DialogItemizedOverlay dialog = (DialogItemizedOverlay) ShadowDialog.getLatestDialog();
        assertEquals("Basilica St. Ulrich", text(dialog.findViewById(R.id.linearLayout), R.id.textViewTitle));
        dialog.findViewById(R.id.linearLayout).performClick();
        assertEquals(base + "poi/basilica", nextStarted().getStringExtra("url"));
        // Tapping the dialog's row opens the detail and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void headerWeatherBoxAndMarketPlaceLinkOpenTheirScreens() throws Exception {
        List menu = mainMenu();
        // The header image has loaded and its spinner is hidden.
        assertNotNull(((ImageView) menu.findViewById(R.id.imageViewHeader)).getDrawable());
        assertFalse(shown(menu, R.id.progressBarHeader));
        // The temperature is shown with a degree sign.
        assertEquals("4\u00B0", text(menu, R.id.textViewTemperature));
        click(menu, R.id.frameLayoutWeather);
        Intent weather = nextStarted();
        assertEquals(Weather.class.getName(), weather.getComponent().getClassName());
        assertEquals(base + "weather", weather.getStringExtra("url"));

        List list = sights();
        // A tap on the sights header opens the web screen.
        click(list, R.id.imageViewHeader);
        Intent web = nextStarted();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "web.html", web.getStringExtra("url"));

        assertTrue(shown(list, R.id.frameLayoutMarketPlace));
        assertNotNull(((ImageView) list.findViewById(R.id.imageViewMarketPlaceForeground)).getDrawable());
        // The market place link starts another list.
        click(list, R.id.frameLayoutMarketPlace);
        List market = start(nextStarted());
        assertEquals("Market place", text(market, R.id.textViewTitleBar));
        // A market place keeps the server's order, by date, and says so on its A-Z button.
        assertEquals("Boat trip tickets", text(row(market, 0), R.id.textViewTitle));
        assertEquals(R.drawable.icon_date, shadowOf(((ImageView) market.findViewById(R.id.imageButtonAz)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eventRowsShowLocalisedDatesAndOfferTheCalendar() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is fixed, so the local-time checks below do not depend on the machine
        // running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
        try {
            List list = fromMainMenu(2);

            // An all-day event shows its date in FULL form.
            assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-18")),
                    text(row(list, 0), R.id.textViewSubTitle));
            String localTime = app.getString(R.string.local_time);
            // The concert is in the device's own time zone, the broadcast is not.
            assertFalse(text(row(list, 1), R.id.textViewSubTitle).endsWith(localTime));
            assertTrue(text(row(list, 2), R.id.textViewSubTitle).endsWith(localTime));

            row(list, 0).findViewById(R.id.imageViewIcon).performClick();
            Intent allDay = nextStarted();
            // An all-day calendar entry begins and ends at the same instant.
            assertEquals(Intent.ACTION_EDIT, allDay.getAction());
            assertTrue(allDay.getBooleanExtra("allDay", false));
            assertEquals(allDay.getLongExtra("beginTime", 0), allDay.getLongExtra("endTime", 1));

            row(list, 1).findViewById(R.id.imageViewIcon).performClick();
            Intent timed = nextStarted();
            // Parsed in the Zurich default zone, so begin matches the event's 20:00 there; the end
            // comes one hour, 3,600,000 ms, later.
            long begin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse("2026-12-31T20:00").getTime();
            assertEquals(begin, timed.getLongExtra("beginTime", 0));
            assertEquals(begin + 60 * 60 * 1000, timed.getLongExtra("endTime", 0));
            assertEquals("New Year's Eve concert", timed.getStringExtra("title"));

            clickRow(list, 0);
            // A tap on the row itself, not on its icon, opens the event's web page.
            assertEquals(Web.class.getName(), nextStarted().getComponent().getClassName());

            // The fireworks' date does not parse, so they are left out.
            assertEquals(3, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
            // "music" matches only the concert.
            type(list, "music");
            assertEquals("New Year's Eve concert", text(row(list, 0), R.id.textViewTitle));
        } finally {
            // Restoring the zone keeps it from leaking into later tests.
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void rssRowsShowTitleAndDescriptionAndOpenTheirType() throws Exception {
        List list = fromMainMenu(3);

        assertEquals("Harbour reopens", text(row(list, 0), R.id.textViewTitle));
        assertEquals("The harbour is open again after the works.", text(row(list, 0), R.id.textViewDescription));
        // The third entry shows no description and cannot be tapped.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.textViewDescription).getVisibility());
        assertFalse(((ListView) list.findViewById(R.id.listView)).getAdapter().isEnabled(2));
        clickRow(list, 1);
        // The second entry opens the web page.
        assertEquals(base + "web.html", nextStarted().getStringExtra("url"));
    }

    @Test
    public void searchButtonOpensANewSearchWithTheQuery() throws Exception {
        List list = fromMainMenu(5);
        // Row 5 is a search list with a search button.
        assertTrue(shown(list, R.id.imageButtonSearch));

        click(list, R.id.imageButtonSearch);
        assertNull(nextStarted());
        // An empty search bar gives a no_input toast and starts nothing.
        assertEquals(app.getString(R.string.no_input), text(ShadowToast.getLatestToast().getView(), R.id.textView));

        ((EditText) list.findViewById(R.id.editTextSearchBar)).setText("Castle");
        click(list, R.id.imageButtonSearch);
        Intent intent = nextStarted();
        // The query is appended to the search url, and the old list finishes.
        assertEquals(base + "search?query=Castle", intent.getStringExtra("url"));
        assertTrue(list.isFinishing());

        List result = start(intent);
        // The new list shows the query as the hint of its search bar.
        assertEquals("Castle", ((EditText) result.findViewById(R.id.editTextSearchBar)).getHint().toString());
        assertEquals(1, ((ListView) result.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Seeburg Castle", text(row(result, 0), R.id.textViewTitle));
    }

    @Test
    public void homeButtonClosesEveryScreenButTheRootList() throws Exception {
        List root = mainMenu();
        clickRow(root, 0);
        List sights = start(nextStarted());
        clickRow(sights, 4);
        Detail detail = start(nextStarted());

        // The title bar's home button closes the detail and the sights list while the root main
        // menu stays.
        click(detail, R.id.imageButtonTitleBar);
        assertTrue(detail.isFinishing());
        assertTrue(sights.isFinishing());
        assertFalse(root.isFinishing());
    }

    @Test
    public void missingOrMalformedDocumentShowsTheMessage() throws Exception {
        List missing = start(typeIntent("category", "missing"));
        // A missing document shows the message instead of the loading view.
        assertTrue(shown(missing, R.id.textViewMessage));
        assertFalse(shown(missing, R.id.linearLayoutLoading));

        // The weather document has no "type", so it is no list.
        List malformed = start(typeIntent("category", "weather"));
        assertTrue(shown(malformed, R.id.textViewMessage));
    }

    @Test
    public void backDuringTheLoadBuildsNothing() {
        // Built without finishTasks, so the load is still queued when back is pressed.
        List list = Robolectric.buildActivity(List.class, typeIntent("category", "sights")).setup().get();
        list.onBackPressed();
        // The queued tasks do run after back, yet the list stays on its loading frame with no
        // adapter and no message.
        finishTasks();

        assertTrue(shown(list, R.id.frameLayoutLoading));
        assertFalse(shown(list, R.id.textViewMessage));
        assertNull(((ListView) list.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void cachedDocumentIsServedWhenTheServerIsGone() throws Exception {
        // The first load goes through the server and fills the cache.
        mainMenu();
        ContentServer.stop();
        try {
            // With the server down, the main menu still comes up with its ten rows.
            List offline = mainMenu();
            assertFalse(shown(offline, R.id.textViewMessage));
            assertEquals(10, ((ListView) offline.findViewById(R.id.listView)).getAdapter().getCount());

            // A document that was never loaded has nothing to fall back on, so the message shows.
            List neverLoaded = start(typeIntent("category", "market"));
            assertTrue(shown(neverLoaded, R.id.textViewMessage));
        } finally {
            // Restarted in finally, so the server is up again even when an assertion failed.
            ContentServer.start(base);
        }
    }
}
