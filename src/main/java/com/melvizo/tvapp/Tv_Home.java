/*
 * Builds a home screen of horizontal channel rows, one per category, each filled by a background
 * task that reads the category's channel list from the server or from a timed file cache and
 * parses it as XML. onCreate measures the screen to choose the phone or tablet setup, binds the
 * views, attaches focus listeners, then starts one ChannelListTask per category plus a sport
 * schedule task; onResume re-reads preferences and reloads the favorites row. Each task's
 * onPostExecute picks its row by category name and sets an adapter and click listeners there. The
 * "pop" row also fills the hero area and the static last-channel fields that playLastChannel
 * reads. One private preferences store holds the session, base domain, flags and per-category
 * cache timestamps used by all of these steps.
 */
package com.melvizo.tvapp;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.uflix.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.ChannelItemListener;
import app.task.ChannelPlayTask2;
import app.task.ChannelSelectListener2;
import app.task.ClickHandler;
import app.task.CategoryAdapter;
import app.task.EpgLoader;
import app.task.FavoriteTask;
import app.task.FocusSelectorListener;
import app.task.HomeMenuController;
import app.task.HomeSportScheduleTask;
import app.task.ImageLoadListener;
import app.task.PackagesAdapter;
import app.task.ScrollFocusListener2;
import app.task.TvHomeClickListener;
import app.task.XmlFetcher;

public class Tv_Home extends AppCompatActivity {

	public TextView tvLabel;
	public TextView fvLabel;
	public TextView otLabel;
	public TextView catSpLabel;
	public TextView frLabel;
	public TextView mvLabel;
	public TextView dcLabel;
	public TextView kdLabel;
	public TextView nwLabel;
	public TextView enLabel;
	public TextView xxLabel;
	public TextView splLabel;
	public HListView tvList;
	public HListView fvList;
	public HListView otList;
	public HListView spList;
	public HListView frList;
	public HListView mvList;
	public HListView dcList;
	public HListView kdList;
	public HListView nwList;
	public HListView enList;
	public HListView splList;
	public HListView xxList;
	public TextView epg1;
	public TextView epg2;
	public TextView epg3;
	public LinearLayout noContentLayout;
	public ImageView pageBackground2;
	public ProgressBar loader;
	public NestedScrollView catScroll;
	public Button heroPlayButton;
	public Button heroFavButton;
	public ImageView heroIcon;
	public TextView heroTitle;
	public String apiBaseUrl;
	/**
	 * Set once in onCreate to the category container's top minus 100 pixels.
	 */
	public Integer scrollOffset = 0;
	/**
	 * selectedList and selectedPosition are sent to the native player as CATPOSITION and
	 * SUBCATPOSITION in playLastChannel.
	 */
	public int selectedList = 0;
	public int selectedPosition = 0;
	public Boolean pendingFlag = false;
	public Button menuXxxButton;
	public Button menuTvButton;
	static{System.loadLibrary("keys");}
	public ImageView pageBackground;
	/**
	 * Implemented in the native library that the static initializer above loads.
	 */
	public static native String getNativeKey();


