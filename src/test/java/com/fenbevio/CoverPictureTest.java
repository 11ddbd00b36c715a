/*
 * Checks the launcher cover: that it is the manifest's launch activity, that it later hands over
 * to the main menu list with the stored color, and that back pressed during it stops the
 * hand-over.
 */
package com.fenbevio;

import static org.junit.Assert.*;

import android.content.Intent;

import com.fenbevio.list.List;
import com.fenbevio.podersdorf.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CoverPictureTest extends GuideTest {

    private CoverPicture launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest names another launcher.
        assertEquals(CoverPicture.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(CoverPicture.class, launch).setup().get();
    }

    @Test
    public void coverShowsTheSecondaryImageThenOpensTheMainMenuList() throws Exception {
        // The color stored here must come back as the intent's color extra.
        app.getSharedPreferences("color", 0).edit().putInt("color", 0xFFFFD54F).commit();
        CoverPicture cover = launch();
        Intent[] next = new Intent[1];
        // The next activity starts after a delay, so this polls instead of reading once.
        waitFor(() -> (next[0] = nextStarted()) != null);

        assertEquals(List.class.getName(), next[0].getComponent().getClassName());
        assertEquals(base + "en?os=android", next[0].getStringExtra("url"));
        assertEquals(0xFFFFD54F, next[0].getIntExtra("color", 0));
        assertTrue(next[0].getBooleanExtra("disableResponsiveness", false));
        assertTrue(shown(cover, R.id.imageViewSecondary));
        assertFalse(shown(cover, R.id.imageViewPrimary));
        assertTrue(cover.isFinishing());
    }

    @Test
    public void backDuringTheCoverOpensNothing() throws Exception {
        CoverPicture cover = launch();
        cover.onBackPressed();
        // Gives the cover 3.5 s, then runs all queued work before checking that nothing started.
        Thread.sleep(3500);
        finishTasks();

        assertNull(nextStarted());
        assertTrue(cover.isFinishing());
    }
}
