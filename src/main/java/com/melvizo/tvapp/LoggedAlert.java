/*
 * Alert that shows the message from the msg extra and runs a ten-second countdown. Unless the
 * cancel button stops the timer first, it clears the session in the background, blocks auto-login,
 * finishes the activity held in HomeActivity.instance and reopens MainActivity. attachBaseContext
 * applies the saved locale, density and width before onCreate. Back is ignored, so the only way to
 * leave before the countdown ends is the cancel button.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.uflix.app.R;

import java.util.Locale;

import app.task.FocusAlphaListener;
import app.task.ClearSessionTask;

public class LoggedAlert extends Activity {

    public String baseDomain = "";

    public static String session = "";
    public String apiUrl;
    public CountDownTimer countDownTimer;
    public TextView countdownText;
    public TextView messageText;
    public Button cancelButton;
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Preferences
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        pref.getString( "languagesaved","th");
        session = pref.getString("Session", "");

        baseDomain = pref.getString("basedomain", "streamhost.example");
        // Build the API URL from the base domain
        apiUrl = baseDomain + "/api-m/";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_alert);

        countdownText = findViewById(R.id.mTextField);
        messageText = findViewById(R.id.textView61);
        cancelButton = findViewById(R.id.btncancel);

        Intent receivedIntent = getIntent();
        String msgParam = receivedIntent.getStringExtra("msg");

        // msg must be non-null and contain at least one pipe, or index 1 does not exist. Only the
        // text between the first and second pipe is shown, so "a|Signed in elsewhere|b" displays
        // "Signed in elsewhere".
        String[] msgParts = msgParam.split("\\|");

        messageText.setText(msgParts[1]);

        // Focus goes to cancel at once, so a remote's centre key can stop the countdown.
        cancelButton.setOnFocusChangeListener(new FocusAlphaListener(this,3));

        cancelButton.requestFocus();

        // Initialize the countdown timer
        countDownTimer = new CountDownTimer(10000, 1000) { // 10 seconds countdown
            public void onTick(long millisUntilFinished) {
                // Update the countdown text
                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                // When the timer finishes, clear the session and navigate to MainActivity
                new ClearSessionTask(LoggedAlert.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoggedAlert.this);

                SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("noautologin", "yes");
                // commit stores noautologin synchronously, before MainActivity is started.
                edit.commit();

                HomeActivity.instance.finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }.start();
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale locale = new Locale(pref.getString( "languagesaved","th"));

        // Read the stored screen scale and width values
        int scale = pref.getInt("screen_scale", 240); // default to 240 if not found
        int width = pref.getInt("screen_width", 1280); // default to 1280 if not found

        config.densityDpi = scale;
        config.screenWidthDp = width;
        config.locale = locale;
        applyOverrideConfiguration(config);
    }

    public void btnCancelClick(View view) {
        // Cancelling before finish stops onFinish from firing later and clearing the session after
        // the alert is gone.
        countDownTimer.cancel();
        finish();  // Close this activity
    }
    @Override
    public final void onBackPressed() {
        // Prevent back button from functioning
    }
}
