/*
 * Hosts MovementFragment in the fl_movement container under the monitor title; the fragment
 * supplies the screen's behaviour.
 */
package com.lordevan.app.ui.activity;

import android.os.Bundle;

import com.lordevan.app.R;
import com.lordevan.app.ui.fragment.MovementFragment;

public class MovementActivity extends ToolbarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement);
        setTitle(R.string.monitor_title);
        showFragment(MovementFragment.class,R.id.fl_movement);
    }
}
