/*
 * Shows the help screen as a full-width window whose height follows its content, and starts
 * ResellerContactTask with this activity, which holds the resellerContact view and the apiBaseUrl
 * field. attachBaseContext runs first and applies the saved locale, density and screen width.
 * onCreate then reads the session and base domain from the shared ihdfiveUserInfo preferences.
 * onStart resizes the window once it exists.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.task.ResellerContactTask;

public class HelpActivity extends Activity {

    public String baseDomain = "";

    /**
     * Static, so every instance and any class reading HelpActivity.session sees the value stored
     * by the most recent onCreate; it is empty when no session is saved.
     */
    public static String session = "";
    public String apiBaseUrl;
    public String contactText;
    public TextView resellerContact;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Preferences
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        pref.getString( "languagesaved","th");
        session = pref.getString("Session", "");

        // The fixed default domain is used only when no basedomain entry exists; IntroActivity
        // writes this key after a successful lookup.
        baseDomain = pref.getString("basedomain", "streamhost.example");
        // Build the API base URL from the base domain
        apiBaseUrl = baseDomain + "/api-m/";

        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_help);

        resellerContact = (TextView) findViewById(R.id.resellercontact);

        List<String> endpoints2 = new ArrayList<>();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new ResellerContactTask(HelpActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HelpActivity.this);

    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The configuration is copied so the base context's own object is left unchanged. The
        // preferences are read only after super.attachBaseContext, because getSharedPreferences
        // needs the base context to be set.
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale locale = new Locale(pref.getString( "languagesaved","th"));

        // Read the stored screen scale and width values
        int scale = pref.getInt("screen_scale", 240); // default to 240 if not found
        int width = pref.getInt("screen_width", 1280); // default to 1280 if not found

        config.densityDpi = scale;
        config.screenWidthDp = width;
        config.locale = locale;
        // The override has to be applied here, before any resources are fetched, or the platform
        // refuses it.
        applyOverrideConfiguration(config);
    }
    @Override
    public final void onStart() {
        super.onStart();


        // Done in onStart, after the window exists. Copying the current attributes keeps every
        // other window setting and changes only the size.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Copies the layout params from the current window into new params
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;  // Full width
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // Height wraps the content

        // Set the new params to our activity
        getWindow().setAttributes(params);

    }

}
