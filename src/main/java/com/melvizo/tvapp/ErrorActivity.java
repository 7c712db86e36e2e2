/*
 * Screen with three exits: back to login, restart from the intro, or open the device settings. On
 * create it wires the focus listeners for its three icons and puts focus on the back icon, so a
 * remote can use it at once.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.uflix.app.R;

import app.task.FocusAlphaListener;
import app.task.FocusImageListener;

/**
 * Opened in a new task when a screen finds no valid session. Its exits clear the task: a plain
 * finish() would resume the caller, which opens this screen again.
 */
public class ErrorActivity extends Activity {
    /**
     * Kept as fields so the focus listeners can reach them through the activity.
     */
    public ImageView backButton, reloadButton, settingsIcon;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        backButton = (ImageView) findViewById(R.id.errBack);
        reloadButton = (ImageView) findViewById(R.id.errReload);
        settingsIcon = (ImageView) findViewById(R.id.errSettings);
        backButton.setOnFocusChangeListener(new FocusImageListener(this, 0));
        reloadButton.setOnFocusChangeListener(new FocusImageListener(this, 1));
        settingsIcon.setOnFocusChangeListener(new FocusAlphaListener(this, 1));
        // Initial focus lets a remote's select key act on the back icon without navigating first.
        backButton.requestFocus();
    }

    /** Back to the login screen. */
    public void backClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // finish comes after startActivity so this screen does not stay in the new task.
        finish();
    }

    /** Starts the app again from the intro. */
    public void reloadClick(View view) {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The device settings, e.g. to fix the network. */
    public void settingsClick(View view) {
        // The settings screen opens on top without clearing anything, so Back from it returns
        // here.
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
}
