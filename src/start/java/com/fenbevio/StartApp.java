/*
 * Drives one start-up of the app under Robolectric with native graphics, so drawing yields real
 * pixels. It takes the same path a user does: first the launcher activity found through the
 * package manager, then the activity the cover starts, built with the intent the cover created.
 * Between the steps, waitFor polls while background threads run and the main looper is drained.
 * The run prints the title, any message and the row titles, and it has no assertions, so a timeout
 * only shows up as an unfinished screen.
 */
package com.fenbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevio.list.List;
import com.fenbevio.podersdorf.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: starts the content server stand-in, launches the launcher activity
 * as Android does, waits through the cover, opens the list it asks for, prints what that screen
 * shows and writes a screenshot of it to target/start.png. Run it with: mvn -Pstart clean test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started at the app's own url before any activity exists, so the first
        // request goes to it.
        ContentServer.start(app.getString(R.string.url));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent, so whichever activity the manifest marks as
        // launcher is built; setup takes it through create, start and resume.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // A one-element array lets the lambda hand the found intent out.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);

        Activity list = Robolectric.buildActivity(List.class, next[0]).setup().get();
        // Loading is over when its frame hides or, on failure, when the message appears.
        waitFor(() -> !shown(list, R.id.frameLayoutLoading) || shown(list, R.id.textViewMessage));
        waitFor(() -> !shown(list, R.id.progressBarHeader) || !shown(list, R.id.frameLayoutHeader));

        View screen = list.getWindow().getDecorView();
        // Measures and lays out the decor view at its current size with exact specs, so the bitmap
        // gets the final layout.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());

        System.out.println("Title bar: " + ((TextView) list.findViewById(R.id.textViewTitleBar)).getText());
        if (shown(list, R.id.textViewMessage)) {
            System.out.println(((TextView) list.findViewById(R.id.textViewMessage)).getText());
        }
        // Only the rows the ListView has created as children are printed, not every adapter item.
        ViewGroup rows = list.findViewById(R.id.listView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("Row: " + ((TextView) rows.getChildAt(i).findViewById(R.id.textViewTitle)).getText());
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the app's threads and main looper run until the condition holds, 20 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Past the 20 s deadline the loop just ends, and the caller goes on with whatever state
        // was reached.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // The sleep gives background threads time to work, and idle then runs what they posted
            // to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
