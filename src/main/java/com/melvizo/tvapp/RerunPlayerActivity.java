/*
 * Starts a rerun stream for the channel named in the LASTCHANNEL extra. onCreate reads the
 * session, private-mode flag and domain from the ihdfiveUserInfo preferences. It then shows a
 * fullscreen VideoView with a MediaController and a visible loader, and hands the channel and this
 * activity to RerunUrlTask on AsyncTask's thread pool. When private mode is off, channels whose id
 * contains "xxx-" open PinActivity instead. attachBaseContext runs before onCreate and overrides
 * locale, density and width from the same preferences.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.util.Locale;

import app.task.RerunUrlTask;
import common.XmlFieldMapper;

public class RerunPlayerActivity extends Activity {

    public MediaController mc;
    public VideoView videoView;
    public ProgressBar loader;
    public static String sessionId = "";
    public String apiurl;
    public Boolean privateEnabled = false;
    public String basedomain="";
    public String pendingCode;

    /**
     * Preferences are read before super.onCreate, and uflixtv.com is the default domain when none
     * is saved.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {


        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo",
                MODE_PRIVATE);

        String languagesaved=settings.getString("languagesaved", "th");

        sessionId = settings.getString("Session", "");

        privateEnabled = settings.getBoolean("private_enabled", false);

        basedomain = settings.getString("basedomain","uflixtv.com");

        apiurl = XmlFieldMapper.concat(new StringBuilder(), basedomain, "/api-m/");

        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because window features can only be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(com.uflix.app.R.layout.activity_rerun_player);

        videoView = (VideoView) findViewById(com.uflix.app.R.id.videoView);

        loader = (ProgressBar) findViewById(com.uflix.app.R.id.loader);

        // The false argument leaves out the fast-forward and rewind buttons, and anchoring to the
        // VideoView places the bar over the video.
        mc = new MediaController(this,false);

        mc.setAnchorView(videoView);

        videoView.setMediaController(mc);

        Intent intent = getIntent();

        String lastChannel = getIntent().getStringExtra("LASTCHANNEL");

        videoView.stopPlayback();

        // HomeActivity's static field is set before the channel check, so it holds this channel
        // even when the PIN screen opens instead.
        HomeActivity.lastChannelId = lastChannel;

        loader.setVisibility(View.VISIBLE);

        RerunUrlTask urlTask = new RerunUrlTask(this, lastChannel);

        // For example, an id like xxx-5 with private_enabled false opens PinActivity tagged
        // from=tv and runs no URL task here, and the loader stays visible behind it.
        if (lastChannel.contains("xxx-")) {

            if (privateEnabled == false) {

                Intent pinIntent = new Intent(RerunPlayerActivity.this, PinActivity.class);

                pinIntent.putExtra("from", "tv");

                startActivity(pinIntent);

            } else {

                // This uses the shared thread pool rather than AsyncTask's serial default, so the
                // task does not queue behind other tasks.
                urlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

            }

        } else {

            urlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        }

    }

    @Override
    public final void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);

        // The base configuration is copied so only the chosen fields change: language th, 240 dpi
        // and 1280 dp width when nothing is saved.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        Locale languageLocale = new Locale(settings.getString("languagesaved", "th"));

        configuration.densityDpi = settings.getInt("screen_scale", 240);

        configuration.screenWidthDp = settings.getInt("screen_width", 1280);

        configuration.locale = languageLocale;

        // applyOverrideConfiguration must run before the activity first uses its resources, which
        // is why it sits here and not in onCreate.
        applyOverrideConfiguration(configuration);

    }
}
