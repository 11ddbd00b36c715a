/*
 * Activity that only runs the platform's default creation and sets no content view.
 */
package com.fenbevio;

import android.app.Activity;
import android.os.Bundle;

public class ActivityMain extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
