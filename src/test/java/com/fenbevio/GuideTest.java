package com.fenbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevio.detail.Detail;
import com.fenbevio.list.List;
import com.fenbevio.manager.TypeManager;
import com.fenbevio.podersdorf.R;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against the content server stand-in, with the app's AsyncTasks run on the test
 * thread when finishTasks() is called.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideTest {
    protected Application app;
    protected String base;
    /**
     * Holds the AsyncTasks until finishTasks() runs them.
     */
    private PausedExecutorService executor;

    @Before
    public void setUpGuide() throws Exception {
        app = RuntimeEnvironment.getApplication();
        base = app.getString(R.string.url);
        ContentServer.start(base);
        executor = new PausedExecutorService();
        // From here on, tests choose when loads finish, not the scheduler.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The singleton keeps the first test's preferences; each test starts with its own.
        Field instance = TypeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // null as the target because the field is static.
        instance.set(null, null);
    }

    /** The list that the cover opens: the main menu. */
    protected List mainMenu() {
        Intent intent = new Intent(app, List.class);
        // -1 is 0xFFFFFFFF, opaque white; ListTest shows the list storing the document's own color
        // instead.
        intent.putExtra("color", -1);
        intent.putExtra("url", base + "en?os=android");
        // The same extras that the cover sends, as CoverPictureTest checks.
        intent.putExtra("disableResponsiveness", true);
        return start(List.class, intent);
    }

    /** Opens the screen of a main menu row, as a tap on it does. */
    protected <T extends Activity> T fromMainMenu(int position) throws Exception {
        clickRow(mainMenu(), position);
        return start(nextStarted());
    }

    protected List sights() throws Exception {
        // A GPS fix at 47.6540, 9.1750, timestamped now, so the sights rows get distances from it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.6540);
        location.setLongitude(9.1750);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Row 0 of the main menu is sights.
        return fromMainMenu(0);
    }

    /** The image button of a detail's button at an index. */
    protected static View button(Detail detail, int index) {
        // Each entry is a group whose second child is the image button; index counts entries in
        // linearLayoutButtons.
        return ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.linearLayoutButtons)).getChildAt(index)).getChildAt(1);
    }

    protected static int resIdOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs every queued background task and main-thread message until none is left. */
    protected void finishTasks() {
        // Main-thread messages can queue new tasks, and tasks post back to the main thread, so
        // both run until the executor has nothing left.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() runs create, start and resume; the load queued there only completes in
        // finishTasks().
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        finishTasks();
        return activity;
    }

    /** Starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so a caller expecting another type gets a ClassCastException at
        // the call site.
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected Intent nextStarted() {
        // Takes the intent off Robolectric's queue, so each call returns the next one, or null
        // when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent typeIntent(String type, String path) {
        // 0xFF3949AB is the sights color in these tests; the other arguments are null or -1.
        return TypeManager.getInstance(app).getIntent(type, base + path, 0xFF3949AB, null, null, null, null, null, -1, -1, null);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        finishTasks();
    }

    /** The row that the screen's list shows at a position. */
    protected static View row(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.listView);
        // Builds a fresh row from the adapter rather than reading the one on screen, so it works
        // for rows scrolled out of view.
        return listView.getAdapter().getView(position, null, listView);
    }

    protected void clickRow(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.listView);
        // The position doubles as the row id.
        listView.performItemClick(row(activity, position), position, position);
    }

    /** Lets the main looper and the other threads run until the condition holds, 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // On timeout this returns without failing, and the assertions after it report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
