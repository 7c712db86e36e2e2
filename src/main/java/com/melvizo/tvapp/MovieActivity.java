/*
 * Shows the movie catalogue: a category gallery above a grid of movies, with a blurred backdrop
 * taken from the first movie's background image. Settings come from the "ihdfiveUserInfo"
 * preferences and are read again on each create and resume, and the static session and language go
 * into each request URL. onCreate starts a VodCategoriesTask on the serial executor, and
 * loadCategory queues its own task on the same executor, so a category load starts only after
 * earlier queued tasks finish. Each category's XML is kept in a private file with its own
 * timestamp key, and the saved scroll position is restored when the saved category loads again.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.XmlFieldMapper;

import com.uflix.app.R;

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

import app.task.HomeMenuController;
import app.task.ListItemClickListener2;
import app.task.VodCategoriesTask;
import app.task.XmlFetcher;
import app.task.CategoryAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MovieActivity extends AppCompatActivity {

    /**
     * Shared by every instance; loadSettings overwrites both from preferences, and the session is
     * appended to each category request URL.
     */
    public static String session = "";
    public static String language = "th";
    public String apiUrl;
    public int counter;
    public ProgressBar loader;
    public Gallery categoryGallery;
    public GridView movieGrid;
    /**
     * Set to this in onCreate; CategoryAdapter receives it when the grid is filled.
     */
    public MovieActivity activity = null;
    public Button privateMenuButton;
    /**
     * Read from "private_enabled"; on tablets, false hides privateMenuButton in onResume.
     */
    public Boolean privateEnabled;
    /**
     * Only the exact value "tablet" picks the fullscreen landscape layout with HomeMenuController;
     * every other value gets the portrait path.
     */
    public String screenType;
    public ImageView pageBackground;
    /**
     * Epoch seconds of the last category download, from "vodcats_last_cache"; the default 0 makes
     * cacheExpired true on the first run.
     */
    public Integer categoriesLastCache;
    /**
     * Set in onCreate when more than cacheMinutes * 60 seconds have passed since
     * categoriesLastCache; 120 minutes is 7200 seconds.
     */
    public Boolean cacheExpired;
    public final Integer cacheMinutes = 120;
    /**
     * Gallery index restored from "movie_last_cat_pos" in onResume.
     */
    public Integer lastCategoryPosition;
    /**
     * Grid index read from "movie_scroll_pos" when the saved category is loaded again.
     */
    public Integer scrollPosition;
    
    /**
     * Category id saved as "movie_last_cat"; onPostExecute compares each loaded category with it
     * to decide whether to restore the scroll position.
     */
    public String lastCategory = "new";
    public String baseDomain = "";

    /**
     * These defaults apply until loadSettings runs: phone layout, no private menu and nothing
     * cached.
     */
    public MovieActivity() {

        privateEnabled = false;
        screenType = "phone";
        categoriesLastCache = 0;
        cacheExpired = false;
        lastCategoryPosition = 0;
        scrollPosition = 0;
    }

    /**
     * Stores the current epoch second under "vod_last_cache_" + category, the key loadCategory
     * reads to choose between the file cache and the server. commit writes synchronously, which is
     * acceptable because loadCategory calls this from its background thread.
     */
    public static void saveCacheTime(MovieActivity activity, String category) {
        long now = System.currentTimeMillis() / 1000L;
        int nowInt = (int) now;
        // Throws when the second count no longer fits in an int, because the value is stored with
        // putInt.
        if (now != nowInt) throw new ArithmeticException();

        SharedPreferences.Editor settings = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        settings.putInt("vod_last_cache_" + category, nowInt);
        settings.commit();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Configuration configuration = new Configuration(base.getResources().getConfiguration());

        // Preferences are read through the base context attached just above, so this must come
        // after super.attachBaseContext.
        SharedPreferences appSettings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String languageSaved = appSettings.getString("languagesaved", "th");
        Locale locale = new Locale(languageSaved);

        int screen_scale = appSettings.getInt("screen_scale",240);

        int screen_width = appSettings.getInt("screen_width",1280);
        // Replaces the device density and width with the stored values (default 240 dpi and 1280
        // dp), so layouts scale from the settings and not from the hardware. The saved language,
        // "th" by default, sets the locale.
        configuration.densityDpi = screen_scale;
        configuration.screenWidthDp =screen_width;
        configuration.locale = locale;

        this.applyOverrideConfiguration(configuration);
    }



    /**
     * Refreshes the static language and session and the instance settings, then rebuilds apiUrl.
     * With the default domain, apiUrl becomes "media.example/api-m/".
     */
    public final void loadSettings() {
        SharedPreferences appSettings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        language = appSettings.getString("languagesaved", "th");
        session = appSettings.getString("Session", "");
        this.privateEnabled = appSettings.getBoolean("private_enabled", false);
        appSettings.getBoolean("classichome", false);

        appSettings.getBoolean("extplayer", false);

        this.screenType = appSettings.getString("screen", "phone");
        this.categoriesLastCache = appSettings.getInt("vodcats_last_cache", 0);
        String baseDomain = appSettings.getString("basedomain", "media.example");
        this.baseDomain=baseDomain;
        apiUrl = this.baseDomain + "/api-m/";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so that screenType and apiUrl are set before any view setup
        // or task uses them.
        loadSettings();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie);

        // Instance Tablet Views
        if (this.screenType.equals("tablet")) {

            // Tablet: no action bar, fullscreen, landscape that follows the sensor, and
            // HomeMenuController sets up its views and loads the session info.
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            HomeMenuController hmc = new HomeMenuController(MovieActivity.this);

            hmc.setupViews();
            hmc.loadSessionInfo();

        } else {

            // Every other screen type is locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }


        loader = (ProgressBar) findViewById(R.id.loader);
        TextView txtNoData = (TextView) findViewById(R.id.noData);
        loader.setVisibility(View.GONE);

        categoryGallery = (Gallery) findViewById(R.id.listCatMov);
        movieGrid = (GridView) findViewById(R.id.movieList);
        privateMenuButton = (Button) findViewById(R.id.btnMenuXxx);
        Button btnMovies = (Button) findViewById(R.id.btnMenuVod);
        pageBackground = (ImageView) findViewById(R.id.page_background);

        activity = this;

        // Current epoch second as an int; as in saveCacheTime, this throws if the value overflows
        // an int.
        long cTime = System.currentTimeMillis() / 1000L;
        int cTimeInt = (int) cTime;
        if (cTime != cTimeInt) throw new ArithmeticException();

        // Example: with categoriesLastCache 1000 and now 8201, the gap is 7201 > 7200, so the
        // cache counts as expired. A gap of exactly 7200 seconds does not.
        if ((cTimeInt - this.categoriesLastCache) > (this.cacheMinutes * 60)) {
            this.cacheExpired = true;
        }

        loader.setVisibility(View.VISIBLE);

        // Handed to VodCategoriesTask together with the current time; the task also gets this
        // activity as its execute parameter.
        final ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();

        VodCategoriesTask categoriesTask = new VodCategoriesTask(MovieActivity.this,cTimeInt,categories);
        // SERIAL_EXECUTOR runs queued tasks one at a time in order, so any loadCategory task
        // queued later waits for this one to finish.
        categoriesTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);


        // Each create resets the saved category position, category and scroll position of the
        // series, reruns and xxx sections. The movie keys that onResume reads are left untouched.
        SharedPreferences.Editor settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        settings.putInt("series_last_cat_pos", 0);
        settings.putInt("reruns_last_cat_pos", 0);
        settings.putInt("xxx_last_cat_pos", 0);
        settings.putString("series_last_cat", "xxxxx");
        settings.putString("reruns_last_cat", "xxxxx");
        settings.putString("xxx_last_cat", "xxxxx");
        settings.putInt("series_scroll_pos", 0);
        settings.putInt("reruns_scroll_pos", 0);
        settings.putInt("xxx_scroll_pos", 0);
        settings.commit();


    }

    @Override


    public final void onResume() {

        super.onResume();

        // Re-reads preferences so that the private menu handling below uses the current stored
        // values.
        loadSettings();

        // Instance Views
        if (this.screenType.equals("tablet")) {
            // On tablets the private menu button follows privateEnabled; phone layouts leave it
            // untouched here.
            if (!this.privateEnabled) {

                privateMenuButton.setVisibility(View.GONE);

                // The HomeActivity flag is cleared before the menu views are rebuilt, so each
                // refresh is handled only once. It is checked only while the private menu is off.
                if (HomeActivity.pendingRefresh == true) {
                    HomeActivity.pendingRefresh = false;

                    HomeMenuController hmc = new HomeMenuController(MovieActivity.this);
                    hmc.setupViews();


                }

            } else {

                privateMenuButton.setVisibility(View.VISIBLE);
            }
        }

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        this.lastCategoryPosition = settings.getInt("movie_last_cat_pos", 0);
        this.lastCategory = settings.getString("movie_last_cat", "new");

        // Moves the gallery to the stored movie category position, which defaults to 0.
        categoryGallery.setSelection(this.lastCategoryPosition);

        
        // Of the saved categories, only "fav" is loaded directly from here.
        if (Objects.equals(this.lastCategory, "fav")) loadCategory("fav");

    }

    /**
     * Shows the loader, then fetches or reads from cache the XML for one category on a background
     * thread and fills the grid on the UI thread. With no movies parsed, the grid stays hidden
     * and the no-data text shows.
     */
    public final void loadCategory(String category) {

        // The grid and the no-data text are both hidden during the load, so neither shows stale
        // content.
        this.movieGrid.setVisibility(View.GONE);
        this.loader.setVisibility(View.VISIBLE);
        findViewById(R.id.noData).setVisibility(View.GONE);

        // Filled on the background thread and read in onPostExecute. AsyncTask calls onPostExecute
        // only after doInBackground returns, so the list is complete by then.
        final ArrayList<HashMap<String, String>> movies = new ArrayList<HashMap<String, String>>();

        AsyncTask<Object, Object, Object> loadTask = new MovieListTask() {

            @Override
            protected Object doInBackground(Object... params) {

                SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
                // Epoch second of the last stored download for this category. The default 0 forces
                // a server fetch.
                int last_cache_get = settings.getInt("vod_last_cache_" + category, 0);

                long now0 = System.currentTimeMillis() / 1000L;
                int now = (int) now0;
                if (now0 != (int) now0) throw new ArithmeticException();


                // the "new" category is refreshed from the server more often than the others
                int freshMinutes = (Objects.equals(category, "new")) ? 15 : 30;

                // Example: for "new", a cache saved at 1000 with now at 1901 gives 901 > 900, so
                // the server is asked. Any other category waits more than 1800 seconds.
                boolean force_get = ((now - last_cache_get) > (freshMinutes * 60)) ? true : false;

                XmlFetcher xmlFetcher = new XmlFetcher();
                String xmlString = "";
                // Each category has its own private file, e.g. "vodcache_new".
                String localCacheFile = "vodcache_" + category;

                // With the default domain and category "new", this reads
                // media.example/api-m/vod/get/cat/?lang=th&catid=new&user_loggedsession= followed
                // by the session.
                String requestUrl = apiUrl + "vod/get/cat/?lang=" + language + "&catid=" + category + "&user_loggedsession=" + MovieActivity.session;
                // same request without the session, for logging
                String logLink = apiUrl + "vod/get/cat/?lang=" + language + "&catid=" + category;

                if (force_get) {

                    xmlString = xmlFetcher.fetch(requestUrl);
                    Log.d("XMLURL (VOD " + category + ")", logLink);


                    try {

                        // A failed fetch ("") or a reply containing "nosession" is neither cached nor
                        // timestamped, so the next load asks the server again.
                        if (!xmlString.equals("") && !xmlString.contains("nosession")) {

                            // MODE_PRIVATE replaces the file, so it holds only the newest reply.
                            // The timestamp is saved after the write, so a write that throws skips
                            // it.
                            FileOutputStream fOut = openFileOutput(localCacheFile, MODE_PRIVATE);
                            fOut.write(xmlString.getBytes());
                            fOut.close();
                            MovieActivity.saveCacheTime(MovieActivity.this, category);
                        }
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                } else {


                    StringBuffer xmlBuffer = new StringBuffer("");
                    try {

                        FileInputStream fIn = openFileInput(localCacheFile);
                        InputStreamReader isr = new InputStreamReader(fIn);
                        BufferedReader buffreader = new BufferedReader(isr);

                        // readLine strips line breaks, so the lines are concatenated without them.
                        String readString = buffreader.readLine();
                        while (readString != null) {
                            xmlBuffer.append(readString);
                            readString = buffreader.readLine();
                        }

                        isr.close();
                        fIn.close();
                        xmlString = xmlBuffer.toString();
                        Log.d("XMLCache (VOD " + category + ")", xmlString);

                    } catch (FileNotFoundException e) {

                        // A recent timestamp with no cache file lands here. The server is asked,
                        // and a usable reply is cached in the same way as on the forced path.
                        xmlString = xmlFetcher.fetch(requestUrl);
                        Log.d("Retry XMLURL (VOD " + category + ")", logLink);

                        if (!xmlString.equals("") && !xmlString.contains("nosession")) {

                            try {

                                FileOutputStream fOut = openFileOutput(localCacheFile, MODE_PRIVATE);
                                fOut.write(xmlString.getBytes());
                                fOut.close();


                            } catch (IOException e0) {

                                e0.printStackTrace();
                            }

                            // On this path the timestamp is saved even when the file write threw,
                            // because the call sits outside the inner try.
                            MovieActivity.saveCacheTime(MovieActivity.this, category);
                        }

                    } catch (IOException e1) {

                        e1.printStackTrace();
                    }
                }

                Document xmlDoc = null;

                try {

                    // A DOMException leaves xmlDoc null. A null document, or one with no movie
                    // elements, leaves the list empty, which shows the no-data text.
                    xmlDoc = XmlFetcher.parseXml(xmlString);
                } catch (DOMException dom) {
                    // unparsable XML leaves the list empty
                }

                if (xmlDoc != null) {

                    // Each movie element becomes one map keyed with content_* names; the same list
                    // goes to CategoryAdapter and ListItemClickListener2.
                    NodeList movieList = xmlDoc.getElementsByTagName("movie");
                    for (int j = 0; j < movieList.getLength(); j++) {

                        HashMap<String, String> map = new HashMap<String, String>();
                        Element movieElement = (Element) movieList.item(j);

                        // content_type is fixed to "movie" for every entry in this list.
                        map.put("content_type", "movie");
                        map.put("content_code", XmlFetcher.getTagText(movieElement, "movie_code"));


                        // Each call passes three groups of element, tag name and map key, such as
                        // movie_poster with content_poster; available_res and has_mkv keep their
                        // names as keys.
                        XmlFieldMapper.putTags(movieElement, "movie_name_en", map, "content_name_en", movieElement, "movie_youtubeid", "content_youtubeid", movieElement, "movie_poster", "content_poster");
                        XmlFieldMapper.putTags(movieElement, "movie_background", map, "content_background", movieElement, "movie_director", "content_director", movieElement, "movie_actors", "content_actors");
                        XmlFieldMapper.putTags(movieElement, "movie_year", map, "content_year", movieElement, "movie_studio", "content_studio", movieElement, "movie_country", "content_country");
                        XmlFieldMapper.putTags(movieElement, "movie_runtime", map, "content_runtime", movieElement, "movie_rating", "content_rating", movieElement, "movie_imdbrating", "content_imdbrating");
                        XmlFieldMapper.putTags(movieElement, "available_res", map, "available_res", movieElement, "movie_description", "content_description", movieElement, "movie_audio", "content_audio");
                        XmlFieldMapper.putTags(movieElement, "movie_subtitles", map, "content_subtitles", movieElement, "lastpos", "content_lastpos", movieElement, "has_mkv", "has_mkv");
                        map.put("tag1", XmlFetcher.getTagText(movieElement, "tag1"));

                        movies.add(map);
                    }
                }

                // The return value is unused; the result travels through the captured movies list.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {

                super.onPostExecute(result);

                if (movies.size() > 0) {

                    // The first movie's background becomes the page backdrop, cross-faded in and
                    // blurred by BlurTransformation(50, 1) at radius 50 with no downsampling.
                    // R.drawable.background shows until the image loads.
                    String imgBg = movies.get(0).get("content_background");

                    RequestBuilder<Drawable> request = Glide.with(getApplicationContext()).load(imgBg);
                    request = request.transition(DrawableTransitionOptions.withCrossFade());
                    request.placeholder(R.drawable.background).apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1))).diskCacheStrategy(DiskCacheStrategy.ALL).into(pageBackground);

                    movieGrid.setVisibility(View.VISIBLE);

                    CategoryAdapter adp = new CategoryAdapter(3,activity, movies);

                    movieGrid.setAdapter(adp);

                    movieGrid.setOnItemClickListener(new ListItemClickListener2(this, movies, 1));

                    movieGrid.setOnItemSelectedListener(new MovieItemSelectedListener());
                    loader.setVisibility(View.GONE);

                    Log.d("currentCat", category);
                    Log.d("savedCat", lastCategory);

                    // The scroll position is restored only for the category that was saved. The
                    // stored position is then reset to 0, so it is applied once.
                    if (Objects.equals(category, lastCategory)) {

                        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
                        scrollPosition = settings.getInt("movie_scroll_pos", 0);
                        Log.d("ScrollTo", String.valueOf(scrollPosition));
                        movieGrid.setSelection(scrollPosition);
                        // Focus moves to the grid at the restored item.
                        movieGrid.requestFocus();
                        SharedPreferences.Editor settings1 = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
                        settings1.putInt("movie_scroll_pos", 0);
                        settings1.commit();

                    }
                } else {
                    loader.setVisibility(View.GONE);
                    findViewById(R.id.noData).setVisibility(View.VISIBLE);
                }
            }
        };
        // Because the executor is serial, quick category switches load one after another and never
        // in parallel.
        loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);
    }

    /**
     * The category load task; ListItemClickListener2 (mode 1) gets it as owner and reads the
     * screen from it.
     */
    public abstract class MovieListTask extends AsyncTask<Object, Object, Object> {
        public final MovieActivity activity = MovieActivity.this;
    }
}
