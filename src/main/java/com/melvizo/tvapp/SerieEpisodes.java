/*
 * Shows the episodes of one season. onCreate reads preferences, builds the API and image base URLs
 * from baseDomain, and sets the title and "Season N" subtitle from intent extras. It then loads
 * the season poster and a blurred background with Glide. The episode list is loaded in onResume by
 * EpisodesLoadTask, which receives this activity and a fresh list, so it is fetched again each
 * time the screen comes to the foreground. attachBaseContext applies the stored locale, density
 * and width as the other screens do.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.XmlFieldMapper;

import com.uflix.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.task.ViewClickListener;
import app.task.EpisodesLoadTask;

public class SerieEpisodes extends AppCompatActivity {

    /**
     * Parsed in onCreate from the string extras "SERIE_CODE" and "SEASON"; 0 only until then.
     */
    public Integer serieCode = 0;
    public Integer seasonNumber = 0;
    public String serieName = "";
    public String backgroundUrl = "";

    public static String sessionId = "";
    public Button backButton;

    public GridView episodeList;
    public TextView titleView;
    public TextView subtitleView;
    public ProgressBar loader;

    public ImageView posterView;
    public ImageView backgroundView;

    public Integer scrollPosition = 0;

    /**
     * Backed by the native library "keys", which the static block below loads when the class
     * initialises.
     */
    public static native String getNativeKey();

    public String apiBaseUrl;
    public String imageBaseUrl;

    public Boolean extPlayerEnabled = false;
    public String screenType = "phone";
    public String baseDomain = "";

    static {
        System.loadLibrary("keys");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved","th");
        sessionId = settings.getString("Session", "");
        extPlayerEnabled = settings.getBoolean("extplayer",false);
        screenType = settings.getString("screen","phone");
        baseDomain = settings.getString("basedomain","mediaportal.example");
        apiBaseUrl = XmlFieldMapper.concat(new StringBuilder(), baseDomain, "/api-m/");
        // Images come from baseDomain, which already holds the scheme and host.
        imageBaseUrl = XmlFieldMapper.concat(new StringBuilder(), baseDomain, "/images/");


        // super.onCreate comes after preferences are read, so screenType is set for the
        // tablet/phone branch.
        super.onCreate(savedInstanceState);
        if(screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            ActionBar supportActionBar = getSupportActionBar();
            Objects.requireNonNull(supportActionBar);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_series_episodes);

        posterView = findViewById(R.id.imgThumb);
        backgroundView = findViewById(R.id.imgBg);
        episodeList = findViewById(R.id.epList);
        titleView = findViewById(R.id.txtSerieTitle);
        subtitleView = findViewById(R.id.txtSerieSubTitle);
        loader = findViewById(R.id.loader);
        backButton = findViewById(R.id.btnBack);

        serieName = getIntent().getStringExtra("SERIE_NAME");
        // Both extras must be numeric strings. Integer.valueOf throws NumberFormatException for an
        // absent (null) value or one like "S1".
        serieCode = Integer.valueOf(getIntent().getStringExtra("SERIE_CODE"));
        seasonNumber = Integer.valueOf(getIntent().getStringExtra("SEASON"));
        backgroundUrl = getIntent().getStringExtra("BG_URL");

        titleView.setText(serieName);
        subtitleView.setText("Season " + seasonNumber);

        backButton.setOnClickListener(new ViewClickListener(this,1));

        // Example: series 42, season 3 gives imageBaseUrl + "series/thumbs/42/S3/thumb.jpg". The
        // poster path is derived from code and season rather than passed in.
        String posterUrl = imageBaseUrl + "series/thumbs/"+serieCode+"/S"+seasonNumber+"/thumb.jpg";
        Glide.with(getApplicationContext())
                .load(posterUrl)
                .placeholder(R.drawable.placeholder)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(posterView);
        // BG_URL is loaded without the empty or "na" check used in SerieDetails, so an absent
        // extra hands null to Glide.
        Glide.with(getApplicationContext())
                .load(backgroundUrl)
                .placeholder(R.drawable.background)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(backgroundView);

    }

    @Override
    public final void attachBaseContext(Context newBase) {

        //here we call applyOverrideConfiguration() and set our new locale
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved","th");
        Locale locale = new Locale(language);

        override.densityDpi = settings.getInt("screen_scale", 240);
        override.screenWidthDp = settings.getInt("screen_width", 1280);
        override.locale = locale;
        // apply override
        applyOverrideConfiguration(override);


    }

    // Handle Toolbar item clicks
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        // Only the up arrow is handled here; every other item falls through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

        final ArrayList<HashMap<String, String>> episodeInfoList = new ArrayList<HashMap<String, String>>();
        // A new list is made on each resume, so entries from an earlier load are not carried into
        // the next one.
        new EpisodesLoadTask(this,episodeInfoList).execute();
    }

}
