/*
 * Base activity that closes itself when the app broadcasts its finish action, so one broadcast can
 * close every open subclass. The receiver lives from onCreate to onDestroy, setResponsive lets a
 * subclass ignore the broadcast, and backPressed records a back press for subclasses.
 */
package com.fenbevio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseActivity extends Activity {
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
                // The flag is read when the broadcast arrives, so a setResponsive(false) call made
                // any time before then keeps this activity open.
                if (responsive) {
                    finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".FINISH_ACTION");

        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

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
}
