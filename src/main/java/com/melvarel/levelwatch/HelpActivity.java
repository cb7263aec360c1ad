package com.melvarel.levelwatch;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text; opened from the main screen's menu.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
