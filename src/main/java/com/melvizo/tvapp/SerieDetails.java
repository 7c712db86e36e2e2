/*
 * Shows one series. onCreate reads preferences and the launching intent's extras, loads the poster
 * and a blurred background with Glide, and fills the text views. It then builds the season list
 * for the season grid and starts FavoriteStatusLoader and SeriesResumeTask, handing each this
 * activity. The static current field points at the newest instance. Favourite toggles go through
 * updateFavourite, which calls the API on a worker thread and then sets isFavourite and the button
 * label on the UI thread. onResume sends the user to ErrorActivity when the stored session is
 * shorter than 3 characters.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uflix.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.task.SeasonListAdapter;
import app.task.XmlFetcher;
import app.task.FocusHandler;
import app.task.SerieFocusListener;
import app.task.ListItemClickListener;
import app.task.ViewClickListener;
import app.task.ScrollOnSelectListener;
import app.task.SeriesResumeTask;
import app.task.FavoriteStatusLoader;
import app.task.ClickHandler;

public class SerieDetails extends AppCompatActivity {

    public String serieCode;
    public String posterUrl;
    public String backgroundUrl;
    public String audio;
    public String subtitles;
    public String seasons;
    public String youtubeId;

    public String serieName;

    public static String sessionId = "";
    public String apiBaseUrl;
    public Button favButton;
    public Button playButton;
    public Button trailerButton;

    /**
     * Top offset of seasonsHeader within its parent. It is filled by the posted Runnable after the
     * first layout and reads 0 until then.
     */
    public Integer headerTop = 0;

    public ImageView closeView;
    public ImageView posterView;
    public ImageView backgroundView;
    public TextView titleView;
    public TextView directorView;
    public TextView castView;
    public TextView yearView;
    public TextView countryView;
    public TextView descriptionView;
    public TextView audioView;
    public TextView subtitlesView;

    public String unusedText1;
    public String unusedText2;
    public String unusedText3;
    public String unusedText4;
    public String unusedText5;


    public NestedScrollView bodyScroll;

    public ExpandableHeightGridView seasonGrid;
    public ExpandableHeightGridView episodeGrid;

    public Boolean extPlayerEnabled = false;
    public String screenType = "phone";
    public String baseDomain = "";

    public Boolean isFavourite;

    /**
     * Assigned in onCreate and not cleared here, so it keeps pointing at the most recently created
     * SerieDetails even after that activity finishes.
     */
    public static SerieDetails current = null;

    /**
     * Backed by the native library "keys", which the static block loads when the class
     * initialises. A call before loading would fail with UnsatisfiedLinkError.
     */
    public static native String getNativeKey();

    static {
        System.loadLibrary("keys");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Preferences are read before super.onCreate so screenType is ready for the tablet/phone
        // choice.
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved","th");
        sessionId = settings.getString("Session", "");
        extPlayerEnabled = settings.getBoolean("extplayer",false);
        screenType = settings.getString("screen","phone");
        baseDomain = settings.getString("basedomain","mediaportal.example");
        // The domain and "/api-m/" are joined as they are, so baseDomain must already include
        // scheme and host.
        apiBaseUrl = baseDomain + "/api-m/";

        super.onCreate(savedInstanceState);
        if(screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            ActionBar supportActionBar = getSupportActionBar();
            // On phones an action bar is required. Without one this throws a NullPointerException
            // here rather than at setDisplayHomeAsUpEnabled.
            Objects.requireNonNull(supportActionBar);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_serie_details);

        current = this;

        LinearLayout gridLayout = findViewById(R.id.gridLayout);
        LinearLayout epLayout = findViewById(R.id.EpLayout);

        closeView = findViewById(R.id.close);
        playButton = findViewById(R.id.btnPlay);
        posterView = findViewById(R.id.imgThumb);
        backgroundView = findViewById(R.id.imgBg);
        titleView = findViewById(R.id.txtMovieTitle);
        directorView = findViewById(R.id.txtDirector);
        castView = findViewById(R.id.txtCast);
        yearView = findViewById(R.id.txtYear);
        countryView = findViewById(R.id.txtCountry);
        descriptionView = findViewById(R.id.txtDesc);
        audioView = findViewById(R.id.txtAudio);
        subtitlesView = findViewById(R.id.txtSubs);
        TextView txtSeason = findViewById(R.id.textView7);
        favButton = findViewById(R.id.btnFav);
        trailerButton = findViewById(R.id.btnTrailer);


        bodyScroll = findViewById(R.id.bodyScroll);
        ConstraintLayout seasonsHeader = findViewById(R.id.seasonsHeader);
        // Read once the first layout pass has placed the header; before it, getTop() returns 0.
        seasonsHeader.post(new Runnable() { public void run() { headerTop = seasonsHeader.getTop(); } });

        seasonGrid = findViewById(R.id.gridView);
        episodeGrid = findViewById(R.id.EpView);

        seasonGrid.setOnFocusChangeListener(new SerieFocusListener(this,0));
        episodeGrid.setOnFocusChangeListener(new FocusHandler(4,this));
        closeView.setOnFocusChangeListener(new SerieFocusListener(this,1));

        favButton.setOnClickListener(new ViewClickListener(this,0));

        playButton.requestFocus();

        // getExtras() must be non-null, since opening this screen without extras throws
        // NullPointerException here. Each missing key falls back to "na".
        serieCode = getIntent().getExtras().getString("serie_code","na");
        serieName = getIntent().getExtras().getString("serie_name","na");
        youtubeId = getIntent().getExtras().getString("serie_youtubeid","na");
        String serieDirector = getIntent().getExtras().getString("serie_director","na");
        String serieActors = getIntent().getExtras().getString("serie_actors","na");
        String serieYear = getIntent().getExtras().getString("serie_year","na");
        String serieStudio = getIntent().getExtras().getString("serie_studio","na");
        String serieRating = getIntent().getExtras().getString("serie_rating","na");
        posterUrl = getIntent().getExtras().getString("serie_poster","na");
        backgroundUrl = getIntent().getExtras().getString("serie_background","na");
        String serieImdbRating = getIntent().getExtras().getString("serie_imdbrating","na");
        String serieCountry = getIntent().getExtras().getString("serie_country","na");
        audio = getIntent().getExtras().getString("serie_audio","na");
        subtitles = getIntent().getExtras().getString("serie_subtitles","na");
        String serieDescription = getIntent().getExtras().getString("serie_description","na");
        String availableResolutions = getIntent().getExtras().getString("available_res","na");
        seasons = getIntent().getExtras().getString("serie_seasons","na");
        String serieTags = getIntent().getExtras().getString("serie_tags","na");

        Glide.with(getApplicationContext())
                .load(posterUrl)
                .placeholder(R.drawable.placeholder)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(posterView);
        Log.e("background",backgroundUrl);

        // The background load is skipped for "na" in any letter case or an empty string, leaving
        // the layout's own image.
        if(!backgroundUrl.equalsIgnoreCase("na") && !backgroundUrl.equals("")) {

            Glide.with(getApplicationContext())
                    .load(backgroundUrl)
                    .placeholder(R.drawable.background)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(backgroundView);
        }

        titleView.setText(serieName);
        directorView.setText(serieDirector);
        castView.setText(serieActors);
        descriptionView.setText(serieDescription);
        yearView.setText(serieYear);
        countryView.setText(serieCountry);

        audioView.setText(audio);
        subtitlesView.setText(subtitles);

        final String favHolder[] = new String[1];

        // The task runs on the thread pool and receives the activity both in its constructor and
        // as its execute argument.
        new FavoriteStatusLoader(this,favHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);


        // Only the exact string "NA" hides the button. Any other value keeps it visible with
        // ClickHandler mode 3, including the lowercase "na" default.
        if(youtubeId.equals("NA")){
            trailerButton.setVisibility(View.GONE);
        }else{
            trailerButton.setOnClickListener(new ClickHandler(3,this));
        }

        final ArrayList<HashMap<String, String>> seasonList = new ArrayList<HashMap<String, String>>();

        int seasonCount;
        // Seasons are either "number;title;poster" entries joined by "@", or a plain season count
        if(seasons.contains(";")){
            String seasonInfoLong = seasons;
            Log.e("season_full", seasonInfoLong);
            // Example: "1;Pilot;a.jpg@2;Finale;b.jpg" gives 2 seasons. Each "@" entry needs at
            // least three ";" parts, or indexing below throws ArrayIndexOutOfBoundsException.
            String[] seasonInfoFull = seasonInfoLong.split("@");
            seasonCount = seasonInfoFull.length;
            for (int i = 0; i < seasonCount; i++)  {

                Log.e("season_info", String.valueOf(seasonInfoFull[i]));
                String seasonInfoSep[] = String.valueOf(seasonInfoFull[i]).split(";");

                HashMap<String, String> map = new HashMap<String, String>();
                // Both branches fill the same four keys per entry, so the adapter and click
                // listener see one shape whichever format arrived.
                map.put("serie_code", serieCode);
                map.put("season_number",seasonInfoSep[0] );
                map.put("season_title",seasonInfoSep[1] );
                map.put("season_poster",seasonInfoSep[2] );

                seasonList.add(map);

            }
        }else {
            // Otherwise seasons must parse as an integer. "3" gives entries "Season 1" to "Season
            // 3", each with the series poster. "0" gives an empty grid, and "na" or "" throws
            // NumberFormatException.
            seasonCount = Integer.parseInt(seasons);

            for (int i = 1; i <= seasonCount; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("serie_code", serieCode);
                map.put("season_poster", posterUrl);
                map.put("season_number", String.valueOf(i));
                map.put("season_title", "Season " + i);
                seasonList.add(map);

            }
        }
        Log.e("season_count",String.valueOf(seasonCount));

        SeasonListAdapter adapter = new SeasonListAdapter(getApplicationContext(), seasonList);
        seasonGrid.setAdapter(adapter);
        // The click listener gets the same list the adapter displays, so a grid position maps
        // straight to its season map.
        seasonGrid.setOnItemClickListener(new ListItemClickListener(3,this,seasonList));
        seasonGrid.setOnItemSelectedListener(new ScrollOnSelectListener(this));
        seasonGrid.setExpanded(true);

        final ArrayList<HashMap<String, String>> episodeList = new ArrayList<HashMap<String, String>>();

        // Unlike the thread-pool tasks above, this runs on AsyncTask's default serial executor,
        // starting with an empty episode list.
        new SeriesResumeTask(this,episodeList).execute();

    }

    @Override
    public final void attachBaseContext(Context newBase) {

        //here we call applyOverrideConfiguration() and set our new locale
        super.attachBaseContext(newBase);
        // Same override as the other screens: stored locale, with density and width defaulting to
        // 240 dpi and 1280 dp.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved","th");
        Locale locale = new Locale(language);

        override.densityDpi = settings.getInt("screen_scale", 240);
        override.screenWidthDp = settings.getInt("screen_width", 1280);
        override.locale = locale;
        // apply override
        applyOverrideConfiguration(override);


    }

    public void btnFavClick(View v){

        String action = "add";
        // isFavourite is unboxed here, so it must be non-null by the time of a click; after any
        // update, onPostExecute leaves it set.
        if(isFavourite){
            action = "rem";
        }
        updateFavourite(action);
    }

    public void btnTrailerClick(View v){

        Intent i = new Intent(SerieDetails.this, TrailerActivity.class);
        i.putExtra("movie_youtubeid", youtubeId);
        startActivity(i);
    }

    /**
     * The server reply is not read. onPostExecute sets isFavourite and the button label from the
     * action sent, and zeroes "series_last_cache_fav" in preferences.
     */
    public final void updateFavourite(final String savedaction){

        // doInBackground runs on a worker thread and only fires the request. onPostExecute runs on
        // the UI thread, which is why the button text is changed there.
        class UpdateTask extends AsyncTask {

            @Override
            protected Object doInBackground(Object[] objects) {

                XmlFetcher xmlc = new XmlFetcher();
                // Example: with serie code 12 and action "add", the request is apiBaseUrl +
                // "user/fav/set/serie/?serie_code=12&mode=add&user_loggedsession=" followed by the
                // session id.
                xmlc.fetch(apiBaseUrl + "user/fav/set/serie/?serie_code=" + serieCode + "&mode=" + savedaction + "&user_loggedsession="+sessionId);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                if(savedaction.equals("rem")){
                    isFavourite = false;
                    favButton.setText(getResources().getString(R.string.addfav));
                }else{
                    isFavourite = true;
                    favButton.setText(getResources().getString(R.string.remfav));
                }

                SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
                editor.putInt("series_last_cache_fav",0);
                editor.commit();

            }

        }UpdateTask ut = new UpdateTask();
        // The activity is passed as the single execute argument, which doInBackground does not
        // use.
        ut.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    // Handle Toolbar item clicks
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar up arrow is enabled only on phones; it closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The check runs on every resume, so a session cleared elsewhere sends the user to
        // ErrorActivity when they return. An empty session length of 0 also triggers it.
        if(sessionId.length()<3){
            Intent i = new Intent(SerieDetails.this, ErrorActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }
}
