/*
 * Lets the user pick one of two channels for a sports match, showing each channel's icon from
 * intent extras. A click reads the channel link and match title from the intent. With the
 * external-player setting on, playChannel runs a SportChannelPlayTask, asking for a PIN first for
 * links containing "xxx-" while private content is disabled. Otherwise it opens
 * TvExoPlayerActivityNative with the link and icon and closes itself. Preferences are read once in
 * onCreate; attachBaseContext applies locale and display overrides before that.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;

import common.XmlFieldMapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.uflix.app.R;

import java.util.Locale;

import app.task.SportChannelPlayTask;

public class SportChannelsActivity extends Activity {

    public ImageButton icon1View;
    public ImageButton icon2View;
    /**
     * Static, so it is shared with other instances and updated from preferences on every onCreate.
     */
    public static String session = "";
    public String domain= "";
    public String channelIcon1;
    public String channelIcon2;
    public String apiBaseUrl;
    public  Boolean privateEnabled = false;
    static {
        // Loads the native "keys" library at class initialisation, ahead of any getNativeKey call.
        System.loadLibrary("keys");
    }

    public  Boolean extPlayer =false;
    public static native String getNativeKey();

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Preferences are read before super.onCreate, using the base context attached in
        // attachBaseContext.
        final SharedPreferences preferences =
                getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        preferences.getString("languagesaved", "th");

        session =  preferences.getString("Session", "");
        // Consulted by playChannel to decide whether "xxx-" links need the PIN screen first.
        privateEnabled = preferences.getBoolean("private_enabled",false);

        preferences.getBoolean("classichome",false);

        // Chooses in click1 and click2 between playChannel and the built-in player activity.
        extPlayer = preferences.getBoolean("extplayer",false);


        domain = preferences.getString("basedomain","tvservice.example");
        // Built from the stored domain and "/api-m/"; defaults to the "tvservice.example" domain
        // when none is saved.
        apiBaseUrl = XmlFieldMapper.concat(new StringBuilder(), domain, "/api-m/");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_channels);

        icon1View = (ImageButton) findViewById(R.id.imageButton);
        icon2View = (ImageButton) findViewById(R.id.imageButton2);
        FrameLayout channel1=(FrameLayout) findViewById(R.id.channel1);
        FrameLayout channel2=(FrameLayout) findViewById(R.id.channel2);

        // Each icon is loaded into its button, cached on disk.
        channelIcon1 = getIntent().getStringExtra("CHANNELICON1");
        Glide.with(getApplicationContext())
                .load(channelIcon1)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(icon1View);

        // The icon URLs are kept in fields because the click handlers pass them on as
        // LASTCHANNELICON.
        channelIcon2 = getIntent().getStringExtra("CHANNELICON2");
        Glide.with(getApplicationContext())
                .load(channelIcon2)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(icon2View);



    }
    /**
     * A new SportChannelPlayTask is created on each call, since an AsyncTask instance can only be
     * executed once.
     */
    public final void  playChannel( String link, String movieTitle){
        String [] proxyUrl= new String [1];
        // A one-element array holding "" is handed to the task together with the link and title.
        proxyUrl[0]="";
        SportChannelPlayTask asyncTask = new SportChannelPlayTask(this, link, proxyUrl, movieTitle);

        // Only links containing "xxx-" are gated; e.g. "xxx-ch1" with privateEnabled false opens
        // PinActivity and the task is never run, while "sport-ch1" plays directly.
        if (link.contains("xxx-")) {
            if(privateEnabled==false){
                Intent i = new Intent(this, PinActivity.class);
                // "from" = "tv" is passed as an extra to PinActivity.
                i.putExtra("from", "tv");
                startActivity(i);
            }else{
                // Both allowed paths run the task on the thread pool with this activity as its
                // parameter.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        this

                );
            }
        }else{
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    this
            );
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);
        // The copy is edited so the base context's configuration stays untouched.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());

        final SharedPreferences preferences = newBase.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Get the desired locale
        Locale locale = new Locale(preferences.getString("languagesaved", "th"));
        // Set the device density
        configuration.densityDpi = preferences.getInt("screen_scale", 240);
        // Set the device screen width
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);


        configuration.locale = locale;
        // Must be applied before resources are first read; defaults are locale "th", 240 dpi and
        // 1280 dp width.
        applyOverrideConfiguration(configuration);

    }

    /**
     * Has the (View) signature of an XML onClick handler; plays the first channel from the
     * "match_channel1" extra.
     */
    public void click1(View view) {
        String link = getIntent().getStringExtra("match_channel1");
        String movieTitle = getIntent().getStringExtra("match_title");
        // The external-player path goes through playChannel and its private-content check, and
        // this activity stays open.
        if(extPlayer==true) {
            playChannel(link, movieTitle);
        }else{
            // The built-in player gets the channel link as LASTCHANNEL and the first icon as
            // LASTCHANNELICON.
            Intent intent = new Intent(getApplicationContext(), TvExoPlayerActivityNative.class);
            intent.putExtra("LASTCHANNEL", link);
            intent.putExtra("LASTCHANNELICON", channelIcon1);
            startActivity(intent);
            // finish removes this chooser, so Back from the player does not return to it.
            finish();
        }
    }
    /**
     * Same flow as click1 for the second channel, using "match_channel2" and channelIcon2.
     */
    public void click2(View view) {
        String link = getIntent().getStringExtra("match_channel2");
        String movieTitle = getIntent().getStringExtra("match_title");
        if(extPlayer==true) {
            playChannel(link, movieTitle);
        }else{
            Intent intent = new Intent(getApplicationContext(), TvExoPlayerActivityNative.class);
            intent.putExtra("LASTCHANNEL", link);
            intent.putExtra("LASTCHANNELICON", channelIcon2);
            startActivity(intent);
            finish();
        }

    }

}
