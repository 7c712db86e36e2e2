/*
 * Displays the activity_schedule layout; the activity itself loads no data and sets up no
 * listeners.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.os.Bundle;

import com.uflix.app.R;

public class ScheduleActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
    }
}
