/*
 * Shows the version layout inside the inherited toolbar wrapper and puts the version title on it.
 */
package com.lordevan.app.ui.activity;

import android.os.Bundle;

import com.lordevan.app.R;

public class VersionActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        setTitle(R.string.version_title);
    }
}
