/*
 * Builds a TV-channel category screen from settings stored in the "ihdfiveUserInfo" preferences
 * file. attachBaseContext first overrides locale, density and width from those settings. onCreate
 * then loads the rest, lays out phone or tablet mode, and fills a Gallery with localized category
 * labels paired with fixed ids. The adapter and the selection listener receive the same list of
 * category maps. Language, session and the last created activity are static, so other classes can
 * read them, and onResume re-reads the settings and, on tablets only, updates the menu button and
 * handles a pending home-menu refresh.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.task.ChannelSelectListener;
import app.task.CategoryAdapter;
import app.task.HomeMenuController;

public class TvActivity extends AppCompatActivity {
	public Gallery categoryGallery;
	public Boolean privateEnabled;
	public static String channelCode = "hd-ch3";
	public String apiUrl;
	public String channelsReply;
	public ProgressBar progressBar;
	public TextView noDataView;
	public Boolean externalPlayer = false;
	public String screenType = "phone";
	/**
	 * Copied from channelCode when the class is initialised; later changes to
	 * channelCode do not carry over.
	 */
	public static String channelName = channelCode;
	public int selectionToken;
	public static String channelIcon = "hd-ch3";
	public String baseDomain = "";

	public GridView channelGrid;
	public Button menuXxxButton;
	public Button menuTvButton;

	public static native String getNativeKey();

	static {
		// Runs once when the class is initialised, so the "keys" library is loaded before any call
		// to the native getNativeKey can be resolved.
		System.loadLibrary("keys");
	}

	/**
	 * Static so the language and session are shared by every instance and readable by other
	 * classes; each loadPreferences call overwrites them.
	 */
	public static String language = "th";
	public static String session = "";

	/**
	 * Copies stored settings into static and instance fields, using defaults for missing keys:
	 * "th" language, empty session, private mode off, external player off and "phone" screen type.
	 */
	public final void loadPreferences() {
		SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo",
				Context.MODE_PRIVATE);
		language = prefs.getString("languagesaved", "th");
		session = prefs.getString("Session", "");
		privateEnabled = prefs.getBoolean("private_enabled", false);
		prefs.getBoolean("classichome", false);
		this.externalPlayer = Boolean.valueOf(prefs.getBoolean("extplayer",
				false));
		this.screenType = prefs.getString("screen", "phone");
		this.baseDomain = prefs.getString("basedomain", "mediaportal.example");
		// The API address is the stored domain plus a fixed suffix, so the default gives
		// "mediaportal.example/api-m/"; no scheme is added.
		this.apiUrl = (this.baseDomain + "/api-m/");
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		Configuration overrideConfiguration = new Configuration(newBase
				.getResources().getConfiguration());

		// Preferences are read only after super.attachBaseContext, because the activity has no
		// base context to look them up from before that call.
		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo",
				Context.MODE_PRIVATE);
		Locale locale = new Locale(prefs.getString("languagesaved", "th"));
		// Missing values fall back to 240 dpi and a 1280 dp screen width, which replace the
		// device's own values in the copied configuration.
		int dpi = prefs.getInt("screen_scale", 240);
		int width = prefs.getInt("screen_width", 1280);

		overrideConfiguration.densityDpi = dpi;
		overrideConfiguration.screenWidthDp = width;
		overrideConfiguration.locale = locale;

		// An override configuration is only accepted before the activity's resources are first
		// used, so it is applied while attaching the context rather than in onCreate.
		applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Settings are loaded before the layout is built because screenType, privateEnabled and
		// language decide the mode and which categories appear.
		loadPreferences();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv);

		this.menuXxxButton = ((Button) findViewById(R.id.btnMenuXxx));
		this.menuTvButton = ((Button) findViewById(R.id.btnMenuTv));
		if (this.screenType.equals("tablet")) {
			getSupportActionBar().hide();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			this.menuTvButton.requestFocus();
			// Tablet mode only: after the TV menu button takes focus, the menu controller builds
			// its views and then loads session details.
			HomeMenuController menuController = new HomeMenuController(this);
			menuController.setupViews();
			menuController.loadSessionInfo();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		progressBar = ((ProgressBar) findViewById(R.id.loader));
		noDataView = ((TextView) findViewById(R.id.noData));

		progressBar.setVisibility(View.GONE);

		this.categoryGallery = ((Gallery) findViewById(R.id.listCatTV));
		channelGrid = ((GridView) findViewById(R.id.TVList));

		// Published as a static reference once the views are found, so other classes can reach
		// this activity.
		instance = this;

		progressBar.setVisibility(View.VISIBLE);

		// Labels go into names and category ids into ids, index by index; the loop reads ids at
		// each names index, so both must grow together.
		ArrayList<String> names = new ArrayList();
		ArrayList<String> ids = new ArrayList();
		// Private mode adds one more entry, with the label "VIP TV" or "VIP" and the id "99",
		// making 11 categories instead of 10.
		if (!privateEnabled) {
			if (language.equals("th")) {
				names.add("\u0e0a\u0e48\u0e2d\u0e07\u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e04\u0e27\u0e32\u0e21\u0e19\u0e34\u0e22\u0e21");
				names.add("กีฬา");
				names.add("ที่ชอบ");
				names.add("ฟรีทีวี");
				names.add("บันเทิง");
				names.add("สารคดี");
				names.add("เด็ก");
				names.add("ข่าว");
				names.add("อื่นๆ");
				names.add("อินเตอร์");
			} else {
				names.add("Popular Tv");
				names.add("Sport");
				names.add("Favorite");
				names.add("FreeTv");
				names.add("Movies");
				names.add("Knowledge");
				names.add("Kids");
				names.add("News");
				names.add("Other");
				names.add("UK TV");
			}
			ids.add("pop");
			ids.add("cat_sp");
			ids.add("fav");
			ids.add("cat_fr");
			ids.add("cat_mv");
			ids.add("cat_dc");
			ids.add("cat_kd");
			ids.add("cat_nw");
			ids.add("cat_ot");
			ids.add("cat_en");
		} else {
			if (language.equals("th")) {
				names.add("\u0e0a\u0e48\u0e2d\u0e07\u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e04\u0e27\u0e32\u0e21\u0e19\u0e34\u0e22\u0e21");
				names.add("กีฬา");
				names.add("ที่ชอบ");
				names.add("ฟรีทีวี");
				names.add("บันเทิง");
				names.add("สารคดี");
				names.add("เด็ก");
				names.add("ข่าว");
				names.add("อื่นๆ");
				names.add("อินเตอร์");
				names.add("VIP TV");
			} else {
				names.add("Popular Tv");
				names.add("Sport");
				names.add("Favorite");
				names.add("FreeTv");
				names.add("Movies");
				names.add("Knowledge");
				names.add("Kids");
				names.add("News");
				names.add("Other");
				names.add("UK TV");
				names.add("VIP");
			}
			ids.add("pop");
			ids.add("cat_sp");
			ids.add("fav");
			ids.add("cat_fr");
			ids.add("cat_mv");
			ids.add("cat_dc");
			ids.add("cat_kd");
			ids.add("cat_nw");
			ids.add("cat_ot");
			ids.add("cat_en");
			ids.add("99");
		}
		ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
		// Each index becomes one map; for example, with English labels, index 1 gives category_id
		// "cat_sp" and category_name "Sport".
		for (int i = 0; i < names.size(); ++i) {
			HashMap hashMap = new HashMap();
			hashMap.put("category_id", ids.get(i).toString());
			hashMap.put("category_name", names.get(i).toString());
			categories.add(hashMap);
		}

		CategoryAdapter adapter = new CategoryAdapter(0,
				TvActivity.this, categories);
		this.categoryGallery.setAdapter(adapter);
		// The adapter and the listener share the same list object, so a selected position maps to
		// the same category in both.
		ChannelSelectListener selectListener = new ChannelSelectListener(
				TvActivity.this, categories);
		this.categoryGallery.setOnItemSelectedListener(selectListener);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Settings are re-read on every resume so changes saved while another screen was shown
		// take effect here.
		loadPreferences();
		// On phones nothing else happens here; on tablets the menu button is hidden unless private
		// mode is on.
		if (screenType.equals("tablet"))
			if (!this.privateEnabled) {
				menuXxxButton.setVisibility(View.GONE);
				// The flag is cleared before rebuilding, so the home menu views are set up once
				// per request.
				if (HomeActivity.pendingRefresh) {
					HomeActivity.pendingRefresh = Boolean.valueOf(false);
					new HomeMenuController(this).setupViews();
				}
			} else {
				menuXxxButton.setVisibility(View.VISIBLE);
			}
	}

	public static TvActivity instance = null;
}
