/*
 * Runs the home screen of a TV and on-demand streaming client. It applies saved locale and display
 * settings, then picks either a tablet layout with its own menu or a phone layout with a
 * navigation drawer. It fills rows of recent items, VOD categories and series categories, plus a
 * hero banner driven by the newest VOD item. Each row task builds an API URL from apiBaseUrl and
 * sessionId, or reads a per-row file cache whose age is kept in the ihdfiveUserInfo preferences.
 * It then parses the XML into maps with content_* keys and binds them to an HListView in
 * onPostExecute. Static fields share the session, user details, the current instance and a Timer
 * that starts SessionKeepAliveTask while the screen is resumed with other screens and helper
 * classes.
 */
package com.melvizo.tvapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import common.XmlFieldMapper;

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
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.UserPackageLoader;
import app.task.XmlFetcher;
import app.task.HistoryRemoveListener;
import app.task.FavoriteStatusTask;
import app.task.ItemClickDispatcher;
import app.task.FocusScrollListener;
import app.task.ItemClickListener;
import app.task.ScrollFocusListener;
import app.task.ItemClickListener2;
import app.task.HomeClickListener;
import app.task.DialogActionListener;
import app.task.HomeClickListener2;
import app.task.VodClickListener;
import app.task.ChannelUrlTask;
import app.task.LastPositionTask;
import app.task.HomeFlipperNextListener;
import app.task.HomeFlipperPrevListener;
import app.task.ShowNextCallback;
import app.task.ShowPreviousCallback;
import app.task.HomeMenuController;
import app.task.SessionKeepAliveTask;
import app.task.SessionCheckTask;
import app.task.CategoryAdapter;
import app.task.PackagesAdapter;

import app.player.ActivityActionRunnable;

