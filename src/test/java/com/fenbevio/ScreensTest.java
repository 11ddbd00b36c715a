/*
 * Checks the guide's content screens: weather, livecams, picture gallery, web page, video and text
 * dialog. Each screen is opened from the main menu, from another screen or from an explicit
 * intent, with URLs built from base. The tests read the views that the adapters build and check
 * the text, drawable resources, visibility and the intents each screen starts. Where loading
 * happens in the background, finishTasks runs before any assertion that depends on it.
 */
package com.fenbevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.fenbevio.dialog.DialogActivity;
import com.fenbevio.dialog.DialogCustom;
import com.fenbevio.livecams.Livecams;
import com.fenbevio.picturegallery.PictureGallery;
import com.fenbevio.podersdorf.R;
import com.fenbevio.video.Video;
import com.fenbevio.weather.Weather;
import com.fenbevio.web.Web;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class ScreensTest extends GuideTest {

    /**
     * Parses the server's time of day and formats it in the default locale's short time style, so
     * the expected strings follow the locale the test runs in.
     */
    private static String shortTime(String time) throws Exception {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new SimpleDateFormat("HH:mm:ss.SSS").parse(time));
    }

    /**
     * Asks the adapter for a new view with no view to recycle, so an item can be checked even if
     * the gallery has not laid it out.
     */
    private static View item(Gallery gallery, int position) {
        return gallery.getAdapter().getView(position, null, gallery);
    }

    /**
     * Entry 4 of the main menu opens the livecams screen.
     */
    private Livecams livecams() throws Exception {
        return fromMainMenu(4);
    }

    @Test
    public void weatherShowsCurrentTodayAndForecastRows() throws Exception {
        click(mainMenu(), R.id.frameLayoutWeather);
        Weather weather = start(nextStarted());

        assertEquals("Weather Kreuzlingen", text(weather, R.id.textViewTitleBar));
        // The list has six rows. Row 0 shows the current conditions, row 2 a slot for today and
        // row 4 a forecast day.
        assertEquals(6, ((ListView) weather.findViewById(R.id.listView)).getAdapter().getCount());
        View current = row(weather, 0);
        assertEquals("4 \u00B0C", text(current, R.id.textViewTemperature));
        assertEquals("12.5 km/h", text(current, R.id.textViewWindSpeed));
        assertEquals(shortTime("07:58:00.000"), text(current, R.id.textViewSunRise));
        assertEquals(R.drawable.w3, resIdOf(current, R.id.imageView));
        assertEquals(R.drawable.wind_nw, resIdOf(current, R.id.imageViewWindDirection));
        View today = row(weather, 2);
        // Today's slot joins its start and end times with a hyphen, each in the short time style.
        assertEquals(shortTime("15:00:00.000") + "-" + shortTime("18:00:00.000"), text(today, R.id.textViewFromTo));
        assertEquals(R.drawable.w5, resIdOf(today, R.id.imageView));
        View forecast = row(weather, 4);
        assertEquals("6\u00B0", text(forecast, R.id.textViewTemperatureDay));
        // Forecast rows show a bare degree sign with no unit, and a night temperature can be
        // negative.
        assertEquals("-1\u00B0", text(forecast, R.id.textViewTemperatureNight));
        assertEquals(R.drawable.w1, resIdOf(forecast, R.id.imageView));
    }

    @Test
    public void livecamsShowCamerasWithWeatherAndOpenStreamAndPhotos() throws Exception {
        Livecams livecams = livecams();
        Gallery gallery = livecams.findViewById(R.id.gallery);

        assertEquals("Livecams", text(livecams, R.id.textViewTitleBar));
        // There is one navigation dot for each camera, so both counts are two.
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) livecams.findViewById(R.id.linearLayoutNavigationPoints)).getChildCount());
        View harbour = item(gallery, 0);
        assertNotNull(((ImageView) harbour.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.VISIBLE, harbour.findViewById(R.id.imageViewExpand).getVisibility());
        assertEquals("Harbour", text(harbour, R.id.textViewName));
        assertEquals("398 m", text(harbour, R.id.textViewAltitude));
        assertEquals("4.5 \u00B0C", text(harbour, R.id.textViewTemperature));
        assertEquals("12 km/h NW", text(harbour, R.id.textViewWind));
        assertEquals("1021.0 hPa", text(harbour, R.id.textViewAirPressure));
        assertEquals("81.0 %", text(harbour, R.id.textViewHumidity));
        // The second camera hides its livestream frame.
        assertEquals(View.GONE, item(gallery, 1).findViewById(R.id.frameLayoutLivestream).getVisibility());

        // The stream button starts the video screen with the stream's URL.
        harbour.findViewById(R.id.imageButtonLivestream).performClick();
        Intent video = nextStarted();
        assertEquals(Video.class.getName(), video.getComponent().getClassName());
        assertEquals(base + "video/harbour.mp4", video.getStringExtra("url"));

        // A click opens the photos only right after the image was touched.
        gallery.performItemClick(harbour, 0, 0);
        // Nothing was started, because no touch came before the click.
        assertNull(nextStarted());
        long now = SystemClock.uptimeMillis();
        // A touch down at (10, 10) on the image frame makes the next item click open the photos.
        harbour.findViewById(R.id.frameLayout1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gallery.performItemClick(harbour, 0, 0);
        Intent photos = nextStarted();
        assertEquals(PictureGallery.class.getName(), photos.getComponent().getClassName());
        // The intent carries the camera's three photo URLs.
        assertEquals(3, photos.getStringArrayExtra("urls").length);
    }

    @Test
    public void pictureGalleryLoadsEveryPictureAndSwipes() throws Exception {
        Intent intent = new Intent(app, PictureGallery.class);
        // The third URL does not load, which exercises the screen's failure view.
        intent.putExtra("urls", new String[] {base + "images/photo1.png", base + "images/photo2.png", base + "missing.png"});
        PictureGallery pictures = start(PictureGallery.class, intent);
        Gallery gallery = pictures.findViewById(R.id.gallery);

        // The counter shows the current position and the total as "1" and "/3".
        assertEquals("1", text(pictures, R.id.textViewFirst));
        assertEquals("/3", text(pictures, R.id.textViewSecond));
        assertNotNull(((ImageView) item(gallery, 0).findViewById(R.id.imageView)).getDrawable());
        View second = item(gallery, 1);
        // The failed picture shows its text view instead of an image.
        assertEquals(View.VISIBLE, item(gallery, 2).findViewById(R.id.textView).getVisibility());
        // The screen-sized decode started for the second picture lands in its own view only; the
        // preview is 800 / 8 = 100 pixels wide.
        finishTasks();
        // A width above 100 proves the screen-sized decode replaced the 100-pixel preview.
        assertTrue(((BitmapDrawable) ((ImageView) second.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth() > 100);
        // The failed item's image stays empty after the background work.
        assertNull(((ImageView) item(gallery, 2).findViewById(R.id.imageView)).getDrawable());

        // A swipe to the left on the view over the gallery moves the gallery's pictures with it.
        View touchView = pictures.findViewById(R.id.touchView);
        // The position of the first laid-out picture is recorded before the swipe.
        View picture = gallery.getChildAt(0);
        int left = picture.getLeft();
        int y = touchView.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        // The touch goes down at x = 300, then moves to 260, 220, 180, 140 and 100, with event
        // times running from down + 40 to down + 200. That is 200 pixels to the left in all, and
        // the picture has to follow by more than 100.
        touchView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 260; x >= 100; x -= 40) {
            touchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        assertTrue(picture.getLeft() < left - 100);

        // A single "url" is not handled, so the screen builds nothing.
        PictureGallery single = start(PictureGallery.class, new Intent(app, PictureGallery.class).putExtra("url", base + "images/photo1.png"));
        // The loading overlay stays shown.
        assertTrue(shown(single, R.id.frameLayoutLoading));
    }

    @Test
    public void webShowsTheUrlUnderTheColouredTitleBar() throws Exception {
        // Entry 7 of the main menu opens the web screen.
        Web web = fromMainMenu(7);

        assertEquals(base + "web.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The title bar's background is this opaque ARGB colour.
        assertEquals(0xFFFFD54F, ((ColorDrawable) web.findViewById(R.id.frameLayoutTitleBar).getBackground()).getColor());
    }

    @Test
    public void videoPlaysTheUrlAndSaysWhenItFails() throws Exception {
        Gallery gallery = livecams().findViewById(R.id.gallery);
        item(gallery, 0).findViewById(R.id.imageButtonLivestream).performClick();
        Video video = start(nextStarted());
        ShadowVideoView videoView = shadowOf((VideoView) video.findViewById(R.id.videoView));

        assertEquals(base + "video/harbour.mp4", videoView.getVideoURIString());
        // START means playback of the URL was requested.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        // Calling the error listener directly simulates a failed stream, and the screen answers
        // with a toast.
        videoView.getOnErrorListener().onError(null, 1, 0);
        assertEquals(app.getString(R.string.loading_video_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogShowsTheTextAndClosesOnOkOrCancel() {
        Intent intent = new Intent(app, DialogActivity.class).putExtra("text", "Harbour reopens");
        DialogActivity ok = start(DialogActivity.class, intent);
        // The activity shows its text in a DialogCustom, which is the newest dialog.
        DialogCustom dialog = (DialogCustom) ShadowDialog.getLatestDialog();
        assertEquals("Harbour reopens", text(dialog.findViewById(R.id.scrollViewText), R.id.textViewText));
        // With only a text given, the title row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.linearLayoutTitle).getVisibility());
        // The left button finishes the activity.
        dialog.findViewById(R.id.buttonLeft).performClick();
        assertTrue(ok.isFinishing());

        DialogActivity cancelled = start(DialogActivity.class, intent);
        // Cancelling the dialog finishes the activity as well.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(cancelled.isFinishing());
    }
}
