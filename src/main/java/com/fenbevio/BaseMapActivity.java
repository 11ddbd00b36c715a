/*
 * Map-capable counterpart of the plain base activity: it closes itself on the app's finish
 * broadcast unless made unresponsive, records back presses for subclasses, and reports that no
 * route is displayed.
 */
package com.fenbevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.maps.MapActivity;

public class BaseMapActivity extends MapActivity {
    private boolean responsive;
    protected boolean backPressed;

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        responsive = true;
        backPressed = false;

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (responsive) {
                    finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // The action is the package name plus a suffix, e.g. com.example plus .FINISH_ACTION, so
        // the action string differs for each package.
        intentFilter.addAction(getPackageName() + ".FINISH_ACTION");

        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here pairs with the registration in onCreate; skipping it would leak the
        // receiver past the activity's life.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        backPressed = true;
    }

    protected void setResponsive(boolean responsive) {
        this.responsive = responsive;
    }

    protected boolean isRouteDisplayed() {
        return false;
    }
}