/**
 * Implements the drawer's item-selected callback for the phone layout only. setupNavigationView
 * registers this activity on navView, which exists only when the phone branch of onCreate ran.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    static {
        // Runs once, when the class is first initialised, so the library behind getNativeKey is
        // loaded before any instance exists. If the library cannot be found, the JVM throws
        // UnsatisfiedLinkError at class initialisation and the activity cannot start at all.
        System.loadLibrary("keys");
    }

    public static final String TAG = "HomeActivity";
    public static final String appName = "streamtv";
    public static final String defaultLanguage = "th";
    /**
     * Empty until loadPreferences copies the "screen" preference into it, with "phone" as the
     * fallback. Only the exact value "tablet" selects the tablet layout. Every other value,
     * including the initial empty string, takes the phone branch in onCreate, onResume and
     * onBackPressed.
     */
    public static String screenType = "";
    public static String userName;
    public static String userIp;
    /**
     * sessionId is read from the "Session" preference in onCreate and appended unencoded to every
     * API URL built here. onResume treats any value shorter than three characters as having no
     * session.
     */
    public static String sessionId = "", apkDownload = "", currentVersion, newVersion;
    public static String accountType, packageNumber, packagePrice, packShownHome, xmlUnlockCode;
    /**
     * These defaults match the fallbacks loadPreferences uses for userLastChannel and
     * userLastChannelIcon. lastChannelName is never read from preferences here, so it keeps this
     * value unless other code assigns it.
     */
    public static String lastChannelId = "hd-ch3", lastChannelIcon = "hd-ch3", lastChannelName = "Channel 3";
    /**
     * Package recap of user/summary with "|" shown as spaces (UserPackageLoader, HomeMenuController).
     */
    public static String packageSummary = "";
    /**
     * Read by SessionKeepAliveTask: "uflixv2" sends the "_new" app version, anything else "_classic".
     */
    public static String layoutVersion;
    /**
     * Default TV and VOD choices of the account, filled by SettingsLoader and SettingsLoadTask.
     */
    public static String tvServer, tvQuality, vodServer, vodQuality, vodAudio, vodSubs;
    /**
     * Set by the login screen, shown by FeedbackActivity.
     */
    public static String infoMessage;
    /**
     * Refreshed from the "overlayDelay" preference by loadPreferences. The initializer and the
     * preference fallback are both 5000, so the value is the same whether or not the preference
     * exists.
     */
    public static int overlayDelay = 5000;
    /**
     * Assigned as the last step of onCreate, after the views are looked up and the first tasks are
     * started. Other code reading it therefore gets an activity whose view fields are already set.
     * Nothing in this class resets it to null.
     */
    public static HomeActivity instance = null;
    /**
     * One-shot flag read in onResume. When it is true and privateEnabled is false, the next resume
     * rebuilds the tablet menu or the phone drawer and sets the flag back to false. While
     * privateEnabled is true, the flag stays set and is not consumed.
     */
    public static Boolean pendingRefresh = Boolean.FALSE;
    /**
     * Static so that a new instance can cancel the timer of an earlier one. onCreate and onResume
     * both cancel it before anything else uses it, so at most one keep-alive schedule is active at
     * a time.
     */
    public static Timer refreshTimer;
    public NavigationView navView;
    public ConstraintLayout heroBox;
    public Button heroPlayButton, heroFavButton, heroTrailerButton, xxxMenuButton;
    /**
     * Holds the video id of the hero item. The value "NA" makes setHeroContent hide the trailer
     * button.
     */
    public String trailerId;
    public Boolean isFavorite = false;
    public String lastPosition;
    /**
     * Type and code of the recent item a long press asks to remove (HistoryRemoveListener).
     */
    public String contentType, contentCode;
    public FrameLayout progressView;
    public ImageView posterImage1, posterImage2;
    public ImageView bgImage1, bgImage2;
    public ViewSwitcher bgSwitcher, posterSwitcher;
    public TextView heroTitle, heroDescription, updatedTitle, tvTitle, popVodTitle,
            popSeriesTitle, newSeriesTitle, rerunSeriesTitle1, rerunSeriesTitle2, rerunSeriesTitle3, recentTitle;
    public LinearLayout catContainer, noContentsLayout;
    public NestedScrollView catScroll;
    public HListView gridItems, recentList, popVodList, updatedList, popSeriesList, newSeriesList,
            rerunSeriesList1, rerunSeriesList2, rerunSeriesList3, recentGrid, popularGrid;
    public TextView itemsTitle;
    /**
     * Set once in onCreate from catContainer's top minus 100. It is not recalculated after layout.
     */
    public Integer scrollOffset = 0;
    /**
     * content_code of the first item in the "new" VOD row. It is assigned before
     * FavoriteStatusTask is started, so that task sees the current hero item rather than a
     * previous one.
     */
    public String newestCode;
    public ImageView accountIcon;
    public Boolean unlockedPvt;
    /**
     * Filled by loadPreferences from the extplayer, private_enabled and classichome preferences.
     * extPlayerEnabled selects ChannelUrlTask in openContent instead of the built-in player.
     * privateEnabled controls the private menu entry in onResume.
     */
    public Boolean privateEnabled = false, extPlayerEnabled = false, classicHome = false;
    public String tempCode = "0", buffer1 = "", buffer2 = "";
    public int subCatPosition;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public final Boolean alwaysTrue = true;
    public Boolean timerStarted = false;
    /**
     * Scratch storage reused for every series item in LoadContentTask and cleared before each
     * item. Because the section tasks run on AsyncTask.SERIAL_EXECUTOR, two of them never fill
     * these at the same time.
     */
    public final ArrayList<String> seasonEntries = new ArrayList<>();
    public final StringBuilder seasonBuilder = new StringBuilder();
    /**
     * A single instance is applied to both buttons of the exit dialog. onCreate adds a 5-pixel end
     * margin before any dialog can be shown, so both buttons share that spacing.
     */
    public final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public String baseDomain = "";
    /**
     * Rebuilt on every loadPreferences call as baseDomain followed by "/api-m/". A basedomain of D
     * gives "D/api-m/", and each task then appends an endpoint path such as "vod/get/cat/".
     */
    public String apiBaseUrl;

    /**
     * The key is type + "_last_cache_" + item, so ("vod", "new") reads "vod_last_cache_new". The
     * result is 0 when the key was never saved. The caller's "now minus last" is then the full
     * epoch-seconds count, far above any threshold, so a row with no timestamp is always fetched.
     */
    public static int getLastCacheTime(HomeActivity activity, String type, String item) {
        return activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt(type + "_last_cache_" + item, 0);
    }

    public static void saveCacheTime(HomeActivity activity, String type, String item) {
        // Epoch seconds are narrowed to int when stored at the next put. commit() writes
        // synchronously and returns only after the store is updated. Every caller in this class
        // runs on a task's background thread.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;

        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
        editor.putInt(type + "_last_cache_" + item, (int) currentTimeSeconds);
        editor.commit();
    }

    /**
     * Overrides the display and locale configuration before any resource is resolved. A copy of
     * the context's configuration gets densityDpi from screen_scale (default 240), screenWidthDp
     * from screen_width (default 1280) and the locale from languagesaved (default "th").
     * super.attachBaseContext must run first because getSharedPreferences needs the base context.
     * applyOverrideConfiguration is only allowed before the activity's resources are first used.
     */
    @Override
    public final void attachBaseContext(Context context) {

        super.attachBaseContext(context);

        Configuration original = context.getResources().getConfiguration();
        Configuration configuration = new Configuration(original);

        SharedPreferences sharedPrefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale selectedLocale = new Locale(sharedPrefs.getString("languagesaved", "th"));

        // densityDpi sets the dp-to-pixel ratio as densityDpi / 160. The default 240 gives 1.5
        // pixels per dp, and a saved 320 would give 2.
        configuration.densityDpi = sharedPrefs.getInt("screen_scale", 240);
        configuration.screenWidthDp = sharedPrefs.getInt("screen_width", 1280);
        configuration.locale = selectedLocale;

        applyOverrideConfiguration(configuration);
    }

    /**
     * Builds the screen in a fixed order. It sets the locale and loads preferences before choosing
     * a layout, resets the per-section browsing positions, inflates the tablet or phone layout,
     * looks up every view, attaches focus listeners, and then starts the row loader and the
     * package loader. The instance is published last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        SharedPreferences sharedPrefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // The fallback here is "NOPE", not the "th" used in attachBaseContext. With no saved
        // language, the Locale passed to setLocale is built from that string.
        String language = sharedPrefs.getString("languagesaved", "NOPE");
        sessionId = sharedPrefs.getString("Session", "");

        Locale locale = new Locale(language);

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        // Applied to this activity's resources before setContentView, so strings inflated from the
        // layout use the saved language.
        resources.updateConfiguration(configuration, displayMetrics);

        // Must run before the layout branch below, because it sets screenType, which decides
        // whether the tablet or phone layout is inflated.
        loadPreferences();

        SharedPreferences.Editor sharedPrefsEditor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();

        // Each creation resets the movie, series, reruns and xxx sections. The last category
        // position and scroll position become 0, and the last category becomes the placeholder
        // "xxxxx", so each section screen starts from its first category and the top.
        sharedPrefsEditor.putInt("movie_last_cat_pos", 0);
        sharedPrefsEditor.putInt("series_last_cat_pos", 0);
        sharedPrefsEditor.putInt("reruns_last_cat_pos", 0);
        sharedPrefsEditor.putInt("xxx_last_cat_pos", 0);
        sharedPrefsEditor.putString("movie_last_cat", "xxxxx");
        sharedPrefsEditor.putString("series_last_cat", "xxxxx");
        sharedPrefsEditor.putString("reruns_last_cat", "xxxxx");
        sharedPrefsEditor.putString("xxx_last_cat", "xxxxx");
        sharedPrefsEditor.putInt("movie_scroll_pos", 0);
        sharedPrefsEditor.putInt("series_scroll_pos", 0);
        sharedPrefsEditor.putInt("reruns_scroll_pos", 0);
        sharedPrefsEditor.putInt("xxx_scroll_pos", 0);
        sharedPrefsEditor.commit();

        buttonLayoutParams.setMarginEnd(5);

        // requestWindowFeature must be called before content is added to the window. On the tablet
        // path it therefore comes before setContentView.
        super.onCreate(savedInstanceState);

        Log.e("screensize: ",screenType);

        // Tablet path: fullscreen, no title, sensor landscape, hidden action bar, and a menu built
        // by HomeMenuController. navView, drawerLayout and drawerToggle stay null on this path.
        if(screenType.equals("tablet")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_home);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getSupportActionBar().hide();
            new HomeMenuController(this).setupViews();
        }
        else {
            // Phone path: drawer layout, portrait orientation, and a custom action bar view
            // inflated from abs_layout. Only this branch assigns navView, drawerLayout and
            // drawerToggle, which later code dereferences only after checking screenType.
            setContentView(R.layout.activity_drawer_home);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // setDisplayOptions(int) replaces all display flags with DISPLAY_SHOW_CUSTOM. The
            // home-as-up flag is therefore added back afterwards so the drawer toggle's icon can
            // show.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ActionBar actionBar = getSupportActionBar();
            View abView = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.abs_layout, null, false);

            actionBar.setCustomView(abView);
            navView = (NavigationView)findViewById(R.id.nav_view);

            drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);

            drawerLayout.addDrawerListener(drawerToggle);

            // Sync the toggle's indicator with whether the start drawer is currently open
            drawerToggle.syncState();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setupNavigationView();
        }

        // Cancels a timer left running by an earlier instance through the static field. onResume
        // then creates the one that stays active.
        if(refreshTimer != null) {
            refreshTimer.cancel();
        }

        accountIcon = findViewById(R.id.accountIcon);
        LinearLayout linearLayout = findViewById(R.id.linearLayout_setting);
        recentList = findViewById(R.id.ListCatR);
        recentTitle = findViewById(R.id.textCatR);

        popVodList = findViewById(R.id.ListCatPopV);
        popVodTitle = findViewById(R.id.textCatPopV);

        updatedList = findViewById(R.id.ListCatUpd);
        updatedTitle = findViewById(R.id.textCatUpd);

        popSeriesList = findViewById(R.id.ListCatPopS);
        popSeriesTitle = findViewById(R.id.textCatPopS);

        newSeriesList = findViewById(R.id.ListCatNS);
        newSeriesTitle = findViewById(R.id.textCatNS);

        rerunSeriesList1 = findViewById(R.id.ListCatSR);
        rerunSeriesTitle1 = findViewById(R.id.textCatSR);

        rerunSeriesList2 = findViewById(R.id.ListCatTGS);
        rerunSeriesTitle2 = findViewById(R.id.textCatTGS);

        rerunSeriesList3 = findViewById(R.id.ListCatOGS);
        rerunSeriesTitle3 = findViewById(R.id.textCatOGS);

        tvTitle = findViewById(R.id.textCatTV);
        popularGrid = findViewById(R.id.ListCatTv);
        recentGrid = findViewById(R.id.ListCatTvR);

        itemsTitle = findViewById(R.id.textItems);

        gridItems = findViewById(R.id.gridItems);
        noContentsLayout = findViewById(R.id.layoutNoContents);

        bgImage1 = findViewById(R.id.page_background);
        bgImage2 = findViewById(R.id.page_background2);
        ImageView bgDark = findViewById(R.id.page_background_dark);
        catScroll = findViewById(R.id.cat_scroll);
        xxxMenuButton = findViewById(R.id.btnMenuXxx);
        progressView = findViewById(R.id.loader);
        Button btnOscAction = findViewById(R.id.button7);
        catContainer = findViewById(R.id.catContainer);
        heroBox = findViewById(R.id.heroBox);
        heroPlayButton = findViewById(R.id.heroPlay);
        heroFavButton = findViewById(R.id.heroFav);
        heroTrailerButton = findViewById(R.id.heroTrailer);
        heroTitle = findViewById(R.id.heroTitle);
        heroDescription = findViewById(R.id.heroDescription);
        bgSwitcher = findViewById(R.id.switcher);
        posterSwitcher = findViewById(R.id.switcher2);
        posterImage1 = findViewById(R.id.poster);
        posterImage2 = findViewById(R.id.poster2);
        LinearLayout superInfoOsc = findViewById(R.id.luGen);
        TextView fileSizeTxt = findViewById(R.id.txtFileSize);
        TextView fileDateTxt = findViewById(R.id.txtFileDate);
        TextView fileDurationTxt = findViewById(R.id.txtFileDuration);
        Chronometer chronometer = findViewById(R.id.chronometer);
        // The layout has not been measured yet during onCreate, and a view's top is 0 before its
        // first layout pass. The stored offset is therefore normally -100.
        scrollOffset = catContainer.getTop() - 100;
        // Each row gets one of two focus listener types plus an index from 0 to 5. Several rows
        // share an index across the two types; for example, gridItems uses FocusScrollListener 0
        // and updatedList uses ScrollFocusListener 0.
        gridItems.setOnFocusChangeListener(new FocusScrollListener(this, 0));
        popularGrid.setOnFocusChangeListener(new ScrollFocusListener(this, 1));
        recentGrid.setOnFocusChangeListener(new FocusScrollListener(this, 1));
        recentList.setOnFocusChangeListener(new ScrollFocusListener(this, 2));
        newSeriesList.setOnFocusChangeListener(new FocusScrollListener(this, 2));
        rerunSeriesList3.setOnFocusChangeListener(new ScrollFocusListener(this, 3));
        popSeriesList.setOnFocusChangeListener(new FocusScrollListener(this, 3));
        popVodList.setOnFocusChangeListener(new ScrollFocusListener(this, 4));
        rerunSeriesList1.setOnFocusChangeListener(new FocusScrollListener(this, 4));
        rerunSeriesList2.setOnFocusChangeListener(new ScrollFocusListener(this, 5));
        updatedList.setOnFocusChangeListener(new ScrollFocusListener(this, 0));

        // Resets the empty-state view and shows the grid before any row data arrives. The row
        // tasks only make their own lists and titles visible later.
        noContentsLayout.setVisibility(View.GONE);
        gridItems.setVisibility(View.VISIBLE);

        // Starts the row loading. Per RowLoadTask, the actual work is handed back to the UI
        // thread.
        new RowLoadTask().execute();

        // Only the tablet layout uses accountIcon as a menu entry. On the phone, the drawer header
        // and menu take its place.
        if(screenType.equals("tablet")) {
            accountIcon.setOnClickListener(new HomeClickListener(this, 0));
        }

        TextView accountText = findViewById(R.id.textView2);
        TextView sessionText = findViewById(R.id.textView3);
        // The tablet shows user and IP here. The phone shows the same text in the drawer header
        // inside setupNavigationView. A null userName or userIp is concatenated as the text
        // "null".
        if(screenType.equals("tablet")) {
            accountText.setText("User: " + userName + " IP: " + userIp);
        }
        String[] packageInfo = new String[]{""};
        // Runs on THREAD_POOL_EXECUTOR rather than the serial queue the row tasks use, so it does
        // not wait behind them. It receives a one-element array initialised to "" and the session
        // TextView.
        new UserPackageLoader(this, packageInfo, sessionText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        loadPreferences();

        // Published only after all views are looked up and the tasks have started.
        instance = this;
    }

    /**
     * Only the home/up item is handled, and it goes to drawerToggle. A null item or any other id
     * falls through to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item != null && item.getItemId() == android.R.id.home) {
            // Home button toggles the navigation drawer
            drawerToggle.onOptionsItemSelected(item);
            handled = true;
        } else {
            handled = false;
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called twice in onCreate and again on every onResume, so changes made on other screens take
     * effect when the user returns. It overwrites the static screenType and lastChannel fields and
     * rebuilds apiBaseUrl from the saved domain.
     */
    public final void loadPreferences() {
        SharedPreferences sharedPrefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        lastChannelId = sharedPrefs.getString("userLastChannel", "hd-ch3");
        lastChannelIcon = sharedPrefs.getString("userLastChannelIcon", "hd-ch3");
        sharedPrefs.getBoolean("livepause", false);
        sharedPrefs.getBoolean("mxplayer", false);
        sharedPrefs.getBoolean("classicplayer", false);
        extPlayerEnabled = sharedPrefs.getBoolean("extplayer", false);
        privateEnabled = sharedPrefs.getBoolean("private_enabled", false);
        overlayDelay = sharedPrefs.getInt("overlayDelay", 5000);
        classicHome = sharedPrefs.getBoolean("classichome", false);
        // Falls back to "phone", so without this preference the drawer layout is used.
        screenType = sharedPrefs.getString("screen", "phone");
        baseDomain = sharedPrefs.getString("basedomain", "streamtv.example");
        apiBaseUrl = baseDomain + "/api-m/";
    }

    /**
     * Plays the last channel. When the external player flag is off, it starts the built-in player
     * with the last channel's id, icon and name, category position 0 and the current
     * subCatPosition. Otherwise it hands the channel to ChannelUrlTask with one-element arrays
     * initialised to "", "0" and "".
     */
    public final void openContent() {
        if(!extPlayerEnabled) {

            Intent intent = new Intent(this, TvExoPlayerActivityNative.class);
            intent.putExtra("LASTCHANNEL", lastChannelId);
            intent.putExtra("LASTCHANNELICON", lastChannelIcon);
            intent.putExtra("LASTCHANNELNAME", lastChannelName);
            intent.putExtra("CATPOSITION", 0);
            intent.putExtra("SUBCATPOSITION", subCatPosition);
            startActivity(intent);
        } else {
            String chId = lastChannelId;
            String chName = lastChannelName;
            String[] strUrl = new String[]{""};
            String[] strStreamUrls = new String[]{""};
            String[] errTxt = new String[]{"0"};
            new ChannelUrlTask(this, chId, strUrl, errTxt, strStreamUrls, chName).execute();
        }
    }

    /**
     * Implemented in the native library loaded by the static initializer at the top of the class.
     */
    public static native String getNativeKey();

    /**
     * Plays url in an external player app. It first looks for the package ending in ".pro", then
     * for the one ending in ".ad". If neither is installed, it shows a toast, opens the market
     * details page for the ".ad" package and returns without playing. getPackageInfo throws
     * NameNotFoundException for a missing package, which is how each check becomes false.
     */
    public final void playWithMxPlayer(int lastPos, String url, String title) {
        boolean isInstalled = false;
        PackageManager PM = getPackageManager();

        try {
            PM.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (!isInstalled) {
            PackageManager PM2 = getPackageManager();
            boolean isInstalled2 = false;

            try {
                PM2.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                isInstalled2 = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if (!isInstalled2) {
                Toast.makeText(this.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                startActivity(installIntent);
                return;
            }
        }

        // The intent names an explicit package and activity class, so Android delivers it straight
        // to that player and shows no app chooser. The ".pro" package is checked again here to
        // choose which class name to target.
        Intent vplayer = new Intent(Intent.ACTION_VIEW);
        vplayer.setDataAndType(Uri.parse(url), "*/mkv");
        boolean isInstalledPROMX = false;
        PackageManager PMMX = getPackageManager();

        try {
            PMMX.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            isInstalledPROMX = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (!isInstalledPROMX) {
            vplayer.setPackage("com.mxtech.videoplayer.ad");
            vplayer.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            vplayer.setPackage("com.mxtech.videoplayer.pro");
            vplayer.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }

        // These extras are read by the receiving player. "position" carries lastPos for resuming,
        // and "return_result" together with startActivityForResult asks for a result that arrives
        // in onActivityResult with request code 0.
        vplayer.putExtra("secure_uri", true);
        vplayer.putExtra("decode_mode", 2);
        vplayer.putExtra("title", title);
        vplayer.putExtra("position", lastPos);
        vplayer.putExtra("return_result", true);
        this.startActivityForResult(vplayer, 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, for example when the player closes with no intent, gives position
        // 0 instead of throwing.
        int lastPosition = data == null ? 0 : data.getIntExtra("position", 0);
        String Mval = String.valueOf(lastPosition);
    }

    /**
     * super.onBackPressed is never called, so Back only opens a confirmation dialog. "No"
     * dismisses it with no listener, and "OK" runs DialogActionListener with action 0.
     */
    @Override
    public final void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.top_logo);
        builder.setTitle(getResources().getString(R.string.app_close_title));
        builder.setMessage(getResources().getString(R.string.app_close_text));
        builder.setNegativeButton(getResources().getString(R.string.generic_no), null);
        builder.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogActionListener(0, this));

        AlertDialog alert = builder.create();
        // Must come before getButton and getWindow().setLayout, because an AlertDialog creates its
        // buttons only when it is shown. Before that, getButton returns null.
        alert.show();
        // Objects.equals compares without throwing on a null screenType. On phones the dialog is
        // stretched to the full screen width.
        if (Objects.equals(screenType, "phone")) {
            alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // Focus starts on the negative button, so a single select press on a remote dismisses the
        // dialog instead of confirming it.
        negativeButton.requestFocus();

        negativeButton.setLayoutParams(buttonLayoutParams);
        positiveButton.setLayoutParams(buttonLayoutParams);

        negativeButton.setBackgroundResource(R.drawable.buttons);
        positiveButton.setBackgroundResource(R.drawable.buttons);
    }

    /**
     * Glide's memory cache is cleared only when isFinishing() is false, that is, when the system
     * destroys the activity, for example on a configuration change. It is not cleared when
     * finish() closed it.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) {
            Glide.get(this.getApplicationContext()).clearMemory();
        }
    }

    /**
     * Runs on every return to the screen. It reloads preferences, refreshes the recent row within
     * its 60-second cache, applies the private-content visibility, checks the session, and
     * restarts the keep-alive timer.
     */
    @Override
    public final void onResume() {
        super.onResume();
        loadPreferences();
        // FALSE keeps the cache rule, so resuming within 60 seconds of the last fetch reads the
        // recent row from the cache file.
        loadRecent(Boolean.FALSE);

        if(screenType.equals("tablet")) {
            if (!privateEnabled) {
                xxxMenuButton.setVisibility(View.GONE);
                if (pendingRefresh) {
                    pendingRefresh = Boolean.FALSE;
                    new HomeMenuController(this).setupViews();
                }
            } else {
                xxxMenuButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            // navView is used only on this branch, because it is null when the tablet layout was
            // inflated.
            Menu navMenu = navView.getMenu();
            if (!privateEnabled) {
                navMenu.findItem(R.id.nav_private).setVisible(false);
                if (pendingRefresh) {
                    pendingRefresh = Boolean.FALSE;
                    setupNavigationView();
                }
            } else {
                navMenu.findItem(R.id.nav_private).setVisible(true);
            }
        }

        // An empty or very short session id opens ErrorActivity in a new task. The method does not
        // return here, so the timer below is still scheduled.
        if (sessionId.length() < 3) {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // onResume can run many times per instance. Without this cancel, each resume would add one
        // more timer firing in parallel.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // Keep the session alive every two minutes
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own background thread, not the UI thread. The
                // keep-alive task is started from there on the thread pool with a one-element
                // status array.
                String[] sessionStatus = new String[1];
                new SessionKeepAliveTask(HomeActivity.this, sessionStatus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HomeActivity.this);
            }
        };
        // A delay of 0 makes the first run immediate. The period of 120000 ms is two minutes.
        refreshTimer.schedule(timerTask, 0L, 120000L);
        timerStarted = true;
    }

    /**
     * Each call gets a fresh result list. SERIAL_EXECUTOR queues the task behind other serial
     * tasks (recent and series rows), and they run one at a time in submission order.
     */
    public final void loadVodCategory(final String category) {
        noContentsLayout.setVisibility(View.GONE);
        final ArrayList<HashMap<String, String>> resultItems = new ArrayList<>();
        new VodCategoryTask(category, resultItems).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);
    }

    /**
     * The loadVodCategory task: its item-click listener (HistoryRemoveListener) reaches the
     * activity through it.
     */
    public final class VodCategoryTask extends AsyncTask {
        public final HomeActivity activity = HomeActivity.this;
        public final String category;
        public final ArrayList<HashMap<String, String>> resultItems;

        public VodCategoryTask(final String category, final ArrayList<HashMap<String, String>> resultItems) {
            this.category = category;
            this.resultItems = resultItems;
        }

            @Override
            protected Object doInBackground(Object[] params)
            {
                // Cache decision for one VOD category. If the timestamp is older than the
                // threshold, fetch and store. Otherwise read vodcache_<category> from app-private
                // storage, and fall back to a fetch if that file is missing. For example, a
                // category saved 1000 seconds ago with the 30-minute (1800 s) rule is read from
                // the file.
                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                int lastCacheTime = HomeActivity.getLastCacheTime(HomeActivity.this, "vod", category);
                int timeDiff = (int)(currentTimeSeconds - lastCacheTime);
                XmlFetcher fetcher = new XmlFetcher();
                String xmlContent = "";
                // The language parameter is always "th" here, whatever locale the user saved. The
                // session id is appended as the last parameter, which the log lines below rely on.
                String xmlUrl = HomeActivity.this.apiBaseUrl + "vod/get/cat/?lang=" + "th" + "&catid=" + category + "&user_loggedsession=" + HomeActivity.sessionId;
                // Cached lists expire after 15 minutes for "new", 30 minutes otherwise
                int cacheTimeout = (category == "new") ? 15 : 30;
                boolean shouldFetch = timeDiff > (cacheTimeout * 60);
                // One cache file per category name in the app's private files directory.
                // MODE_PRIVATE replaces the whole file on each write.
                String cacheFilename = "vodcache_" + category;
                if (shouldFetch) {
                    xmlContent = fetcher.fetch(xmlUrl);
                    // Splitting at "user_loggedsession=" and keeping part 0 logs the URL without
                    // the session id.
                    Log.d("XMLURL (VOD " + category + ")", xmlUrl.split("user_loggedsession=")[0]);

                    try {
                        // A failed fetch ("") or a response containing "nosession" is neither
                        // written nor timestamped. The next call fetches again instead of serving
                        // it from disk.
                        if (!xmlContent.equals("") && !xmlContent.contains("nosession")) {
                            FileOutputStream fos = HomeActivity.this.openFileOutput(cacheFilename, Context.MODE_PRIVATE);
                            fos.write(xmlContent.getBytes());
                            fos.close();

                            HomeActivity.saveCacheTime(HomeActivity.this, "vod", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // readLine drops line terminators, so the cached XML is joined into one line.
                    // Markup still parses, but any line breaks inside text values are lost.
                    StringBuffer sb = new StringBuffer("");

                    try {
                        FileInputStream fis = HomeActivity.this.openFileInput(cacheFilename);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedreader = new BufferedReader(isr);
                        String line;

                        while ((line = bufferedreader.readLine()) != null) {
                            sb.append(line);
                        }
                        isr.close();
                        xmlContent = sb.toString();
                        Log.d("XMLCache (VOD " + category + ")", xmlContent);

                    } catch (FileNotFoundException e1) {
                        // Reached when the timestamp says the cache is fresh but the file is
                        // absent. The row is then fetched and stored the same way as the expired
                        // path.
                        xmlContent = fetcher.fetch(xmlUrl);
                        Log.d("XMLURL (VOD " + category + ")", xmlUrl.split("user_loggedsession=")[0]);

                        if (!xmlContent.equals("") && !xmlContent.contains("nosession")) {
                            try {
                                FileOutputStream fos = HomeActivity.this.openFileOutput(cacheFilename, Context.MODE_PRIVATE);
                                fos.write(xmlContent.getBytes());
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            HomeActivity.saveCacheTime(HomeActivity.this, "vod", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A DOMException leaves xmlDoc null, so resultItems stays empty. onPostExecute
                // then returns early for "new" and binds an empty list for the other categories.
                Document xmlDoc = null;
                try {
                    xmlDoc = XmlFetcher.parseXml(xmlContent);
                } catch (DOMException ignored) {
                }

                if (xmlDoc != null) {
                    // getElementsByTagName searches every descendant in document order. Each
                    // <movie> element becomes one map, in the order the API sent them.
                    NodeList movieNodes = xmlDoc.getElementsByTagName("movie");

                    for (int idx = 0; idx < movieNodes.getLength(); ++idx) {
                        HashMap movieData = new HashMap();
                        Element movieElement = (Element) movieNodes.item(idx);
                        // content_type is fixed to "movie" instead of read from the XML, so click
                        // handlers can treat these maps like recent items, which carry their own
                        // content_type.
                        movieData.put("content_type", "movie");
                        movieData.put("content_code", XmlFetcher.getTagText(movieElement, "movie_code"));
                        Element element = movieElement;
                        Element element2 = movieElement;
                        // Each putTags call passes the source element, the target map, and three
                        // source-tag and map-key pairs. The target keys are the shared content_*
                        // names that the adapters and openMovieDetails expect.
                        XmlFieldMapper.putTags(movieElement, "movie_name_en", movieData, "content_name_en", element, "NA", "content_sub_title", element2, "movie_youtubeid", "content_youtubeid");
                        XmlFieldMapper.putTags(movieElement, "movie_director", movieData, "content_director", element, "movie_actors", "content_actors", element2, "movie_year", "content_year");
                        XmlFieldMapper.putTags(movieElement, "movie_poster", movieData, "content_poster", element, "movie_background", "content_background", element2, "movie_studio", "content_studio");
                        XmlFieldMapper.putTags(movieElement, "movie_country", movieData, "content_country", element, "movie_runtime", "content_runtime", element2, "movie_rating", "content_rating");
                        XmlFieldMapper.putTags(movieElement, "movie_imdbrating", movieData, "content_imdbrating", element, "available_res", "available_res", element2, "movie_description", "content_description");
                        XmlFieldMapper.putTags(movieElement, "movie_audio", movieData, "content_audio", element, "movie_audio_id", "content_audio_id", element2, "movie_subtitles", "content_subtitles");
                        // VOD rows carry no resume position, so "NA" is stored. Recent rows read
                        // content_lastpos from the XML instead.
                        movieData.put("content_lastpos", "NA");
                        movieData.put("has_mkv", XmlFetcher.getTagText(movieElement, "has_mkv"));
                        movieData.put("tag1", XmlFetcher.getTagText(movieElement, "tag1"));
                        // resultItems is filled on the background thread and read in onPostExecute
                        // on the UI thread. AsyncTask makes doInBackground's writes visible to
                        // onPostExecute.
                        resultItems.add(movieData);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Both adapters are built over the same list, but each branch binds only one. The
                // "new" row uses the grid adapter and the other rows use the list adapter.
                PackagesAdapter listAdapter = new PackagesAdapter(3, HomeActivity.this, resultItems);
                CategoryAdapter gridAdapter = new CategoryAdapter(4, HomeActivity.this, resultItems);

                // Item 0 becomes the hero banner and newestCode. newestCode is assigned before
                // FavoriteStatusTask is started. With no item the hero and grid stay hidden.
                if (category.equals("new")) {
                    if (resultItems.isEmpty()) return;
                    HomeActivity.this.setHeroContent(
                            resultItems.get(0).get("content_code"),
                            resultItems.get(0).get("content_name_en"),
                            resultItems.get(0).get("content_youtubeid"),
                            resultItems.get(0).get("content_background"),
                            resultItems.get(0).get("content_poster"),
                            resultItems.get(0).get("content_description")
                    );
                    HomeActivity.this.newestCode = resultItems.get(0).get("content_code");
                    new FavoriteStatusTask(HomeActivity.this, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HomeActivity.this);
                    HomeActivity.this.itemsTitle.setVisibility(View.VISIBLE);
                    HomeActivity.this.gridItems.setVisibility(View.VISIBLE);
                    HomeActivity.this.gridItems.setAdapter(gridAdapter);
                    HomeActivity.this.gridItems.setOnItemClickListener(new HistoryRemoveListener(this, resultItems));
                    HomeActivity.this.heroBox.setVisibility(View.VISIBLE);
                } else if (category.equals("pop")) {
                    HomeActivity.this.popVodTitle.setVisibility(View.VISIBLE);
                    HomeActivity.this.popVodList.setVisibility(View.VISIBLE);
                    HomeActivity.this.popVodList.setAdapter(listAdapter);
                    HomeActivity.this.popVodList.setOnItemClickListener(new HistoryRemoveListener(this, resultItems));
                } else {
                    HomeActivity.this.updatedTitle.setVisibility(View.VISIBLE);
                    HomeActivity.this.updatedList.setVisibility(View.VISIBLE);
                    HomeActivity.this.updatedList.setAdapter(listAdapter);
                    HomeActivity.this.updatedList.setOnItemClickListener(new HistoryRemoveListener(this, resultItems));
                }

            }
    }

    /**
     * forceRefresh TRUE skips the 60-second cache and always fetches. onResume passes FALSE.
     */
    public final void loadRecent(final Boolean forceRefresh) {
        noContentsLayout.setVisibility(View.GONE);
        final ArrayList<HashMap<String, String>> resultItems = new ArrayList<>();
        new RecentItemsTask(forceRefresh, resultItems).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);
    }

    /**
     * The loadRecent task: its click and long-click listeners (ItemClickListener2,
     * HistoryRemoveListener, DialogActionListener) reach the activity through it.
     */
    public final class RecentItemsTask extends AsyncTask {
        public final HomeActivity activity = HomeActivity.this;
        public final Boolean forceRefresh;
        public final ArrayList<HashMap<String, String>> resultItems;

        public RecentItemsTask(final Boolean forceRefresh, final ArrayList<HashMap<String, String>> resultItems) {
            this.forceRefresh = forceRefresh;
            this.resultItems = resultItems;
        }

            @Override
            protected Object doInBackground(Object[] params)
            {
                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                int lastCacheTime = HomeActivity.getLastCacheTime(HomeActivity.this, "vod", "recent");
                int timeDiff = (int)(currentTimeSeconds - lastCacheTime);
                // The recent row uses a 60-second rule under the key vod_last_cache_recent. A
                // cache written 45 s ago is read from "recentcache", one written 61 s ago is
                // refetched, and forceRefresh overrides both.
                boolean shouldFetch = forceRefresh || timeDiff > 60;
                XmlFetcher fetcher = new XmlFetcher();
                String xmlContent = "";
                // Uses the user/latest endpoint, which takes no category. Like the other rows, the
                // session id is the last parameter so the log split hides it.
                String xmlUrl = HomeActivity.this.apiBaseUrl + "user/latest/?lang=" + "th" + "&user_loggedsession=" + HomeActivity.sessionId;
                String cacheFilename = "recentcache";
                if (shouldFetch) {
                    xmlContent = fetcher.fetch(xmlUrl);
                    Log.d("XMLURL (recent)", xmlUrl.split("user_loggedsession=")[0]);

                    try {
                        if (!xmlContent.equals("") && !xmlContent.contains("nosession")) {
                            FileOutputStream fos = HomeActivity.this.openFileOutput("recentcache", Context.MODE_PRIVATE);
                            fos.write(xmlContent.getBytes());
                            fos.close();
                            HomeActivity.saveCacheTime(HomeActivity.this, "vod", "recent");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    StringBuilder cacheContentBuilder = new StringBuilder("");

                    try {
                        FileInputStream fis = HomeActivity.this.openFileInput("recentcache");
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedreader = new BufferedReader(isr);
                        String line;

                        while ((line = bufferedreader.readLine()) != null) {
                            cacheContentBuilder.append(line);
                        }
                        isr.close();
                        xmlContent = cacheContentBuilder.toString();
                        Log.d("XMLCache (recent)", xmlContent);

                    } catch (FileNotFoundException e1) {
                        xmlContent = fetcher.fetch(xmlUrl);
                        Log.d("XMLURL (recent)", xmlUrl.split("user_loggedsession=")[0]);

                        if (!xmlContent.equals("") && !xmlContent.contains("nosession")) {
                            try {
                                FileOutputStream fos = HomeActivity.this.openFileOutput(cacheFilename, Context.MODE_PRIVATE);
                                fos.write(xmlContent.getBytes());
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            HomeActivity.saveCacheTime(HomeActivity.this, "vod", "recent");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Document xmlDoc = null;
                try {
                    xmlDoc = XmlFetcher.parseXml(xmlContent);
                } catch (DOMException ignored) {
                }

                if (xmlDoc != null) {
                    // Recent items arrive as <scontent> elements whose tag names already match the
                    // content_* keys. The mapping is one-to-one apart from has_mkv and tag1, which
                    // are read separately.
                    NodeList scontentNodes = xmlDoc.getElementsByTagName("scontent");

                    for (int idx = 0; idx < scontentNodes.getLength(); ++idx) {
                        HashMap itemData = new HashMap();
                        Element element = (Element) scontentNodes.item(idx);
                        Element element1 = element;
                        Element element2 = element;

                        XmlFieldMapper.putTags(element, "content_type", itemData, "content_type", element1, "content_code", "content_code", element2, "content_poster", "content_poster");
                        XmlFieldMapper.putTags(element, "content_background", itemData, "content_background", element1, "content_name_en", "content_name_en", element2, "content_sub_title", "content_sub_title");
                        XmlFieldMapper.putTags(element, "content_youtubeid", itemData, "content_youtubeid", element1, "content_director", "content_director", element2, "content_actors", "content_actors");
                        XmlFieldMapper.putTags(element, "content_year", itemData, "content_year", element1, "content_studio", "content_studio", element2, "content_runtime", "content_runtime");
                        XmlFieldMapper.putTags(element, "content_rating", itemData, "content_rating", element1, "content_imdbrating", "content_imdbrating", element2, "content_country", "content_country");
                        XmlFieldMapper.putTags(element, "content_audio", itemData, "content_audio", element1, "content_subtitles", "content_subtitles", element2, "content_description", "content_description");
                        XmlFieldMapper.putTags(element, "content_available_res", itemData, "content_available_res", element1, "content_tags", "content_tags", element2, "content_lastpos", "content_lastpos");
                        XmlFieldMapper.putTags(element, "content_lastpos_perc", itemData, "content_lastpos_perc", element1, "have_package", "have_package", element2, "content_seasons", "content_seasons");
                        itemData.put("has_mkv", XmlFetcher.getTagText(element, "has_mkv"));
                        itemData.put("tag1", XmlFetcher.getTagText(element, "tag1"));
                        // Entries whose content_type is "tv" are dropped, so live channels never
                        // appear in the recent row.
                        if (!XmlFetcher.getTagText(element, "content_type").equals("tv")) {
                            resultItems.add(itemData);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The row and its title are shown even when the list is empty, unlike the "new"
                // VOD row, which stays hidden with no items.
                HomeActivity.this.recentList.setVisibility(View.VISIBLE);
                HomeActivity.this.recentTitle.setVisibility(View.VISIBLE);
                CategoryAdapter gridAdapter = new CategoryAdapter(4, HomeActivity.this, resultItems);
                HomeActivity.this.recentList.setAdapter(gridAdapter);
                // A tap goes to ItemClickListener2 with index 0, and a long press goes to
                // HistoryRemoveListener, both over the same list the adapter displays.
                HomeActivity.this.recentList.setOnItemClickListener(new ItemClickListener2(this, resultItems, 0));
                HomeActivity.this.recentList.setOnItemLongClickListener(new HistoryRemoveListener(this, resultItems));
            }
    }

    /**
     * Series counterpart of loadVodCategory. It uses the same serial queue, so it never overlaps
     * another section task that uses seasonEntries and seasonBuilder.
     */
    public final void loadSection(final String category) {
        noContentsLayout.setVisibility(View.GONE);
        final ArrayList<HashMap<String, String>> resultItems = new ArrayList<>();
        new LoadContentTask(category, resultItems).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);
    }

    /**
     * The loadSection task: its item-click listeners (ItemClickListener, ItemClickDispatcher)
     * reach the activity through it.
     */
    public final class LoadContentTask extends AsyncTask {
        public final HomeActivity activity = HomeActivity.this;
        public final String category;
        public final ArrayList<HashMap<String, String>> resultItems;

        public LoadContentTask(final String category, final ArrayList<HashMap<String, String>> resultItems) {
            this.category = category;
            this.resultItems = resultItems;
        }

            @Override
            protected Object doInBackground(Object[] params)
            {
                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                int lastCacheTime = HomeActivity.getLastCacheTime(HomeActivity.this, "series", category);
                int timeDiff = (int)(currentTimeSeconds - lastCacheTime);
                // Objects.equals makes "new" expire after 900 seconds (15 × 60). Every other
                // category, including "latest_eps", expires after 1800 seconds.
                boolean shouldFetch = timeDiff > (Objects.equals(category, "new") ? 15 : 30) * 60;
                XmlFetcher fetcher = new XmlFetcher();
                String xmlContent = "";
                String xmlUrl;

                // "latest_eps" uses the latest-episodes endpoint, which has no language or
                // category parameter. It is still cached as seriescache_latest_eps under the same
                // timestamp scheme.
                if (category.equals("latest_eps")) {
                    xmlUrl = HomeActivity.this.apiBaseUrl + "series/get/episodes/latest/?user_loggedsession=" + HomeActivity.sessionId;
                } else {
                    xmlUrl = HomeActivity.this.apiBaseUrl + "series/get/cat/?lang=" + "th" + "&catid=" + category + "&user_loggedsession=" + HomeActivity.sessionId;
                }
                String cacheFilename = "seriescache_" + category;
                if (shouldFetch) {
                    xmlContent = fetcher.fetch(xmlUrl);
                    Log.d("XMLURL (Series " + category + ")", xmlUrl.split("user_loggedsession=")[0]);

                    try {
                        if (!xmlContent.equals("") && !xmlContent.contains("nosession")) {
                            FileOutputStream fos = HomeActivity.this.openFileOutput(cacheFilename, Context.MODE_PRIVATE);
                            fos.write(xmlContent.getBytes());
                            fos.close();

                            HomeActivity.saveCacheTime(HomeActivity.this, "series", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    StringBuffer cacheContentBuffer = new StringBuffer("");

                    try {
                        FileInputStream fis = HomeActivity.this.openFileInput(cacheFilename);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedreader = new BufferedReader(isr);
                        String line;

                        while ((line = bufferedreader.readLine()) != null) {
                            cacheContentBuffer.append(line);
                        }
                        isr.close();
                        xmlContent = cacheContentBuffer.toString();
                        Log.d("XMLCache (Series " + category + ")", xmlContent);

                    } catch (FileNotFoundException e1) {
                        xmlContent = fetcher.fetch(xmlUrl);
                        Log.d("XMLURL (Series " + category + ")", xmlUrl.split("user_loggedsession=")[0]);

                        if (!xmlContent.equals("") && !xmlContent.contains("nosession")) {
                            try {
                                FileOutputStream fos = HomeActivity.this.openFileOutput(cacheFilename, Context.MODE_PRIVATE);
                                fos.write(xmlContent.getBytes());
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            HomeActivity.saveCacheTime(HomeActivity.this, "series", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Document xmlDoc = null;
                try {
                    xmlDoc = XmlFetcher.parseXml(xmlContent);
                } catch (DOMException ignored) {
                }

                if (xmlDoc != null) {
                    // Accepts either <serie> or <series> elements. <series> is searched only when
                    // no <serie> element exists anywhere in the document.
                    NodeList serieNodes = xmlDoc.getElementsByTagName("serie");
                    if (serieNodes.getLength() == 0) {
                        serieNodes = xmlDoc.getElementsByTagName("series");
                    }

                    for (int idx = 0; idx < serieNodes.getLength(); ++idx) {
                        HashMap itemData = new HashMap();
                        Element element = (Element) serieNodes.item(idx);

                        // Fixed to "serie" so the click dispatchers can tell series maps from
                        // movie maps.
                        itemData.put("content_type", "serie");
                        itemData.put("content_code", XmlFetcher.getTagText(element, "serie_code"));
                        Element element1 = element;
                        Element element2 = element;
                        Element element3 = element;

                        XmlFieldMapper.putTags(element, "serie_name", itemData, "content_name_en", element1, "serie_lastep_title", "content_sub_title", element2, "serie_lastep", "content_lastep");
                        XmlFieldMapper.putTags(element, "serie_youtubeid", itemData, "content_youtubeid", element1, "serie_director", "content_director", element2, "serie_actors", "content_actors");
                        XmlFieldMapper.putTags(element, "serie_year", itemData, "content_year", element1, "serie_studio", "content_studio", element2, "serie_rating", "content_rating");
                        XmlFieldMapper.putTags(element, "serie_poster", itemData, "content_poster", element1, "serie_background", "content_background", element2, "serie_imdbrating", "content_imdbrating");
                        XmlFieldMapper.putTags(element, "serie_country", itemData, "content_country", element1, "serie_audio", "content_audio", element2, "serie_subtitles", "content_subtitles");
                        XmlFieldMapper.putTags(element, "serie_description", itemData, "content_description", element1, "available_res", "available_res", element3, "serie_seasons", "content_seasons");
                        XmlFieldMapper.putTags(element, "serie_tags", itemData, "content_tags", element1, "ep_number", "ep_number", element3, "has_mkv", "has_mkv");

                        itemData.put("content_lastpos", "NA");
                        // When a series has <season> children, each becomes "number;title;poster"
                        // and the entries are joined with '@'. Two seasons give "1;A;p1@2;B;p2".
                        // This string replaces whatever content_seasons putTags copied from
                        // serie_seasons; without seasons, that copied value is kept.
                        NodeList seasonNodes = element.getElementsByTagName("season");
                        if (seasonNodes.getLength() > 0) {
                            seasonEntries.clear();
                            seasonBuilder.setLength(0);

                            for (int i = 0; i < seasonNodes.getLength(); ++i) {
                                Element seasonElement = (Element) seasonNodes.item(i);
                                seasonEntries.add(XmlFetcher.getTagText(seasonElement, "number") + ";" + XmlFetcher.getTagText(seasonElement, "title") + ";" + XmlFetcher.getTagText(seasonElement, "poster"));
                            }

                            for (int i = 0; i < seasonEntries.size(); ++i) {
                                // Every entry is prefixed with '@', so substring(1) below removes
                                // only the leading separator. At least one season exists here, so
                                // the string is never empty.
                                seasonBuilder.append('@').append(seasonEntries.get(i));
                            }

                            try {
                                String seasonsStr = seasonBuilder.toString();
                                itemData.put("content_seasons", seasonsStr.substring(1));
                            } catch (Exception ex) {
                                String serieName = XmlFetcher.getTagText(element, "serie_name");
                                String sbContent = seasonBuilder.toString();
                                Log.e("Error", serieName + " " + sbContent);
                            }
                        }

                        resultItems.add(itemData);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PackagesAdapter listAdapter = new PackagesAdapter(3, HomeActivity.this, resultItems);
                CategoryAdapter gridAdapter = new CategoryAdapter(4, HomeActivity.this, resultItems);

                // The "pop" row uses the list adapter and the rerun and new rows use the grid. A
                // category with no branch here, such as "latest_eps", builds adapters but binds
                // nothing to the screen.
                if (category.equals("pop")) {
                    HomeActivity.this.popSeriesList.setVisibility(View.VISIBLE);
                    HomeActivity.this.popSeriesTitle.setVisibility(View.VISIBLE);
                    HomeActivity.this.popSeriesList.setAdapter(listAdapter);
                    HomeActivity.this.popSeriesList.setOnItemClickListener(new ItemClickDispatcher(this, resultItems, 0));
                } else if (category.equals("new")) {
                    HomeActivity.this.newSeriesList.setVisibility(View.VISIBLE);
                    HomeActivity.this.newSeriesTitle.setVisibility(View.VISIBLE);
                    HomeActivity.this.newSeriesList.setAdapter(gridAdapter);
                    HomeActivity.this.newSeriesList.setOnItemClickListener(new ItemClickListener(this, resultItems, 0));
                } else if (category.equals("cat_rerun1")) {
                    HomeActivity.this.rerunSeriesList1.setVisibility(View.VISIBLE);
                    HomeActivity.this.rerunSeriesTitle1.setVisibility(View.VISIBLE);
                    HomeActivity.this.rerunSeriesList1.setAdapter(gridAdapter);
                    HomeActivity.this.rerunSeriesList1.setOnItemClickListener(new ItemClickDispatcher(this, resultItems, 1));
                } else if (category.equals("cat_rerun2")) {
                    HomeActivity.this.rerunSeriesList2.setVisibility(View.VISIBLE);
                    HomeActivity.this.rerunSeriesTitle2.setVisibility(View.VISIBLE);
                    HomeActivity.this.rerunSeriesList2.setAdapter(gridAdapter);
                    HomeActivity.this.rerunSeriesList2.setOnItemClickListener(new ItemClickListener(this, resultItems, 1));
                } else if (category.equals("cat_rerun3")) {
                    HomeActivity.this.rerunSeriesList3.setVisibility(View.VISIBLE);
                    HomeActivity.this.rerunSeriesTitle3.setVisibility(View.VISIBLE);
                    HomeActivity.this.rerunSeriesList3.setAdapter(gridAdapter);
                    HomeActivity.this.rerunSeriesList3.setOnItemClickListener(new ItemClickDispatcher(this, resultItems, 2));
                }

            }
    }

    /**
     * Phone only: it dereferences navView. It runs once in onCreate and again from onResume when
     * pendingRefresh asks for a rebuild. The header shows user and IP and wires the reseller
     * button to HomeClickListener2 with action 0.
     */
    public final void setupNavigationView() {
        navView.setNavigationItemSelectedListener(this);
        View headerView = navView.getHeaderView(0);
        ((TextView) headerView.findViewById(R.id.accountText_phone)).setText("User: " + userName + " IP: " + userIp);
        ((Button) headerView.findViewById(R.id.button_reseller)).setOnClickListener(new HomeClickListener2(this, 0));
    }

    /**
     * Drawer items open the same screens as the tablet menu (NavClickListener,
     * NavigationClickListener); settings checks the session first, as the tablet's account icon
     * does (SessionCheckTask opens OtherSetting_Phone here, or the login screen).
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // NEW_TASK together with CLEAR_TASK clears the whole task before starting a new home
        // screen, so this instance and any screens above it are finished.
        if (id == R.id.nav_home) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_tv) {
            startActivity(new Intent(getApplicationContext(), Tv_Home.class));
        } else if (id == R.id.nav_movie) {
            startActivity(new Intent(getApplicationContext(), MovieActivity.class));
        } else if (id == R.id.nav_series) {
            startActivity(new Intent(getApplicationContext(), SeriesActivity.class));
        } else if (id == R.id.nav_rerun) {
            startActivity(new Intent(getApplicationContext(), RerunActivity.class));
        } else if (id == R.id.nav_sport) {
            startActivity(new Intent(getApplicationContext(), SportActivity.class));
        } else if (id == R.id.nav_private) {
            startActivity(new Intent(getApplicationContext(), PrivateActivity.class));
        } else if (id == R.id.nav_search) {
            startActivity(new Intent(getApplicationContext(), SearchActivity.class));
        } else if (id == R.id.nav_package) {
            startActivity(new Intent(getApplicationContext(), PackagesActivity.class));
        } else if (id == R.id.nav_setting) {
            // Settings does not open a screen directly. SessionCheckTask runs on the thread pool
            // with an empty list and decides which screen follows.
            new SessionCheckTask(this, new ArrayList<>()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        } else if (id == R.id.nav_help) {
            startActivity(new Intent(getApplicationContext(), HelpActivity.class));
        }
        // The drawer closes for every item, including unknown ids. Returning true marks the item
        // as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fills the hero banner for one item. It starts LastPositionTask for the item id, sets title
     * and description, loads the blurred background and the poster into the hidden side of their
     * switchers, and wires the play, favourite and trailer buttons.
     */
    public final void setHeroContent(String id, String title, String videoId, String backImg, String posterImg, String description) {
        try {
            new LastPositionTask(this, id, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            heroTitle.setText(title);
            heroDescription.setText(description);

            RequestBuilder<Drawable> builder;
            ImageView targetView;

            // Load into the hidden view of each switcher; the callbacks flip it when ready
            if (bgSwitcher.getDisplayedChild() == 0) {
                // BlurTransformation(50, 1) blurs with radius 50 at sampling 1, meaning no
                // downscaling before the blur. SIZE_ORIGINAL loads the image at full size, and
                // DiskCacheStrategy.ALL caches both the source and the blurred result.
                builder = Glide.with(getApplicationContext())
                                .load(backImg).placeholder(R.drawable.background)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1)))
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                builder.transition(DrawableTransitionOptions.withCrossFade());
                builder.listener(new HomeFlipperNextListener(this));
                targetView = bgImage2;
                builder.into(targetView);
            } else {
                builder = Glide.with(getApplicationContext())
                                .load(backImg).placeholder(R.drawable.background)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1)))
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                builder.listener(new HomeFlipperPrevListener(this));
                targetView = bgImage1;
                builder.into(targetView);
            }

            // The poster switcher is checked independently of the background one, so the two
            // switchers can be showing different children.
            if (posterSwitcher.getDisplayedChild() == 0) {
                builder = Glide.with(getApplicationContext())
                                .load(posterImg).placeholder(R.drawable.placeholder)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                builder.listener(new ShowNextCallback(this));
                targetView = posterImage2;
                builder.into(targetView);
            } else {
                builder = Glide.with(getApplicationContext())
                                .load(posterImg).placeholder(R.drawable.placeholder)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                builder.listener(new ShowPreviousCallback(this));
                targetView = posterImage1;
                builder.into(targetView);
            }

            // trailerId is assigned before any button listener is attached, so the listeners that
            // receive this activity see the current item's trailer id.
            this.trailerId = videoId;
            heroPlayButton.setOnClickListener(new VodClickListener(this, id, title));
            heroFavButton.setOnClickListener(new HomeClickListener(this, 1));

            // "NA" hides the trailer button. A null videoId throws here, and the catch below
            // swallows it after the play and favourite buttons have already been wired.
            if (this.trailerId.equals("NA")) {
                heroTrailerButton.setVisibility(View.GONE);
            } else {
                heroTrailerButton.setOnClickListener(new HomeClickListener2(this, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one movie's fields into MovieDetails extras. The value passed as audioId goes under
     * "movie_audio" and audioUrl under "movie_audio_id", which matches the content_audio and
     * content_audio_id map keys, so callers must pass them in that order.
     */
    public final void openMovieDetails(String movieCode, String name, String youtubeId, String poster, String background, String director, String actors, String year, String studio, String country, String runtime, String rating, String imdbRating, String availableResolutions, String description, String audioId, String audioUrl, String subtitles, String lastPos, String hasMkv) {
        Intent intent = new Intent(HomeActivity.this, MovieDetails.class);
        intent.putExtra("movie_code", movieCode);
        intent.putExtra("movie_name_en", name);
        intent.putExtra("movie_youtubeid", youtubeId);
        intent.putExtra("movie_director", director);
        intent.putExtra("movie_actors", actors);
        intent.putExtra("movie_year", year);
        intent.putExtra("movie_studio", studio);
        intent.putExtra("movie_country", country);
        intent.putExtra("movie_runtime", runtime);
        intent.putExtra("movie_poster", poster);
        intent.putExtra("movie_background", background);
        intent.putExtra("movie_rating", rating);
        intent.putExtra("movie_imdbrating", imdbRating);
        intent.putExtra("available_res", availableResolutions);
        intent.putExtra("movie_description", description);
        intent.putExtra("movie_audio", audioId);
        intent.putExtra("movie_audio_id", audioUrl);
        intent.putExtra("movie_subtitles", subtitles);
        intent.putExtra("lastpos", lastPos);
        intent.putExtra("has_mkv", hasMkv);
        startActivity(intent);
    }

    /**
     * Static counterpart for series, which needs the activity as its first argument to start
     * SerieDetails. seasons is the '@'-joined "number;title;poster" string built in
     * LoadContentTask, and genre is sent as "serie_tags".
     */
    public static void openSerieDetails(HomeActivity activity,
                                         String code, String name, String youtubeId, String poster, String background,
                                         String director, String actors, String year, String studio, String rating,
                                         String imdbRating, String country, String audio, String subs, String desc,
                                         String resolution, String seasons, String genre) {
        Intent intent = new Intent(activity, SerieDetails.class);
        intent.putExtra("serie_code", code);
        intent.putExtra("serie_name", name);
        intent.putExtra("serie_youtubeid", youtubeId);
        intent.putExtra("serie_director", director);
        intent.putExtra("serie_actors", actors);
        intent.putExtra("serie_year", year);
        intent.putExtra("serie_studio", studio);
        intent.putExtra("serie_rating", rating);
        intent.putExtra("serie_poster", poster);
        intent.putExtra("serie_background", background);
        intent.putExtra("serie_imdbrating", imdbRating);
        intent.putExtra("serie_country", country);
        intent.putExtra("serie_audio", audio);
        intent.putExtra("serie_subtitles", subs);
        intent.putExtra("serie_description", desc);
        intent.putExtra("available_res", resolution);
        intent.putExtra("serie_seasons", seasons);
        intent.putExtra("serie_tags", genre);
        activity.startActivity(intent);
    }

    /**
     * Hands ActivityActionRunnable to the UI thread, which it needs because it touches views and
     * starts the row tasks. Nothing happens after it finishes.
     */
    public final class RowLoadTask extends AsyncTask {
        /**
         * Does no background work. It only posts the runnable to the UI thread and returns at
         * once.
         */
        @Override
        public final Object doInBackground(Object[] objects) {
            runOnUiThread(new ActivityActionRunnable(2, HomeActivity.this));
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
        }
    }
}
