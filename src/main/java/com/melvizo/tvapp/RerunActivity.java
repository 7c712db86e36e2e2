/*
 * Screen for browsing reruns, laid out like the private-category screen. onCreate loads
 * preferences and picks tablet or phone presentation. It checks whether the category cache
 * ("vodcats_last_cache") is older than cacheMinutes and starts RerunCatsTask on the serial
 * executor. It then resets saved category and scroll positions for the movie, series and xxx
 * sections, while onResume restores the reruns gallery position. On tablets, onResume also shows
 * or hides the categories button from "private_enabled" and rebuilds the menu once when
 * HomeActivity.pendingRefresh is set.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Locale;

import android.support.v7.app.AppCompatActivity;

import app.task.RerunCatsTask;
import app.task.HomeMenuController;

public class RerunActivity extends AppCompatActivity {
    public String apiUrl;
    public ProgressBar loader;
    public Integer vodcatsLastCache = 0;
    public Boolean cacheExpired = false;
    /**
     * Minutes; 120 times 60 gives a 7200-second cache lifetime.
     */
    public final Integer cacheMinutes = 120;
    public Button categoriesButton;
    public ImageView backgroundImage;
    public Gallery categoryGallery;
    public GridView rerunGrid;
    public String screenType = "phone";
    public Integer lastCatPos = 0;
    public Integer scrollPosition = 0;
    /**
     * Default category used when no reruns category has been saved.
     */
    public String lastCat = "rerun_latest";
    public int selectionToken;
	
	public String baseDomain = "";

    /**
     * Static, so the values are shared by every instance and rewritten by each loadPreferences
     * call.
     */
    public static String session = "";
    public static String language = "th";

    public Boolean privateEnabled = false;

    public final void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        language = prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        privateEnabled = prefs.getBoolean("private_enabled", false);
        prefs.getBoolean("classichome", false);
        prefs.getBoolean("extplayer", false);
        screenType = prefs.getString("screen","phone");
        vodcatsLastCache = prefs.getInt("vodcats_last_cache", 0);
		baseDomain = prefs.getString("basedomain", "streamhost.example");
        this.apiUrl = baseDomain + "/api-m/";
    }

    public static void setSeriesCacheTime(RerunActivity activity, String categoryId) {
        // Math.toIntExact throws ArithmeticException instead of wrapping once the seconds value no
        // longer fits in an int.
        int i = Math.toIntExact(System.currentTimeMillis() / 1000L);
        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        // Key example: categoryId "7" gives "series_last_cache_7", the same form
        // PrivateActivity.getLastCacheTime reads with section "series".
        editor.putInt("series_last_cache_" + categoryId, i);
        editor.commit();
    }        

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so screenType is known before the layout and orientation are
        // chosen.
        loadPreferences();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerun);
        if(screenType.equals("tablet")){
            getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        HomeMenuController menuController = new HomeMenuController(this);
        menuController.setupViews();
        menuController.loadSessionInfo();
    	} else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
        // These views are bound after the tablet branch, so HomeMenuController runs before these
        // fields are assigned.
        categoryGallery = (Gallery) findViewById(R.id.listCatRerun);
        rerunGrid = (GridView) findViewById(R.id.RerunList);
        loader = (ProgressBar) findViewById(R.id.loader);
        TextView noData = (TextView) findViewById(R.id.noData);
        loader.setVisibility(View.GONE);
        categoriesButton = (Button) findViewById(R.id.btnMenuXxx);
        Button btnMenuRerun = (Button) findViewById(R.id.btnMenuRerun);
        backgroundImage = (ImageView) this.findViewById(R.id.page_background);

        loader.setVisibility(View.VISIBLE);
        int nowTime = Math.toIntExact(System.currentTimeMillis() / 1000L);
        // Category cache is stale after cacheMinutes
        int result = nowTime - vodcatsLastCache;
        int localInt = this.cacheMinutes * 60;
        if (result > localInt) {
            cacheExpired = true;
        }
        // The task receives the activity, the current seconds and an empty list; the serial
        // executor queues it behind other serial AsyncTasks.
        new RerunCatsTask(this, nowTime, new ArrayList()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);

        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("movie_last_cat_pos", 0);
        editor.putInt("series_last_cat_pos", 0);
        // Only the other sections are reset; the "reruns_" keys survive, so onResume can restore
        // the last reruns position.
        editor.putInt("xxx_last_cat_pos", 0);
        editor.putString("movie_last_cat", "xxxxx");
        editor.putString("series_last_cat", "xxxxx");
        editor.putString("xxx_last_cat", "xxxxx");
        editor.putInt("movie_scroll_pos", 0);    
        editor.putInt("series_scroll_pos", 0);
        editor.putInt("xxx_scroll_pos", 0);
        editor.commit();

    }

    @Override
    public final void onResume() {
        super.onResume();
        loadPreferences();
        if(screenType.equals("tablet")){
            // On tablets the categories button follows the preference each time the screen
            // resumes, so a change elsewhere takes effect on return.
            if(!privateEnabled) {
                categoriesButton.setVisibility(View.GONE);
                if(HomeActivity.pendingRefresh){
                    // Clearing the flag before rebuilding means one pending refresh causes exactly
                    // one menu rebuild.
                    HomeActivity.pendingRefresh = Boolean.FALSE;
                    new HomeMenuController(RerunActivity.this).setupViews();
                }
		} else {
			categoriesButton.setVisibility(View.VISIBLE);
		}
       	}
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        lastCatPos = prefs.getInt("reruns_last_cat_pos", 0);
        lastCat = prefs.getString("reruns_last_cat", "rerun_latest");
        // Restores the gallery to the saved reruns position, which defaults to 0.
        categoryGallery.setSelection(lastCatPos);
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Copies the base configuration and fills in saved values, defaulting to locale "th", 240
        // dpi and 1280 dp width, after super.attachBaseContext has made preferences readable.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        config.densityDpi = prefs.getInt("screen_scale", 240);
        config.screenWidthDp = prefs.getInt("screen_width", 1280);
        config.locale = locale;
        applyOverrideConfiguration(config);
    };
}
