package com.melvarel.levelwatch;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's name and version; opened from the main screen's menu.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
