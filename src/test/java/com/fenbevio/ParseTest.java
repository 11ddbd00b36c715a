/*
 * Checks push notifications across the settings screen, the Parse installation and the
 * notification manager. One test flips the push switch, saves it, and waits until the
 * installation's channel list gains or loses the app's channel. Another broadcasts Parse push
 * intents and checks which screen each resulting notification opens: a text dialog, or the detail
 * screen for a known type and URL. A payload without an alert posts nothing. The last test checks
 * that a GCM message is handed on to Parse's push service.
 */
package com.fenbevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageButton;

import com.fenbevio.detail.Detail;
import com.fenbevio.dialog.DialogActivity;
import com.fenbevio.podersdorf.R;
import com.fenbevio.settings.Settings;
import com.parse.ParseInstallation;

import java.util.List;

import org.junit.Test;

public class ParseTest extends GuideTest {

    /**
     * The channel list is null until a channel has been stored, so null counts as not subscribed.
     */
    private static boolean subscribed() {
        List<String> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        return channels != null && channels.contains("miAPP");
    }

    /**
     * Entry 9 of the main menu opens the settings screen.
     */
    private Settings settings() throws Exception {
        return fromMainMenu(9);
    }

    private void push(String data) {
        // Sends the payload as JSON in Parse's data extra, limited to this package. finishTasks
        // lets the receiver's work finish before the notifications are read.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        finishTasks();
    }

    /**
     * Every notification that is currently posted, read through the manager's shadow.
     */
    private java.util.List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void settingsSaveStoresTheSwitchAndChangesTheSubscription() throws Exception {
        // The start subscribes while the stored switch is on, as it is on a fresh install.
        waitFor(ParseTest::subscribed);
        assertTrue(subscribed());

        Settings settings = settings();
        ImageButton push = settings.findViewById(R.id.imageButtonPush);
        // The icon_ok drawable marks the switch as on. A click clears it, but nothing is stored
        // until Save is clicked.
        assertEquals(R.drawable.icon_ok, shadowOf(push.getDrawable()).getCreatedFromResId());
        click(settings, R.id.imageButtonPush);
        assertNull(push.getDrawable());
        click(settings, R.id.buttonSave);
        assertTrue(settings.isFinishing());
        // The default here is true, so reading false proves a false value was stored; the later
        // check uses false as the default for the same reason.
        assertFalse(app.getSharedPreferences("sharedPreferences", 0).getBoolean("pushNotification", true));
        // The subscription changes in the background, so the test polls until it flips.
        waitFor(() -> !subscribed());
        assertFalse(subscribed());

        settings = settings();
        // The reopened screen shows the stored "off" state as an empty button.
        assertNull(((ImageButton) settings.findViewById(R.id.imageButtonPush)).getDrawable());
        click(settings, R.id.imageButtonPush);
        click(settings, R.id.buttonSave);
        assertTrue(app.getSharedPreferences("sharedPreferences", 0).getBoolean("pushNotification", false));
        waitFor(ParseTest::subscribed);
        assertTrue(subscribed());
    }

    @Test
    public void pushBecomesANotificationThatOpensTheTextOrTheType() throws Exception {
        // A payload with only an alert opens a dialog that carries the alert text.
        push("{\"alert\": \"Harbour reopens\"}");
        assertEquals(1, notifications().size());
        Intent dialog = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Harbour reopens", dialog.getStringExtra("text"));

        // Type poi with a URL opens the detail screen for that URL.
        push("{\"alert\": \"New offer\", \"type\": \"poi\", \"url\": \"" + base + "poi/seeburg\"}");
        assertEquals(2, notifications().size());
        // The manager keeps no order: the new one is told by its text.
        Notification offer = "New offer".contentEquals(notifications().get(0).tickerText) ? notifications().get(0) : notifications().get(1);
        Intent screen = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(Detail.class.getName(), screen.getComponent().getClassName());
        assertEquals(base + "poi/seeburg", screen.getStringExtra("url"));

        // A type that no screen knows shows the text.
        push("{\"alert\": \"Harbour party\", \"type\": \"party\", \"url\": \"" + base + "party\"}");
        assertEquals(3, notifications().size());
        // The notification is found by its ticker text, because the manager keeps no order.
        Notification party = notifications().stream().filter(n -> "Harbour party".contentEquals(n.tickerText)).findFirst().get();
        assertEquals(DialogActivity.class.getName(), shadowOf(party.contentIntent).getSavedIntent().getComponent().getClassName());

        // Without an alert there is nothing to show.
        push("{\"type\": \"poi\", \"url\": \"" + base + "poi/seeburg\"}");
        // The count stays at 3, so the payload without an alert posted nothing.
        assertEquals(3, notifications().size());
    }

    // GCM hands a push to Parse's receiver, which hands it on to Parse's push service.
    @Test
    public void gcmMessageStartsParsePushService() {
        // A GCM receive broadcast addressed to the app's package category, carrying the push JSON
        // in its data extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("data", "{\"alert\": \"Harbour reopens\"}"));
        finishTasks();
        // The receiver starts a service instead of an activity, so the test reads the next started
        // service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.parse.PushService", service.getComponent().getClassName());
    }
}
