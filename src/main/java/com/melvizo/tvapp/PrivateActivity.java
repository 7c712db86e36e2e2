/*
 * Screen for browsing categories in a grid, shaped by preferences saved in the shared file
 * "ihdfiveUserInfo". onCreate loads those preferences and picks tablet or phone presentation. It
 * then decides whether the category cache has expired and starts CategoryLoadTask on the serial
 * executor. It also resets the saved category and scroll positions for the movie, series and
 * reruns sections. Two static helpers keep per-category refresh times under keys of the form
 * section_last_cache_categoryId. onResume reloads preferences and restores the gallery selection,
 * playWithMxPlayer sends a stream URL to an installed MX Player edition, and attachBaseContext
 * applies the saved locale, density and screen width.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Locale;

import app.task.CategoryLoadTask;
import app.task.HomeMenuController;

public class PrivateActivity extends AppCompatActivity {
	public String apiUrl;
	public ProgressBar loader;
	/**
	 * Unix time in seconds of the last category refresh, read from "vodcats_last_cache"; the
	 * default 0 makes the cache count as expired.
	 */
	public Integer vodcatsLastCache = 0;
	/**
	 * onCreate only ever sets this to true; nothing in this class sets it back to false.
	 */
	public Boolean cacheExpired = false;
	/**
	 * Minutes; onCreate multiplies by 60, so the cache lives 7200 seconds.
	 */
	public final Integer cacheMinutes = 120;
	public ImageView backgroundImage;
	public Gallery categoryGallery;
	public GridView movieGrid;
	public String screenType = "phone";
	public Boolean externalPlayer = false;
	public Integer lastCatPos = 0;
	public Integer scrollPosition = 0;
	public String lastCat = "new";
	public PrivateActivity activityRef = null;
	public int selectionToken;
		
	public String baseDomain = "";

	/**
	 * These statics are shared across instances; loadPreferences overwrites session and language
	 * each time it runs.
	 */
	public static String session = "";
	public static String language = "th";
	public static String channelCode = "";
	public static String channelName = "";
	public static String channelIcon = "";
	public int categoryPosition = 0;
	public int channelPosition = 0;
	public String contentCode = "";
	public String contentName = "";
	public String lastPositionId = "";
	public String youtubeId = "";

	public Boolean privateEnabled = true;

	static {
		// Loads the native library named "keys" when the class is first initialized; getNativeKey
		// is implemented there, and a missing library makes initialization fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("keys");
	}
	public static native String getNativeKey();


    public final void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        language = prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        privateEnabled = prefs.getBoolean("private_enabled", false);
        prefs.getBoolean("classichome", false);
        externalPlayer = prefs.getBoolean("extplayer", false);
        screenType = prefs.getString("screen","phone");
        vodcatsLastCache = prefs.getInt("vodcats_last_cache", 0);
        baseDomain = prefs.getString("basedomain", "streamhost.example");
        this.apiUrl = baseDomain + "/api-m/";
                
    }

    /**
     * Reads the stored refresh time for one category, e.g. section "movie" and categoryId "12"
     * read key "movie_last_cache_12"; returns 0 when never stored.
     */
    public static int getLastCacheTime(PrivateActivity activity, String section, String categoryId) {
        int i = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt(section + "_last_cache_" + categoryId, 0);
        return i;
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate so that screenType and the other preference fields are set
    	// before the layout and orientation are chosen.
    	loadPreferences();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
		// Tablets get no action bar, full screen, sensor landscape and the shared menu controller;
		// any other screen value is locked to portrait.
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
        loader = (ProgressBar) findViewById(R.id.loader);
        TextView noData = (TextView) findViewById(R.id.noData);
        loader.setVisibility(View.GONE);        
        categoryGallery = (Gallery) findViewById(R.id.listCatMov);
        movieGrid = (GridView) findViewById(R.id.movieList);
        Button privateMenuButton = (Button) findViewById(R.id.btnMenuXxx);
        backgroundImage = (ImageView) this.findViewById(R.id.page_background);        

        activityRef = this;
        int nowTime = (int) (System.currentTimeMillis() / 1000L);
        // Category cache is stale after cacheMinutes
        int result = nowTime - vodcatsLastCache;
        // Example: last refresh at 1,000,000 and now 1,007,300 gives 7300 > 7200, so the cache is
        // expired; a stored 0 is always far past the limit.
        int localInt = this.cacheMinutes * 60;
        if (result > localInt) {
            cacheExpired = true;
        }
        loader.setVisibility(View.VISIBLE);
        // The serial executor queues this load behind other serial AsyncTasks; the task receives
        // the activity, the current seconds and an empty list.
        new CategoryLoadTask(this, nowTime, new ArrayList()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);

        // Resets the other sections' saved positions to 0 and their category to the "xxxxx"
        // marker; commit writes synchronously before onCreate returns.
        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("movie_last_cat_pos", 0);
        editor.putInt("series_last_cat_pos", 0);
        editor.putInt("reruns_last_cat_pos", 0);
        editor.putString("movie_last_cat", "xxxxx");
        editor.putString("series_last_cat", "xxxxx");
        editor.putString("reruns_last_cat", "xxxxx");
        editor.putInt("movie_scroll_pos", 0);    
        editor.putInt("series_scroll_pos", 0);
        editor.putInt("reruns_scroll_pos", 0);
        editor.commit();

	}

	/**
	 * Stores the current Unix seconds under section_last_cache_categoryId, the same key
	 * getLastCacheTime reads back.
	 */
	public static  void setLastCacheTime(PrivateActivity activity, String section, String categoryId) {
        int i = (int)(System.currentTimeMillis() / 1000L);
        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt(section + "_last_cache_" + categoryId, i);
        editor.commit();
        return;
    }       

    @Override
    public final void onResume() {
        super.onResume();
        loadPreferences();
		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
		// Restores this screen's gallery position from the "xxx_" keys, which
		// RerunActivity.onCreate resets to 0; this class's own onCreate leaves them untouched.
		lastCatPos = prefs.getInt("xxx_last_cat_pos", 0);
        lastCat = prefs.getString("xxx_last_cat", "new");
        categoryGallery.setSelection(lastCatPos);
    }   
	
	/**
	 * Checks for the pro edition and then the free one. If neither is installed, it shows a toast,
	 * opens the store page for the free edition and returns. Otherwise it builds a VIEW intent
	 * aimed at the pro edition's player when present, or the free one's, and starts it for a
	 * result.
	 */
	public final void playWithMxPlayer(int position, String url, String title) {
        boolean installed = false;
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {}
        if (!installed) {
            try {
                PackageManager pm = getPackageManager();
                pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {}
        }
        if (!installed) {
	        CharSequence text = "Please install MX Player";
	        int duration = Toast.LENGTH_SHORT;
	        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
	        toast.show();
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
			startActivity(intent);
			return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "*/mkv");
	    boolean installedPro = false;
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            installedPro = true;
        } catch (PackageManager.NameNotFoundException e) {}
        // Prefer the pro edition when it is installed
        if (!installedPro) {
	        intent.setPackage("com.mxtech.videoplayer.ad");
	        intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
	        intent.setPackage("com.mxtech.videoplayer.pro");
	        // The two editions use different activity class names, so each branch sets both the
	        // package and its own class.
	        intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }

        intent.putExtra("secure_uri", true);
        intent.putExtra("title", title);
        intent.putExtra("position", position);
        // "return_result" asks the player to report back; the reply arrives through the activity
        // result with request code 0.
        intent.putExtra( "return_result", true );

        startActivityForResult(intent, 0);

    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Works on a copy of the base configuration and fills it with saved values, defaulting to
        // locale "th", 240 dpi and 1280 dp width.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // Preferences can only be read after super.attachBaseContext, since the wrapper has no
        // base context before that call.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        config.densityDpi = prefs.getInt("screen_scale", 240);
        config.screenWidthDp = prefs.getInt("screen_width", 1280);
        config.locale = locale;
        // Android requires an override configuration to be applied before the activity first uses
        // its resources, which is why it is set here.
        applyOverrideConfiguration(config);
    };
}
