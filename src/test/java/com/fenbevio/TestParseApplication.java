package com.fenbevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseTestHelper;

/**
 * Robolectric starts this instead of ParseApplication: Parse's statics outlive a test, so they
 * are reset before the app's own start runs again.
 */
public class TestParseApplication extends ParseApplication {
    @Override
    public void onCreate() {
        // Granted before the reset and the app's own start, so both run with these permissions in
        // place.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ParseTestHelper.reset();
        super.onCreate();
    }
}
