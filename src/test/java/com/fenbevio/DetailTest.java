/*
 * Tests the Detail screen for the item types the content server offers: point of interest, offer
 * and job offer. Most tests open a detail the way a user does, through a tap on a sights row, and
 * then start the intent that tap produced; others build one directly with typeIntent. Favorites go
 * through the "favorites" preferences, a comma-separated id string that the favorites list also
 * reads and rewrites. Toasts are read from the textView of their custom view.
 */
package com.fenbevio;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevio.detail.Detail;
import com.fenbevio.list.List;
import com.fenbevio.map.Map;
import com.fenbevio.picturegallery.PictureGallery;
import com.fenbevio.podersdorf.R;
import com.fenbevio.video.Video;
import com.fenbevio.web.Web;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends GuideTest {

    /** Opens the detail of a sights row: 0 basilica, 1 lake cruise, 2 museum guide, 4 castle. */
    private Detail detail(int position) throws Exception {
        // The tap only records the intent; start then builds that activity and runs its loading
        // tasks.
        clickRow(sights(), position);
        return start(nextStarted());
    }

    /**
     * Button 0 is the favorite toggle. The return value is the whole stored string after the
     * click, or null once no id remains.
     */
    private String toggleFavorite(Detail detail) {
        button(detail, 0).performClick();
        return app.getSharedPreferences("favorites", 0).getString("favorites", null);
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.textView);
    }

    /**
     * Parses the ISO day and formats it in the device locale's FULL style, which is the text the
     * screen is expected to show; in an en-US locale "2027-03-31" gives "Wednesday, March 31,
     * 2027".
     */
    private static String fullDate(String date) throws Exception {
        return DateFormat.getDateInstance(DateFormat.FULL).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
    }

    @Test
    public void poiShowsItsTextsOfferButtonsLinksAndVideo() throws Exception {
        Detail detail = detail(4);

        assertEquals("Seeburg Castle", text(detail, R.id.textViewTitleBar));
        assertEquals("Seeburg Castle", text(detail, R.id.textViewTitle));
        assertEquals("Castle by the lake", text(detail, R.id.textViewSubTitle));
        assertEquals("Seeweg 5, 8280 Kreuzlingen", text(detail, R.id.textViewAddress));
        assertEquals("A castle in a park on the shore of Lake Constance.", text(detail, R.id.textViewDescription));
        // The finishTasks call inside start has run the load, so the loading frame is hidden by
        // now.
        assertFalse(shown(detail, R.id.frameLayoutLoading));

        assertEquals("Lake cruise", text(detail, R.id.textViewOffer));
        assertEquals("20% off today", text(detail, R.id.textViewOffer2));
        click(detail, R.id.frameLayoutOffer);
        Intent offer = nextStarted();
        assertEquals(base + "offer/cruise", offer.getStringExtra("url"));
        // The offer carries its own color, not the castle's.
        assertEquals(Color.parseColor("#D32F2F"), offer.getIntExtra("color", 0));

        ViewGroup buttons = detail.findViewById(R.id.linearLayoutButtons);
        // Seven children, and the last one is not a FrameLayout; button() reads the image button
        // at index 1 inside the children used here, 0 to 5.
        assertEquals(7, buttons.getChildCount());
        assertFalse(buttons.getChildAt(6) instanceof FrameLayout);
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.linearLayoutLinks)).getChildCount());

        // The header picture was fetched over HTTP while the tasks ran.
        assertNotNull(((ImageView) detail.findViewById(R.id.imageViewHeader)).getDrawable());
        click(detail, R.id.imageButtonVideo);
        Intent video = nextStarted();
        assertEquals(Video.class.getName(), video.getComponent().getClassName());
        assertEquals(base + "video/seeburg.mp4", video.getStringExtra("url"));
    }

    @Test
    public void offerShowsItsBigTextAndValidUntil() throws Exception {
        Detail detail = detail(1);

        // Sights rows pass #3949AB, and the offer's title takes that color.
        assertEquals(Color.parseColor("#3949AB"), ((TextView) detail.findViewById(R.id.textViewTitle)).getCurrentTextColor());
        assertEquals("20% off", text(detail, R.id.textViewBigText));
        assertEquals("Show this screen at the ticket office.", text(detail, R.id.textViewSmallText));
        // The label, a line break, then the valid-until date in FULL form.
        assertEquals(app.getString(R.string.valid_until) + "\n" + fullDate("2027-03-31"), text(detail, R.id.textViewValidUntil));
        assertTrue(shown(detail, R.id.frameLayoutOffer));
        assertFalse(shown(detail, R.id.frameLayoutHeader));

        // A date without a time is shown as it is.
        Detail bike = start(typeIntent("offer", "offer/bike"));
        assertEquals(app.getString(R.string.valid_until) + "\n2027-01-31", text(bike, R.id.textViewValidUntil));
    }

    @Test
    public void jobOfferShowsItsUpdateDateAndTeaser() throws Exception {
        Detail detail = detail(2);

        assertEquals("Museum guide (50%)", text(detail, R.id.textViewTitle));
        // A job offer uses the same view for its update date, after "Updated" and a line break.
        assertEquals("Updated\n" + fullDate("2026-12-01"), text(detail, R.id.textViewValidUntil));
        assertEquals("Join our team", text(detail, R.id.textViewTeaser));
        // Job offers show neither buttons nor an offer box.
        assertFalse(shown(detail, R.id.frameLayoutButtons));
        assertFalse(shown(detail, R.id.frameLayoutOffer));

        Detail driver = start(typeIntent("job-offer", "job/driver"));
        // The driver document's date is expected as written words, not in the FULL form.
        assertEquals("Updated\n1 December 2026", text(driver, R.id.textViewValidUntil));
    }

    @Test
    public void toggleFavoriteAddsAndRemovesTheId() throws Exception {
        Detail castle = detail(4);
        // The oval sits in the same wrapper as the favorite button; its color filter shows whether
        // the item is a favorite.
        ImageView oval = (ImageView) ((ViewGroup) button(castle, 0).getParent()).findViewById(R.id.imageViewOval);

        // The castle's id, poi-1, is the first one stored.
        assertEquals("poi-1", toggleFavorite(castle));
        assertEquals(app.getString(R.string.added_to_favorites), toast());
        // The oval is tinted with favorites_selected while the item is a favorite.
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.favorites_selected), PorterDuff.Mode.SRC_ATOP), oval.getDrawable().getColorFilter());

        Detail cruise = detail(1);
        // A second id is appended after a comma, in the order the ids were added.
        assertEquals("poi-1,offer-1", toggleFavorite(cruise));
        // Removing the castle leaves only the cruise's id.
        assertEquals("offer-1", toggleFavorite(castle));
        assertEquals(app.getString(R.string.removed_from_favorites), toast());
        // Once the item is removed, the oval goes back to the screen's color, #3949AB.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#3949AB"), PorterDuff.Mode.SRC_ATOP), oval.getDrawable().getColorFilter());
        // When the last id goes, the key itself is removed, so the read gives null.
        assertNull(toggleFavorite(cruise));

        // "poi-10" holds "poi-1" but is another id.
        app.getSharedPreferences("favorites", 0).edit().putString("favorites", "poi-10").commit();
        assertEquals("poi-10,poi-1", toggleFavorite(castle));
    }

    @Test
    public void favoritesListShowsTheStoredIdsAndDropsThoseNoLongerServed() throws Exception {
        toggleFavorite(detail(4));
        // gone-9 is an id the content server returns no item for.
        app.getSharedPreferences("favorites", 0).edit().putString("favorites", "poi-1,gone-9").commit();

        // Row 6 of the main menu opens the favorites list.
        clickRow(mainMenu(), 6);
        Intent intent = nextStarted();
        // The stored ids go into the query exactly as stored, commas included.
        assertEquals(base + "favorites?favorites=poi-1,gone-9", intent.getStringExtra("url"));
        ActivityController<List> controller = Robolectric.buildActivity(List.class, intent).setup();
        // setup alone leaves the load queued; finishTasks runs it.
        finishTasks();
        List favorites = controller.get();
        assertEquals(1, ((ListView) favorites.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Seeburg Castle", text(row(favorites, 0), R.id.textViewTitle));
        // After loading, the list has rewritten the stored string to the ids it got back.
        assertEquals("poi-1", app.getSharedPreferences("favorites", 0).getString("favorites", null));

        // Removed elsewhere while the list was stopped: it reloads on its return.
        app.getSharedPreferences("favorites", 0).edit().remove("favorites").commit();
        // With no key left, the list starts itself anew with the bare favorites url and finishes
        // the old instance.
        controller.pause().stop().restart();
        Intent reload = nextStarted();
        assertEquals(base + "favorites", reload.getStringExtra("url"));
        assertTrue(favorites.isFinishing());
    }

    @Test
    public void buttonsAndLinksOpenTheIntentsOfTheirTypes() throws Exception {
        Detail detail = detail(4);

        button(detail, 1).performClick();
        Intent phone = nextStarted();
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        // Button 1 opens the dialer with the number, without calling it.
        assertEquals("tel:0710000001", phone.getDataString());

        button(detail, 2).performClick();
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Button 2 sends an email to the item's address, with its title as the subject.
        assertArrayEquals(new String[] {"castle@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Seeburg Castle", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));

        button(detail, 3).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Button 3 wraps a send intent in a chooser; its text is the title, a blank line and the
        // item's url.
        assertEquals("Seeburg Castle\n\n" + base + "poi/seeburg",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        button(detail, 4).performClick();
        Intent map = nextStarted();
        assertEquals(Map.class.getName(), map.getComponent().getClassName());
        // Button 4 opens the map at the item's coordinates; 1e-9 is the tolerance for comparing
        // the double.
        assertEquals(47.6545, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals("Seeburg Castle", map.getStringExtra("title"));

        button(detail, 5).performClick();
        Intent gallery = nextStarted();
        assertEquals(PictureGallery.class.getName(), gallery.getComponent().getClassName());
        // Button 5 opens the gallery with three picture urls.
        assertEquals(3, gallery.getStringArrayExtra("urls").length);

        ViewGroup links = detail.findViewById(R.id.linearLayoutLinks);
        links.getChildAt(0).performClick();
        // The first link opens inside the app's web screen, the second in an outside viewer.
        assertEquals(Web.class.getName(), nextStarted().getComponent().getClassName());
        links.getChildAt(1).performClick();
        Intent external = nextStarted();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(base + "web.html", external.getDataString());
    }

    @Test
    public void malformedDetailShowsTheMessage() throws Exception {
        // The weather document has no "type", which every detail needs.
        Intent intent = typeIntent("poi", "weather");
        Detail detail = start(intent);
        // The message replaces the loading view.
        assertTrue(shown(detail, R.id.textViewMessage));
        assertFalse(shown(detail, R.id.linearLayoutLoading));
    }
}