	/**
	 * loadPreferences overwrites userSession, lastChannel and lastChannelIcon from storage, and
	 * the first channel of the "pop" row overwrites all three last-channel fields; onResume treats
	 * a session shorter than 3 characters as missing.
	 */
	static public String userSession = "";
	static public String lastChannel = "";
	static public String lastChannelName = "";
	static public String lastChannelIcon = "";
	public Boolean privateEnabled = false;
	/**
	 * Assigned at the end of onCreate; ChannelListTask uses it as the context for its
	 * session-failure toast and intent.
	 */
	static public Tv_Home activeInstance = null;
	public Boolean externalPlayer = false;
	/**
	 * loadPreferences sets this from the stored "screen" value, and onCreate then replaces it with
	 * the measured result. onResume calls loadPreferences before its tablet check, so there the
	 * stored value is the one compared.
	 */
	public String screenType = "phone";
	public String baseDomain = "";

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		Configuration conf = new Configuration(newBase.getResources().getConfiguration());
		// This comes after super.attachBaseContext because getSharedPreferences needs the base
		// context to be attached.
		SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
		String localcode = settings.getString("languagesaved", "th");
		Locale locale = new Locale(localcode);
		int densityPref = settings.getInt("screen_scale", 240);
		int widthPref = settings.getInt("screen_width", 1280);
		conf.densityDpi = densityPref;
		conf.screenWidthDp = widthPref;
		conf.locale = locale;
		applyOverrideConfiguration(conf);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that apiBaseUrl, userSession and privateEnabled are set
        // before the category loads at the end of onCreate read them.
        loadPreferences();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_home);
		Button btnVod = (Button) findViewById(R.id.btnMenuVod);
        Button btnSeries = (Button) findViewById(R.id.btnMenuSeries);
		menuXxxButton = (Button) findViewById(R.id.btnMenuXxx);
		menuTvButton = (Button) findViewById(R.id.btnMenuTv);
        Button btnSearch = (Button) findViewById(R.id.btnMenuSearch);
		ImageView mainLogo = (ImageView) findViewById(R.id.mainLogo);
		LinearLayout scrollList = (LinearLayout) findViewById(R.id.catContainer);
		scrollOffset = scrollList.getTop() - 100;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Implausible dpi values fall back to 120
		float yinch;
		float xinch;
		if ( metrics.xdpi > 2000 ) xinch = 120;
		else xinch = metrics.xdpi;
		if ( metrics.ydpi > 2000 ) yinch = 120;
		else yinch = metrics.ydpi;
		// Pixels divided by dots per inch give each side in inches, and the diagonal follows from
		// Pythagoras. For example, 1920x1080 at 160 dpi gives 12 and 6.75 inches and a diagonal of
		// about 13.77, so the device counts as a tablet. 1080x1920 at 480 dpi gives 2.25 and 4
		// inches and a diagonal of about 4.59, so it counts as a phone.
		float x = metrics.widthPixels / xinch;
		float y = metrics.heightPixels / yinch;
		double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y,2));
		Log.e("screen", String.valueOf(screenInches));

		boolean largeScreen = (screenInches > 6.75);
		if (!largeScreen) screenType = "phone";
		else screenType = "tablet";
		// Phones are locked to portrait. Tablets hide the action bar, go fullscreen in sensor
		// landscape, give focus to the TV menu button and build the side menu through
		// HomeMenuController.
		if(!screenType.equals("tablet")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
            getSupportActionBar().hide();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			menuTvButton.requestFocus();
            HomeMenuController menuCtrl = new HomeMenuController(this);
            menuCtrl.setupViews();
            menuCtrl.loadSessionInfo();
		}
		ImageView accImg = (ImageView) findViewById(R.id.accountIcon);
		tvLabel = (TextView) findViewById(R.id.textCatTV);
		tvList = (HListView) findViewById(R.id.ListCatTv);
		splList = (HListView) findViewById(R.id.ListCatSPL);
		splLabel = (TextView) findViewById(R.id.textCatSPL);
		spList = (HListView) findViewById(R.id.ListCatSP);
		catSpLabel = (TextView) findViewById(R.id.textCatSP);
		frList = (HListView) findViewById(R.id.ListCatFR);
		frLabel = (TextView) findViewById(R.id.textCatFR);
		mvList = (HListView) findViewById(R.id.ListCatMV);
		mvLabel = (TextView) findViewById(R.id.textCatMV);
		dcList = (HListView) findViewById(R.id.ListCatDC);
		dcLabel = (TextView) findViewById(R.id.textCatDC);
		kdList = (HListView) findViewById(R.id.ListCatKD);
		kdLabel = (TextView) findViewById(R.id.textCatKD);
		nwList = (HListView) findViewById(R.id.ListCatNW);
		nwLabel = (TextView) findViewById(R.id.textCatNW);
		otList = (HListView) findViewById(R.id.ListCatOT);
		otLabel = (TextView) findViewById(R.id.textCatOT);
		enList = (HListView) findViewById(R.id.ListCatEN);
		enLabel = (TextView) findViewById(R.id.textCatEN);
		fvLabel = (TextView) findViewById(R.id.textCatFV);
		fvList = (HListView) findViewById(R.id.ListCatFV);
		xxList = (HListView) findViewById(R.id.ListCatXX);
		xxLabel = (TextView) findViewById(R.id.textCatXX);
		epg1 = (TextView) findViewById(R.id.Epg1);
		epg2 = (TextView) findViewById(R.id.Epg2);
		epg3 = (TextView) findViewById(R.id.Epg3);
		noContentLayout = (LinearLayout) findViewById(R.id.layoutNoContents);
		pageBackground = (ImageView) findViewById(R.id.page_background);
		pageBackground2 = (ImageView) findViewById(R.id.page_background2);
		ImageView pageBackground3 = (ImageView) findViewById(R.id.page_background_dark);

		catScroll = (NestedScrollView) findViewById(R.id.cat_scroll);

		loader = (ProgressBar) findViewById(R.id.loader);
		loader.setVisibility(View.GONE);
		Button button7 = (Button) findViewById(R.id.button7);
		heroPlayButton = (Button) findViewById(R.id.heroPlay);
		heroFavButton = (Button) findViewById(R.id.heroFav);
		heroIcon = (ImageView) findViewById(R.id.heroIcon);
		heroTitle = (TextView) findViewById(R.id.heroTitle);
		TextView heroDescription = (TextView) findViewById(R.id.heroDescription);


		Resources resources = getResources();
		LinearLayout luGen = (LinearLayout) findViewById(R.id.luGen);
		Drawable selector = getResources().getDrawable(R.drawable.selector);
		// Every row shares the same selector drawable. The index values 0 to 5 each appear once
		// with FocusSelectorListener and once with ScrollFocusListener2.
		tvList.setOnFocusChangeListener(new FocusSelectorListener(this,selector,0));
		dcList.setOnFocusChangeListener(new ScrollFocusListener2(this,selector,1));
		frList.setOnFocusChangeListener(new FocusSelectorListener(this,selector,2));
		kdList.setOnFocusChangeListener(new ScrollFocusListener2(this,selector,2));
		mvList.setOnFocusChangeListener(new FocusSelectorListener(this,selector,3));
		otList.setOnFocusChangeListener(new ScrollFocusListener2(this,selector,3));
		spList.setOnFocusChangeListener(new FocusSelectorListener(this,selector,4));
		splList.setOnFocusChangeListener(new ScrollFocusListener2(this,selector,4));
		nwList.setOnFocusChangeListener(new FocusSelectorListener(this,selector,5));
		enList.setOnFocusChangeListener(new ScrollFocusListener2(this,selector,5));
		xxList.setOnFocusChangeListener(new ScrollFocusListener2(this,selector,0));
		fvList.setOnFocusChangeListener(new FocusSelectorListener(this,selector,1));

		noContentLayout.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
		// Every loadCategory call starts its own task on the thread pool, so the rows may fill in
		// any order, not in the order listed here.
		loadCategory("pop");
		loader.setVisibility(View.VISIBLE);
		ArrayList<HashMap<String, String>> sportEvents = new ArrayList<>();
		// Runs on the same pool as the category loads and gets its own empty list.
		new HomeSportScheduleTask(this, sportEvents).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		loadCategory("cat_sp");
		loadCategory("cat_fr");
		loadCategory("cat_mv");
		loadCategory("cat_dc");
		loadCategory("cat_kd");
		loadCategory("cat_nw");
		loadCategory("cat_ot");
		loadCategory("cat_en");
		// The private row is requested only if private mode was enabled when the activity was
		// created.
		if(privateEnabled)
			loadCategory("99");

		activeInstance = this;

	}

	@Override
	public void onResume() {
		super.onResume();
		loadPreferences();
		if(screenType.equals("tablet")) {
			if (!privateEnabled) {
				menuXxxButton.setVisibility(View.GONE);
				if (HomeActivity.pendingRefresh) {
					HomeActivity.pendingRefresh = false;
					HomeMenuController menuCtrl = new HomeMenuController(this);
					menuCtrl.setupViews();
				}
			} else {
				menuXxxButton.setVisibility(View.VISIBLE);
			}
		}
		// A short or empty session opens ErrorActivity in a new task; this activity is not
		// finished here.
		if(userSession.length() < 3) {
			Intent mainIntent = new Intent(Tv_Home.this,
					ErrorActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Tv_Home.this.startActivity(mainIntent);
		}
		// Runs on every resume, including the first one after onCreate, so the favorites row is
		// always refreshed. "fav" matches no named branch in onPostExecute and therefore fills
		// fvList.
		loadCategory("fav");
	}

	/**
	 * Must be called on the UI thread, since it changes view visibility before starting the task.
	 * Each call gets a fresh empty list, so repeated loads of one category never append to an
	 * earlier result.
	 */
	public void loadCategory(final String categoryname) {
		noContentLayout.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
		final ArrayList<HashMap<String, String>> catChList = new ArrayList<>();
		new ChannelListTask(categoryname, catChList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
	}

	/** Loads one category row (see loadCategory); its listeners reach the screen through home. */
	public final class ChannelListTask extends AsyncTask {
		/**
		 * Fixed to the enclosing activity. The listeners built in onPostExecute receive the task
		 * itself (this), not the activity.
		 */
		public final Tv_Home home = Tv_Home.this;
		public final String categoryname;
		/**
		 * Filled on the background thread in doInBackground and read on the UI thread in
		 * onPostExecute, where both adapters and all listeners share this same list object.
		 */
		public final ArrayList<HashMap<String, String>> catChList;

		public ChannelListTask(String categoryname, ArrayList<HashMap<String, String>> catChList) {
			this.categoryname = categoryname;
			this.catChList = catChList;
		}

			@Override
			public Object doInBackground(Object[] params) {
		        String xml = "";
		        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
				// A missing timestamp defaults to 0, so the first load of each category always
				// goes to the server. Times are in whole seconds.
				int lastCacheTime = preferences.getInt("tv_last_cache_" + categoryname, 0);
				int currTime = (int) (System.currentTimeMillis() / 1000L);
				// Cached lists expire after 5 minutes for "pop", 15 minutes otherwise
				int cacheDuration = 0;
				if (Objects.equals(categoryname, "pop")) cacheDuration = 5 * 60; else cacheDuration = 15 * 60;
				// For example, if "pop" was cached at 1000 s, at 1250 s the elapsed 250 is not
				// above 300 and the file is read, while at 1301 s the elapsed 301 is above 300 and
				// the server is asked.
				boolean connectServer = (currTime - lastCacheTime) > cacheDuration;
				String fileNameKey = "tvcache_" + categoryname;
				XmlFetcher xmlFetcher = new XmlFetcher();
				// The random value r makes each request URL different.
				double r = Math.random();
				String fetchUrl = apiBaseUrl + "tv/ch/get/cat/?catid=" + categoryname + "&user_loggedsession=" + userSession + "&r=" + r;
				// This is the same address without the session and random parameters, and it is
				// used only for logging.
				String logUrl = apiBaseUrl + "tv/ch/get/cat/?catid=" + categoryname;

		        if ( connectServer ) {
					xml = xmlFetcher.fetch(fetchUrl);
					Log.d("XMLURL (TV " + categoryname + ")", logUrl);
					Log.d("XML", xml);
					try {
						// A failed fetch ("") or a "nosession" reply is never written to the cache or timestamped, so the
						// next load asks the server again.
						if (!xml.equals("") && !(xml.contains("nosession"))) {
							FileOutputStream outputStream;
							outputStream = openFileOutput(fileNameKey, Context.MODE_PRIVATE);
							outputStream.write(xml.getBytes());
							outputStream.close();
							// The timestamp is written only after the file write succeeds, so a
							// write that throws leaves the old time and the next load fetches
							// again.
							markCacheTime(Tv_Home.this, categoryname);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();

					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
		        	try {
						// Lines are joined without their line breaks.
						FileInputStream fis = openFileInput(fileNameKey);
						InputStreamReader isr = new InputStreamReader(fis);
						BufferedReader bufferedReader = new BufferedReader(isr);
						StringBuffer sb = new StringBuffer();
						String line;
						while ((line = bufferedReader.readLine()) != null) {
							sb.append(line);

						}
						isr.close();
						xml =sb.toString();
						Log.d("XMLCache (TV " + categoryname, xml);

					} catch (FileNotFoundException e) {
						// No cached copy yet, fetch from the server instead
						xml = xmlFetcher.fetch(fetchUrl);
						Log.d("XMLURL (TV " + categoryname + ")", logUrl);
						if(!xml.equals("") && !(xml.contains("nosession"))){
							try {
								FileOutputStream outputStream;
								outputStream = openFileOutput(fileNameKey, Context.MODE_PRIVATE);
								outputStream.write(xml.getBytes());
								outputStream.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							// This call sits outside the try, so the time is recorded even if the
							// write threw. A later load within the window then finds no file and
							// comes back through this same fetching branch.
							markCacheTime(Tv_Home.this, categoryname);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Document doc = null;
				try {
					// A DOMException is swallowed and leaves doc null, which is handled below as a
					// session failure.
					doc = XmlFetcher.parseXml(xml);
				} catch (DOMException e) {}
				if (doc != null) {
					// Each channel element becomes one map, and zero elements simply give an empty
					// list. Values are stored under channel_* keys and again under generic
					// content_* keys, with content_type fixed to "tv", content_sub_title taken
					// from epg_now and content_lastpos set to "NA".
					NodeList channelNodes = doc.getElementsByTagName("channel");
					for (int i = 0; i < channelNodes.getLength(); i++) {
						HashMap<String, String> map = new HashMap<>();
						Element channelElement = (Element) channelNodes.item(i);

						map.put("channel_code", XmlFetcher.getTagText(channelElement,"channel_code"));
						map.put("channel_name", XmlFetcher.getTagText(channelElement,"channel_name"));
						map.put("channel_icon", XmlFetcher.getTagText(channelElement,"channel_icon"));
						map.put("channel_screenshot", XmlFetcher.getTagText(channelElement,"channel_screenshot"));
						map.put("have_package", XmlFetcher.getTagText(channelElement,"have_package"));
						map.put("content_type", "tv");
						map.put("content_code", XmlFetcher.getTagText(channelElement,"channel_code"));
						map.put("content_name_en", XmlFetcher.getTagText(channelElement,"channel_name"));
						map.put("content_sub_title", XmlFetcher.getTagText(channelElement,"epg_now"));
						map.put("content_poster", XmlFetcher.getTagText(channelElement,"channel_icon"));
						map.put("content_background", XmlFetcher.getTagText(channelElement,"channel_screenshot"));
						map.put("content_lastpos", "NA");
						Log.e("loadchannel", XmlFetcher.getTagText(channelElement,"channel_code"));
						catChList.add(map);
					}

				} else {
					// Toasts must be shown from the UI thread
					Tv_Home.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activeInstance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
						}
					});
					// This starts MainActivity and finishes the home screen from the background
					// thread. onPostExecute still runs afterwards and binds the empty list to its
					// row.
					Intent mainIntent = new Intent(activeInstance, MainActivity.class);
					activeInstance.startActivity(mainIntent);
					Tv_Home.this.finish();
                }
				return null;
			}
			@Override
			public void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Both adapters wrap the same list. Only the "pop" row uses CategoryAdapter,
				// and every other row uses PackagesAdapter.
				PackagesAdapter channelList2Adapter = new PackagesAdapter(1, Tv_Home.this, catChList);
				CategoryAdapter channelListAdapter = new CategoryAdapter(4, Tv_Home.this, catChList);


				// The row is chosen by category name. Only "pop" uses ChannelItemListener for
				// click and ChannelSelectListener2 for long click; the named categories use the
				// reverse, and "99" gets no long-click listener. Any other name, including "fav",
				// goes to the favorites row, where both listeners are ChannelItemListener.
				if (categoryname.equals("pop")){
					tvList.setVisibility(View.VISIBLE);
					tvLabel.setVisibility(View.VISIBLE);
					tvList.setAdapter(channelListAdapter);
					// If the pop list is empty, the hero area and the last-channel fields keep
					// their earlier values.
					if (!catChList.isEmpty()) {
						String chcode = catChList.get(0).get("channel_code");
						String chname = catChList.get(0).get("channel_name");
						String chicon = catChList.get(0).get("channel_icon");
						String chsc = catChList.get(0).get("channel_screenshot");
						String chpack = catChList.get(0).get("have_package");
						showHeroChannel(chcode, chname, chicon, chsc);
						// lastChannelName is not set anywhere else in this class, so it stays
						// empty until the pop row loads.
						lastChannel = catChList.get(0).get("channel_code");
						lastChannelName = catChList.get(0).get("channel_name");
						lastChannelIcon = catChList.get(0).get("channel_icon");
					}

					tvList.setOnItemClickListener(new ChannelItemListener(this, catChList, 0));

					tvList.setOnItemLongClickListener(new ChannelSelectListener2(this, catChList, 5));

				} else if (categoryname.equals("cat_sp")) {
					catSpLabel.setVisibility(View.VISIBLE);
					spList.setVisibility(View.VISIBLE);
					spList.setAdapter(channelList2Adapter);

					spList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 6));

					spList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 7));

				} else if (categoryname.equals("cat_fr")) {
					frLabel.setVisibility(View.VISIBLE);
					frList.setVisibility(View.VISIBLE);
					frList.setAdapter(channelList2Adapter);

					frList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 7));

					frList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 8));

				} else if (categoryname.equals("cat_mv")) {
					mvLabel.setVisibility(View.VISIBLE);
					mvList.setVisibility(View.VISIBLE);
					mvList.setAdapter(channelList2Adapter);

					mvList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 8));

					mvList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 9));

				} else if (categoryname.equals("cat_dc")) {
					dcLabel.setVisibility(View.VISIBLE);
					dcList.setVisibility(View.VISIBLE);
					dcList.setAdapter(channelList2Adapter);

					dcList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 9));

					dcList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 10));

				} else if (categoryname.equals("cat_kd")) {
					kdLabel.setVisibility(View.VISIBLE);
					kdList.setVisibility(View.VISIBLE);
					kdList.setAdapter(channelList2Adapter);

					kdList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 0));

					kdList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 1));

				} else if (categoryname.equals("cat_nw")) {
					nwLabel.setVisibility(View.VISIBLE);
					nwList.setVisibility(View.VISIBLE);
					nwList.setAdapter(channelList2Adapter);

					nwList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 1));

					nwList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 2));

				} else if (categoryname.equals("cat_ot")) {
					otLabel.setVisibility(View.VISIBLE);
					otList.setVisibility(View.VISIBLE);
					otList.setAdapter(channelList2Adapter);

					otList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 2));

					otList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 3));

				} else if (categoryname.equals("cat_en")) {
					enLabel.setVisibility(View.VISIBLE);
					enList.setVisibility(View.VISIBLE);
					enList.setAdapter(channelList2Adapter);

					enList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 3));

					enList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 4));

				} else if (categoryname.equals("99")) {
					xxLabel.setVisibility(View.VISIBLE);
					xxList.setVisibility(View.VISIBLE);
					xxList.setAdapter(channelList2Adapter);
					xxList.setOnItemClickListener(new ChannelSelectListener2(this, catChList, 4));

				} else {
					fvLabel.setVisibility(View.VISIBLE);
					fvList.setVisibility(View.VISIBLE);
					fvList.setAdapter(channelList2Adapter);

					fvList.setOnItemClickListener(new ChannelItemListener(this, catChList, 5));

					fvList.setOnItemLongClickListener(new ChannelItemListener(this, catChList, 6));

				}
				// Every finishing task hides the loader, so it disappears when the first row
				// arrives even if other loads are still running.
				loader.setVisibility(View.GONE);
			}
	}

	/**
	 * Stores the current time in seconds under the same key that doInBackground reads. commit
	 * writes synchronously, and here it runs on the calling background thread.
	 */
	public static void markCacheTime(Tv_Home home, String category) {
		int currTime = (int) (System.currentTimeMillis() / 1000L);
		SharedPreferences settings = home.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("tv_last_cache_" + category, currTime);
		editor.commit();
	}

	/**
	 * Starts FavoriteTask for the given code with a one-slot result array.
	 */
	public static void previewChannel(Tv_Home home, String channelCode) {
		String[] vidurl = new String[1];
		new FavoriteTask(home, channelCode, vidurl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
	}

	/**
	 * Shows the title, loads the icon through Glide with a cross-fade and a placeholder, starts
	 * EpgLoader for the channel, and fades the page background from transparent to opaque over 500
	 * ms, with ImageLoadListener given the screenshot URL. It then rebinds the play and favorite
	 * buttons to this channel. Any exception is logged and swallowed, so steps already done stay
	 * applied.
	 */
	public void showHeroChannel(String chcode, String chname, String chicon, String chsc) {
		try {
			Log.e("anim","Animation Started");

			heroTitle.setText(chname);
			RequestBuilder<Drawable> imgReq = Glide.with(getApplicationContext())
					.load(chicon);
			imgReq.transition(DrawableTransitionOptions.withCrossFade());
			imgReq.placeholder(R.drawable.loadingchannel)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(heroIcon);
			ArrayList<HashMap<String, String>> chEpg = new ArrayList<>();
			new EpgLoader(this, chcode, chEpg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);


			ObjectAnimator animator = ObjectAnimator.ofFloat(pageBackground, View.ALPHA, 0f, 1f);
			animator.addListener(new ImageLoadListener(this, chsc));
			animator.setDuration(500);
			animator.start();

			heroPlayButton.setOnClickListener(new TvHomeClickListener(this, chcode, chname, chicon));
			heroFavButton.setOnClickListener(new ClickHandler(5, this));

		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * apiBaseUrl is the base domain plus "/api-m/"; for example, "example.com" gives
	 * "example.com/api-m/", and a category fetch then adds "tv/ch/get/cat/?catid=" followed by the
	 * category name.
	 */
	public void loadPreferences() {
		SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		lastChannel = settings.getString("userLastChannel", "hd-ch3");
		lastChannelIcon = settings.getString("userLastChannelIcon", "hd-ch3");
		String languagePref = settings.getString("languagesaved", "th");
		userSession = settings.getString("Session", "");
        externalPlayer = settings.getBoolean("extplayer",false);
		privateEnabled = settings.getBoolean("private_enabled",false);
		Boolean classichome = settings.getBoolean("classichome",false);
		screenType = settings.getString("screen","phone");
		baseDomain = settings.getString("basedomain","uflixtv.com");
		apiBaseUrl = baseDomain + "/api-m/";
	}

	/**
	 * When the external-player flag is set, ChannelPlayTask2 is used. Otherwise
	 * TvExoPlayerActivityNative is opened with the last channel's code, icon, name and the
	 * selected row and position as extras.
	 */
	public void playLastChannel() {
        if(externalPlayer) {
			AsyncTask playtask;
			String[] vidurl = {""};
			// The task is built before the private check, but it is executed at most once, or not
			// at all when the PIN screen is opened instead.
			playtask = new ChannelPlayTask2(this, lastChannel, vidurl, lastChannelName);
			// Private channels need the PIN unless private mode is enabled
			if(lastChannel.contains("xxx-")) {
				if (privateEnabled)
					playtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
				else {
					Intent mainIntent = new Intent(Tv_Home.this,
							PinActivity.class);
					mainIntent.putExtra("from", "tv");
					Tv_Home.this.startActivity(mainIntent);
				}
			} else playtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
        } else {
			Intent mainIntent = new Intent(Tv_Home.this,
					TvExoPlayerActivityNative.class);
			Log.e("sentdata", lastChannel + "," + lastChannelIcon);
			mainIntent.putExtra("LASTCHANNEL", lastChannel);
			mainIntent.putExtra("LASTCHANNELICON", lastChannelIcon);
			mainIntent.putExtra("LASTCHANNELNAME", lastChannelName);
			mainIntent.putExtra("CATPOSITION", selectedList);
			mainIntent.putExtra("SUBCATPOSITION", selectedPosition);
			Tv_Home.this.startActivity(mainIntent);
		}
	}

	@Override
	public void onBackPressed() {
		Intent mainIntent = new Intent(Tv_Home.this,
				HomeActivity.class);
		Tv_Home.this.startActivity(mainIntent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!isFinishing()) {
			Glide.get(getApplicationContext()).clearMemory();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return super.onKeyDown(keyCode,event);
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return super.onKeyDown(keyCode,event);
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return super.onKeyDown(keyCode,event);
			default:
				return super.onKeyDown(keyCode,event);
		}
	}

}
