/*
 * Checks how TypeManager turns a type string into an intent. "category" matches only in lower
 * case, "FAVORITES" and "Phone" match in any case, and "video" or null give null. The favorites
 * intent appends the stored favorites to its URL, and the search intent swaps in an encoded query.
 */
package com.fenbevio;

import static org.junit.Assert.*;

import android.content.Intent;

import com.fenbevio.list.List;
import com.fenbevio.manager.TypeManager;

import org.junit.Test;

public class TypeManagerTest extends GuideTest {

    /**
     * Only the type, URL and query vary; every other argument is held fixed.
     */
    private Intent intent(String type, String url, String query) {
        return TypeManager.getInstance(app).getIntent(type, url, 1, null, null, null, null, query, -1, -1, null);
    }

    @Test
    public void listedTypesMatchExactlyOthersIgnoreCaseUnknownGiveNull() {
        assertEquals(List.class.getName(), intent("category", "u", null).getComponent().getClassName());
        assertNull(intent("Category", "u", null));
        assertEquals(List.class.getName(), intent("FAVORITES", "u", null).getComponent().getClassName());
        assertEquals(Intent.ACTION_DIAL, intent("Phone", "1", null).getAction());
        assertNull(intent("video", "u", null));
        assertNull(intent(null, "u", null));
    }

    @Test
    public void favoritesAndSearchBuildTheirQueries() {
        assertEquals("f", intent("favorites", "f", null).getStringExtra("url"));
        app.getSharedPreferences("favorites", 0).edit().putString("favorites", "poi-1,offer-1").commit();
        // Once favorites are stored, they are appended as a favorites parameter.
        assertEquals("f?favorites=poi-1,offer-1", intent("favorites", "f", null).getStringExtra("url"));

        Intent search = intent("search", "s?query=old", "lake & boat");
        // The new query replaces the old one, encoded with a space as + and & as %26.
        assertEquals("s?query=lake+%26+boat", search.getStringExtra("url"));
        assertEquals("lake & boat", search.getStringExtra("query"));
        // With no query, the URL passes through unchanged.
        assertEquals("s?query=old", intent("search", "s?query=old", null).getStringExtra("url"));
    }
}
