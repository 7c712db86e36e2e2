/*
 * Shows the series of one category in a grid, with a gallery of categories above it and a blurred
 * backdrop behind it. onCreate reads settings from the shared preferences file, sets the screen
 * mode, starts SeriesCatsTask to fill the categories, and resets the saved positions of the movie,
 * reruns and xxx screens. loadCategory runs a task on the serial executor that reads a
 * per-category XML file cache or fetches fresh XML, turns each "serie" element into a map, and
 * then fills the grid. Preferences are the shared state across calls: cache timestamps, the saved
 * category and its position, and the saved scroll position.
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
import app.task.CategoryAdapter;
import app.task.ListItemClickListener2;
import app.task.SeriesCatsTask;
import app.task.XmlFetcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SeriesActivity extends AppCompatActivity {
    /**
     * Set to true in onCreate when vodCatsLastCache is more than cacheMinutes old; nothing in this
     * class sets it back to false.
     */
    public Boolean needsRefresh = false;
    /**
     * Static, so the values written by loadPrefs are seen by every instance; the session is
     * appended to each category request URL.
     */
    public static String session = "";
    public static String language = "th";
    public Boolean privateEnabled = false;
    public String screenType = "phone";
    /**
     * Epoch seconds read from "vodcats_last_cache"; the default of 0 makes any current time stale,
     * so a first run counts as needing a refresh.
     */
    public Integer vodCatsLastCache = 0;
    /**
     * Multiplied by 60 in onCreate, so categories count as stale after 7200 seconds.
     */
    public final Integer cacheMinutes = 120;

    public int pageIndex;
    public String apiUrl;
    /**
     * lastCatPos and lastCat are reloaded in onResume; lastCat decides in onPostExecute whether
     * the saved scroll position is restored.
     */
    public Integer lastCatPos = 0;
    public Integer scrollPos = 0;
    public String lastCat = "new";

    public GridView seriesGrid;
    public Gallery categoryGallery;
    public ProgressBar loader;
    public String baseDomain = "";
    public Button menuXxxButton;
    public ImageView background;

    /**
     * Stores the current epoch seconds under "series_last_cache_" plus the category id, the same
     * key that loadCategory reads to judge freshness. It is static and takes the activity so the
     * anonymous task can call it; commit writes synchronously, which is acceptable because
     * loadCategory calls it from the background thread.
     */
    public static void saveCacheTime(SeriesActivity activity, String categoryId) {
        int now = (int) (System.currentTimeMillis() / 1000);
        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putInt("series_last_cache_" + categoryId, now);
        editor.commit();
    }

    /**
     * apiUrl is built from baseDomain here, so this must run before any request URL is made.
     * onCreate and onResume both call it, so changes saved by other screens are picked up when
     * this screen returns.
     */
    public final void loadPrefs(){
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = prefs.getString("languagesaved","th");
        session = prefs.getString("Session","");
        privateEnabled = prefs.getBoolean("private_enabled", false);
        prefs.getBoolean("classichome", false);
        prefs.getBoolean("extplayer", false);
        screenType = prefs.getString("screen", "phone");
        vodCatsLastCache = prefs.getInt("vodcats_last_cache", 0);
        baseDomain = prefs.getString("basedomain", "media-host.example");
        apiUrl = baseDomain+"/api-m/";
    }

    /**
     * Replaces the locale, density (default 240) and screen width (default 1280 dp) before any
     * resources are loaded. The preferences are read after super.attachBaseContext because
     * getSharedPreferences needs the base context to be attached.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration currentConfig = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String newLang = sp.getString("languagesaved", "th");
        Locale locale = new Locale(newLang);

        int densityDpi = sp.getInt("screen_scale", 240);
        currentConfig.densityDpi = densityDpi;
        currentConfig.screenWidthDp = sp.getInt("screen_width", 1280);
        currentConfig.locale = locale;
        applyOverrideConfiguration(currentConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs first so that screenType, apiUrl and the cache time are set before the views and
        // tasks below use them.
        loadPrefs();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series);


        // On tablets the action bar is hidden, the window goes fullscreen and landscape, and a
        // HomeMenuController over this activity gets setupViews and then loadSessionInfo; phones
        // are locked to portrait.
        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            HomeMenuController homeMenu = new HomeMenuController(this);
            homeMenu.setupViews();
            homeMenu.loadSessionInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        categoryGallery = findViewById(R.id.listCatSeries);
        seriesGrid = findViewById(R.id.SeriesList);
        loader = findViewById(R.id.loader);
        TextView noDataView = findViewById(R.id.noData);
        loader.setVisibility(View.GONE);
        menuXxxButton = findViewById(R.id.btnMenuXxx);
        Button menuSeriesButton = findViewById(R.id.btnMenuSeries);
        background = findViewById(R.id.page_background);


        // The loader was hidden just above and is shown again here; it stays visible until a task
        // hides it.
        loader.setVisibility(View.VISIBLE);
        int now = (int) (System.currentTimeMillis() / 1000);
        // Example: vodCatsLastCache 1000 and now 8300 give 7300, which is more than 7200, so
        // needsRefresh becomes true; with now at 8100 the difference is 7100 and it stays false.
        if (now - vodCatsLastCache > (cacheMinutes*60)) {
            needsRefresh = true;
        }

        // Starts empty and is handed to SeriesCatsTask to be filled.
        ArrayList catList = new ArrayList<>();


        // SERIAL_EXECUTOR runs tasks one at a time in the order they are submitted, so a series
        // load started later through loadCategory waits until this category task is done.
        new SeriesCatsTask(this, now, catList).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);



        // Resets the saved category, position and scroll of the movie, reruns and xxx screens; the
        // series keys are left alone, so this screen keeps its own saved state.
        SharedPreferences sp2 = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp2.edit();
        editor.putInt("movie_last_cat_pos", 0);
        editor.putInt("reruns_last_cat_pos", 0);
        editor.putInt("xxx_last_cat_pos", 0);
        editor.putString("movie_last_cat", "xxxxx");
        editor.putString("reruns_last_cat", "xxxxx");
        editor.putString("xxx_last_cat", "xxxxx");
        editor.putInt("movie_scroll_pos", 0);
        editor.putInt("reruns_scroll_pos", 0);
        editor.putInt("xxx_scroll_pos", 0);
        editor.commit();

    }

    /**
     * Reloads the preferences; on tablets the private menu button follows privateEnabled, and
     * while it is off a pending HomeActivity refresh is consumed by clearing the flag and
     * rebuilding the menu views.
     */
    @Override
    public final void onResume() {
        super.onResume();
        loadPrefs();
        if (screenType.equals("tablet")) {
            if (!privateEnabled) {
                menuXxxButton.setVisibility(View.GONE);
                if (HomeActivity.pendingRefresh) {
                    HomeActivity.pendingRefresh = false;
                    HomeMenuController homeMenu = new HomeMenuController(this);
                    homeMenu.setupViews();
                }

            } else {
                menuXxxButton.setVisibility(View.VISIBLE);
            }
        }

        SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        lastCatPos = sp.getInt("series_last_cat_pos", 0);

        lastCat = sp.getString("series_last_cat", "new");
        // Moves the category gallery back to the saved position; of the saved categories, only
        // "fav" is reloaded directly from here.
        categoryGallery.setSelection(lastCatPos);

        if (Objects.equals(lastCat, "fav")) {
            loadCategory("fav");
        }
    }

    /**
     * Hides the grid and the no-data text and shows the loader before starting the task. Each call
     * creates a new seriesList that only this task fills in doInBackground and reads in
     * onPostExecute. onPostExecute runs on the UI thread after doInBackground has finished, so the
     * list is not touched by both at once.
     */
    public final void loadCategory(String categoryId) {
        seriesGrid.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        findViewById(R.id.noData).setVisibility(View.GONE);
        ArrayList<HashMap<String, String>> seriesList = new ArrayList<>();

        new SeriesListTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
                // A default of 0 means no fetch has been recorded for this category, which counts
                // as stale.
                int last_cache = sp.getInt("series_last_cache_" + categoryId, 0);
                // cached XML stays fresh for 15 minutes ("new") or 30 minutes (other categories)
                int minutes;
                if (Objects.equals(categoryId, "new")) {
                    minutes = 15;
                } else {
                    minutes = 30;
                }
                boolean needs_refresh;
                int now = (int) (System.currentTimeMillis() / 1000);
                // Example for "new": last_cache 1000 and now 1901 give 901, which is more than
                // 900, so a fetch is made; at now 1899 the difference is 899, and the file cache
                // is read instead.
                if (now - last_cache > (minutes * 60)) {
                    needs_refresh = true;
                } else {
                    needs_refresh = false;
                }
                // Stays empty if the file cannot be read and no fetch replaces it.
                String xml = "";

                String url = apiUrl + "series/get/cat/?" + "lang=" + language + "&catid=" + categoryId + "&user_loggedsession=" + session;
                // the session token is left out of the logged URL
                String loggedUrl = apiUrl + "series/get/cat/?" + "lang=" + language + "&catid=" + categoryId;
                // One cache file per category in app-private storage, overwritten on each write.
                String filename = "seriescache_" + categoryId;

                XmlFetcher xmlFetcher = new XmlFetcher();
                if (needs_refresh==true) {
                    xml = xmlFetcher.fetch(url);
                    Log.d("XMLURL (Series " + categoryId + ")", loggedUrl);
                    // A failed fetch ("") or a reply containing "nosession" is neither written to the
                    // file nor timestamped. The existing cache and its time stay as they were, and the
                    // next load retries the network.
                    String check = "nosession";
                    try {
                        boolean empty = xml.equals("") || xml.contains(check);
                        if (!empty) {
                            FileOutputStream outputStream;
                            outputStream = openFileOutput(filename, MODE_PRIVATE);
                            outputStream.write(xml.getBytes());
                            outputStream.close();
                            saveCacheTime(SeriesActivity.this, categoryId);
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // readLine drops line breaks, so the cached XML is rebuilt as one line joined
                    // without them.
                    StringBuffer stringBuffer = new StringBuffer("");
                    FileInputStream inputStream;
                    try {
                        inputStream = openFileInput(filename);

                        InputStreamReader isr=new InputStreamReader(inputStream);
                        BufferedReader bufferedReader=new BufferedReader(isr);
                        String readString = bufferedReader.readLine();
                        while(readString != null) {
                            stringBuffer.append(readString);
                            readString = bufferedReader.readLine();
                        }
                        isr.close();
                        inputStream.close();

                        // xml is assigned only after the whole file is read, so an IOException
                        // partway leaves it empty.
                        xml = stringBuffer.toString();

                        Log.d("XMLCache (Series " + categoryId + ")", xml);
                    } catch(FileNotFoundException e2) {
                        xml = xmlFetcher.fetch(url);
                        Log.d("Retry XMLURL (Series " + categoryId + ")", loggedUrl);
                        String check = "nosession";
                        boolean empty = xml.equals("") || xml.contains(check);
                        if (!empty) {
                            FileOutputStream outputStream;
                            try {
                                outputStream = openFileOutput(filename, MODE_PRIVATE);
                                outputStream.write(xml.getBytes());
                                outputStream.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }

                            saveCacheTime(SeriesActivity.this, categoryId);
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }

                // A DOMException leaves document null, so no maps are built and onPostExecute
                // shows the no-data text.
                Document document = null;
                try {
                    document = xmlFetcher.parseXml(xml);
                } catch (DOMException exception2) {
                }

                if (document != null) {
                    // Each "serie" element becomes one map. Keys are stored under the names used
                    // here; a missing tag gives whatever getTagText returns.
                    NodeList nodeList = document.getElementsByTagName("serie");

                    // Items keep the XML order, so index 0 is the first serie, and its background
                    // is used for the backdrop.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        HashMap<String, String> contentMap = new HashMap();
                        Element contentElement = (Element) nodeList.item(i);
                        // Every map gets the fixed type "serie" alongside the fields copied from
                        // its tags.
                        contentMap.put("content_type", "serie");
                        contentMap.put("content_code", xmlFetcher.getTagText(contentElement, "serie_code"));
                        contentMap.put("content_name_en", xmlFetcher.getTagText(contentElement, "serie_name"));
                        contentMap.put("content_youtubeid", xmlFetcher.getTagText(contentElement, "serie_youtubeid"));
                        contentMap.put("content_director", xmlFetcher.getTagText(contentElement, "serie_director"));
                        contentMap.put("content_actors", xmlFetcher.getTagText(contentElement, "serie_actors"));
                        contentMap.put("content_year", xmlFetcher.getTagText(contentElement, "serie_year"));
                        contentMap.put("content_studio", xmlFetcher.getTagText(contentElement, "serie_studio"));
                        contentMap.put("content_rating", xmlFetcher.getTagText(contentElement, "serie_rating"));
                        contentMap.put("content_poster", xmlFetcher.getTagText(contentElement, "serie_poster"));
                        contentMap.put("content_background", xmlFetcher.getTagText(contentElement, "serie_background"));
                        contentMap.put("content_imdbrating", xmlFetcher.getTagText(contentElement, "serie_imdbrating"));
                        contentMap.put("content_country", xmlFetcher.getTagText(contentElement, "serie_country"));
                        contentMap.put("content_audio", xmlFetcher.getTagText(contentElement, "serie_audio"));
                        contentMap.put("content_subtitles", xmlFetcher.getTagText(contentElement, "serie_subtitles"));
                        contentMap.put("content_description", xmlFetcher.getTagText(contentElement, "serie_description"));
                        contentMap.put("available_res", xmlFetcher.getTagText(contentElement, "available_res"));
                        contentMap.put("content_seasons", xmlFetcher.getTagText(contentElement, "serie_seasons"));
                        contentMap.put("content_tags", xmlFetcher.getTagText(contentElement, "serie_tags"));
                        contentMap.put("ep_number", xmlFetcher.getTagText(contentElement, "ep_number"));
                        contentMap.put("has_mkv", xmlFetcher.getTagText(contentElement, "has_mkv"));

                        seriesList.add(contentMap);
                    }
                }
                // The result is passed on through seriesList, not through the return value.
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // When no series were parsed, the loader gives way to the no-data text.
                if (seriesList.size() > 0) {
                    seriesGrid.setVisibility(View.VISIBLE);
                    CategoryAdapter gAdapter = new CategoryAdapter(3, SeriesActivity.this, seriesList);
                    seriesGrid.setAdapter(gAdapter);

                    // The first series' background is loaded through the application context with
                    // a crossfade, the placeholder drawable, a blur of radius 50 at sampling 1,
                    // and disk caching of both source and result.
                    String posterUrl = seriesList.get(0).get("content_background");
                    RequestBuilder<Drawable> request = Glide.with(getApplicationContext()).load(posterUrl);
                    request = request.transition(DrawableTransitionOptions.withCrossFade());
                    request.placeholder(R.drawable.background).apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1))).diskCacheStrategy(DiskCacheStrategy.ALL).into(background);

                    seriesGrid.setOnItemClickListener(new ListItemClickListener2(this, seriesList, 6));
                    seriesGrid.setOnItemSelectedListener(new SeriesItemSelectedListener());
                    loader.setVisibility(View.GONE);

                    Log.d("currentCat", categoryId);
                    Log.d("savedCat", lastCat);
                    // The scroll position is restored only when this category is the saved one.
                    // The stored scroll is then set back to 0, so a later load of the same
                    // category starts at the top.
                    if (Objects.equals(categoryId, lastCat)) {
                        scrollPos = Integer.valueOf(getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).getInt("series_scroll_pos", 0));
                        Log.d("ScrollTo", String.valueOf(scrollPos));
                        seriesGrid.setSelection(scrollPos);
                        seriesGrid.requestFocus();
                        SharedPreferences sp2 = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp2.edit();
                        editor.putInt("series_scroll_pos", 0);
                        editor.commit();
                    }
                } else {
                    // An empty list from a failed fetch, an unreadable file or XML with no serie
                    // elements all end here.
                    loader.setVisibility(View.GONE);
                    findViewById(R.id.noData).setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);
    }

    /**
     * The category load task; ListItemClickListener2 (mode 6) gets it as owner and reads the
     * screen from it.
     */
    public abstract class SeriesListTask extends AsyncTask {
        /**
         * Gives the task's holders a direct reference to the enclosing activity.
         */
        public final SeriesActivity activity = SeriesActivity.this;
    }

}
