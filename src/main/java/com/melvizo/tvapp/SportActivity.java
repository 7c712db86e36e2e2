/*
 * Shows the sports schedule in a grid that a SportScheduleTask fills on the thread pool. A
 * progress bar is shown while it loads. Preferences are read by loadPreferences both in onCreate
 * and again in onResume, so returning to the screen picks up changes made elsewhere. On a "tablet"
 * screen the activity runs full-screen in landscape with the home menu built by
 * HomeMenuController. In that mode, onResume also shows or hides the private-content menu button
 * from "private_enabled" and rebuilds the menu when HomeActivity.pendingRefresh is set.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.XmlFieldMapper;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import app.task.SportScheduleTask;
import app.task.HomeMenuController;

public class SportActivity extends AppCompatActivity {

    public static String session = "";
    public String domain= "";
    public String apiBaseUrl;
    public  Boolean privateEnabled = false;
    static {
        // Loads the native "keys" library when the class is first initialised, which has to happen
        // before the native getNativeKey can be called.
        System.loadLibrary("keys");
    }
    public  Boolean extPlayer =false;
    public GridView gridView;
    public ProgressBar progressBar;
    public TextView noLiveLabel;
    public  static  String defaultChannel1 = "hd-ch3";
    public static String defaultChannel2 = "hd-ch3";
    public static  String defaultChannel3 = "hd-ch3";
    public  Button menuXxxButton,  menuSportButton;
    public  String screenType="phone";




    public static native String getNativeKey();



    /**
     * Refreshes every preference-backed field; safe to call repeatedly because each call simply
     * overwrites them with current stored values.
     */
    public final void loadPreferences(){

        SharedPreferences preferences =
                getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        preferences.getString("languagesaved", "th");

        session =  preferences.getString("Session", "");

        // Defaults to false when unset, which hides the private menu button on tablets in
        // onResume.
        privateEnabled = preferences.getBoolean("private_enabled",false);

        preferences.getBoolean("classichome",false);

        extPlayer = preferences.getBoolean("extplayer",false);

        // Any stored value other than "tablet", including the default "phone", takes the portrait
        // branch in onCreate.
        screenType=preferences.getString("screen","phone");

        domain = preferences.getString("basedomain","tvservice.example");
        apiBaseUrl = XmlFieldMapper.concat(new StringBuilder(), domain, "/api-m/");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so screenType and privateEnabled are known before the
        // layout decisions below.
        loadPreferences();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);

        menuXxxButton= (Button) findViewById(R.id.btnMenuXxx);
        menuSportButton= (Button) findViewById(R.id.btnMenuSport);

        // The exact string "tablet" selects the landscape, full-screen layout; the comparison is
        // case-sensitive.
        if(screenType.equals("tablet")){
            getSupportActionBar().hide();


            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // SENSOR_LANDSCAPE allows either landscape rotation; the sport button gets focus so
            // remote navigation starts there.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            menuSportButton.requestFocus();
            HomeMenuController menuController = new HomeMenuController(this);
            menuController.setupViews();
            // setupViews is followed by loadSessionInfo; this is the only place the session info
            // is loaded, so the phone branch never builds the menu.
            menuController.loadSessionInfo();
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        gridView = (GridView) findViewById(R.id.sportList);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        noLiveLabel= (TextView) findViewById(R.id.no_live);

        // The loader is made visible before the task starts.
        progressBar.setVisibility(View.VISIBLE);

        final ArrayList<Map<String, String>> liveList = new ArrayList<Map<String, String>>();

        // The task receives this activity and the empty list; gridView, progressBar and
        // noLiveLabel are already assigned before it is started.
        SportScheduleTask asyncTask = new SportScheduleTask(this, liveList);
// `THREAD_POOL_EXECUTOR` runs the async task in parallel with other tasks
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                this
        );

    }
    @Override
    public final void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());

        final SharedPreferences preferences = newBase.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Get the desired locale
        Locale locale = new Locale(preferences.getString("languagesaved", "th"));
        // Set the device density
        configuration.densityDpi = preferences.getInt("screen_scale", 240);
        // Set the device screen width
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);


        configuration.locale = locale;
        // Applied before the activity reads its resources; missing preferences give locale "th",
        // densityDpi 240 and screenWidthDp 1280.
        applyOverrideConfiguration(configuration);

    }

    @Override
    public final void onResume(){
        super.onResume();
        // Re-reading here lets a private-content setting changed in another screen affect the
        // button visibility when this one resumes.
        loadPreferences();
        if(screenType.equals("tablet")){
            // Button visibility is only managed in tablet mode, where the menu exists; on phones
            // nothing happens here.
            if(!privateEnabled){
                menuXxxButton.setVisibility(View.GONE);
                // The static flag is cleared before the menu is rebuilt, so a single pending
                // refresh is handled once by whichever screen resumes first.
                if(HomeActivity.pendingRefresh){
                    HomeActivity.pendingRefresh =false;
                    HomeMenuController menuController = new HomeMenuController(this);
                    menuController.setupViews();

                }
            }else{
                menuXxxButton.setVisibility(View.VISIBLE);
            }
        }

    }
}
