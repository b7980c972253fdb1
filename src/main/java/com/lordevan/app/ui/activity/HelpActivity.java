/*
 * Static help screen: inflates the help layout and sets the toolbar title, with no further
 * behaviour.
 */
package com.lordevan.app.ui.activity;

import android.os.Bundle;

import com.lordevan.app.R;

public class HelpActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.help_title);
    }
}
