package com.fenbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

/**
 * Runs each test against the content server stand-in, with the app's AsyncTasks run on the test
 * thread when finishTasks() is called.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideTest {
    protected Application app;
    protected String base;
    private PausedExecutorService executor;

    @Before
    public void setUpGuide() throws Exception {
        app = RuntimeEnvironment.getApplication();
        base = app.getString(R.string.url);
        ContentServer.start(base);
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The singleton keeps the first test's preferences; each test starts with its own.
        Field instance = TypeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs every queued background task and main-thread message until none is left. */
    protected void finishTasks() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        finishTasks();
        return activity;
    }

    /** Starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent typeIntent(String type, String path) {
        return TypeManager.getInstance(app).getIntent(type, base + path, 0xFF3949AB, null, null, null, null, null, -1, -1, null);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
