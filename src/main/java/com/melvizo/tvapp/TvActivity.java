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
	/**
	 * Stays null until loadPreferences runs, and the checks in onCreate and onResume unbox it, so
	 * preferences must be loaded before either check.
	 */
	public Boolean privateEnabled;
	public static String channelCode = "hd-ch3";
	public String apiUrl;
	public String mirrorDomain;
	public ProgressBar progressBar;
	public TextView noDataView;
	public Boolean externalPlayer = false;
	public String screenType = "phone";
	/**
	 * Copied from channelCode when the class is initialised; later changes to
	 * channelCode do not carry over.
	 */
	public static String channelName = channelCode;
	public int selectedIndex;
	public static String channelIcon = "hd-ch3";
	public String baseDomain = "";

	public GridView channelGrid;
	public Button menuXxxButton;
	public Button menuTvButton;

	public static native String getNativeKey();

	static {
		// Runs when the class is first initialised, so the "keys" library is loaded before
		// getNativeKey can be called.
		System.loadLibrary("keys");
	}

	public static String language = "th";
	public static String session = "";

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
		// With the default domain this gives "mediaportal.example/api-m/".
		this.apiUrl = (this.baseDomain + "/api-m/");
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Works on a copy so the incoming context's configuration is left untouched.
		Configuration overrideConfiguration = new Configuration(newBase
				.getResources().getConfiguration());

		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo",
				Context.MODE_PRIVATE);
		Locale locale = new Locale(prefs.getString("languagesaved", "th"));
		// Without saved values, 240 dpi and a width of 1280 dp are forced.
		int dpi = prefs.getInt("screen_scale", 240);
		int width = prefs.getInt("screen_width", 1280);

		overrideConfiguration.densityDpi = dpi;
		overrideConfiguration.screenWidthDp = width;
		overrideConfiguration.locale = locale;

		// Android accepts this only before the activity's resources are first used, which is why
		// it is done here.
		applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Runs before the screenType and privateEnabled checks below; calling it later would leave
		// privateEnabled null there.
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

		// The static reference always points at the most recently created TvActivity.
		instance = this;

		progressBar.setVisibility(View.VISIBLE);

		// Labels go into listdata and ids into list, index by index; the loop reads list at each
		// listdata index, so both must grow together.
		ArrayList<String> listdata = new ArrayList();
		ArrayList<String> list = new ArrayList();
		if (!privateEnabled) {
			if (language.equals("th")) {
				listdata.add("\u0e0a\u0e48\u0e2d\u0e07\u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e04\u0e27\u0e32\u0e21\u0e19\u0e34\u0e22\u0e21");
				listdata.add("กีฬา");
				listdata.add("ที่ชอบ");
				listdata.add("ฟรีทีวี");
				listdata.add("บันเทิง");
				listdata.add("สารคดี");
				listdata.add("เด็ก");
				listdata.add("ข่าว");
				listdata.add("อื่นๆ");
				listdata.add("อินเตอร์");
			} else {
				listdata.add("Popular Tv");
				listdata.add("Sport");
				listdata.add("Favorite");
				listdata.add("FreeTv");
				listdata.add("Movies");
				listdata.add("Knowledge");
				listdata.add("Kids");
				listdata.add("News");
				listdata.add("Other");
				listdata.add("UK TV");
			}
			list.add("pop");
			list.add("cat_sp");
			list.add("fav");
			list.add("cat_fr");
			list.add("cat_mv");
			list.add("cat_dc");
			list.add("cat_kd");
			list.add("cat_nw");
			list.add("cat_ot");
			list.add("cat_en");
		} else {
			if (language.equals("th")) {
				listdata.add("\u0e0a\u0e48\u0e2d\u0e07\u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e04\u0e27\u0e32\u0e21\u0e19\u0e34\u0e22\u0e21");
				listdata.add("กีฬา");
				listdata.add("ที่ชอบ");
				listdata.add("ฟรีทีวี");
				listdata.add("บันเทิง");
				listdata.add("สารคดี");
				listdata.add("เด็ก");
				listdata.add("ข่าว");
				listdata.add("อื่นๆ");
				listdata.add("อินเตอร์");
				listdata.add("VIP TV");
			} else {
				listdata.add("Popular Tv");
				listdata.add("Sport");
				listdata.add("Favorite");
				listdata.add("FreeTv");
				listdata.add("Movies");
				listdata.add("Knowledge");
				listdata.add("Kids");
				listdata.add("News");
				listdata.add("Other");
				listdata.add("UK TV");
				listdata.add("VIP");
			}
			list.add("pop");
			list.add("cat_sp");
			list.add("fav");
			list.add("cat_fr");
			list.add("cat_mv");
			list.add("cat_dc");
			list.add("cat_kd");
			list.add("cat_nw");
			list.add("cat_ot");
			list.add("cat_en");
			// The private branch adds an eleventh category with id "99".
			list.add("99");
		}
		ArrayList<HashMap<String, String>> item_list2 = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < listdata.size(); ++i) {
			HashMap hashMap = new HashMap();
			hashMap.put("category_id", list.get(i).toString());
			hashMap.put("category_name", listdata.get(i).toString());
			item_list2.add(hashMap);
		}

		CategoryAdapter adapter2 = new CategoryAdapter(0,
				TvActivity.this, item_list2);
		this.categoryGallery.setAdapter(adapter2);
		ChannelSelectListener selectlisen = new ChannelSelectListener(
				TvActivity.this, item_list2);
		this.categoryGallery.setOnItemSelectedListener(selectlisen);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reloaded on every resume so the extra menu button follows preference changes.
		loadPreferences();
		if (screenType.equals("tablet"))
			if (!this.privateEnabled) {
				menuXxxButton.setVisibility(View.GONE);
				if (HomeActivity.pendingRefresh) {
					// The shared flag is cleared before rebuilding, so one refresh request
					// rebuilds the menu once.
					HomeActivity.pendingRefresh = Boolean.valueOf(false);
					new HomeMenuController(this).setupViews();
				}
			} else {
				menuXxxButton.setVisibility(View.VISIBLE);
			}
	}

	public static TvActivity instance = null;
}
