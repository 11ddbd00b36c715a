/*
 * Stand-in for the Google Maps API v1 add-on, which no registry serves: a plain Activity that a
 * map screen extends.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
