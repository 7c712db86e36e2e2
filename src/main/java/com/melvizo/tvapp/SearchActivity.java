/*
 * Runs a search screen where each edit of the text field fires the search button's click, and
 * btnSearchClick swaps the grid and the no-content panel for the loader before starting a
 * SearchTask with an empty result list. Settings come from the "ihdfiveUserInfo" preferences.
 * loadPreferences runs in onCreate before the tablet/phone branch and again in onResume.
 * attachBaseContext reads the same file to override locale, density and screen width. On tablets
 * the shared menu is built through HomeMenuController and menuButton follows the private-mode
 * flag. Phones get a portrait-locked layout.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.task.SearchActionListener;
import app.task.SearchTask;
import app.task.HomeMenuController;
import app.task.ClickHandler;

public class SearchActivity extends AppCompatActivity {

    /**
     * Static, so there is one value for the whole process. loadPreferences overwrites it from
     * "Session" each time it runs, defaulting to an empty string.
     */
    public static String sessionId = "";
    public static String language = "th";

    public EditText searchField;
    public GridView resultsGrid;
    public Button searchButton;
    public ProgressBar loader;
    public LinearLayout noContentLayout;
    public Button menuButton;


    /**
     * Read from "private_enabled". On tablets onResume hides menuButton while this is false.
     */
    public Boolean privateEnabled = false;
    public String screenType = "phone";
    public String baseDomain = "";
    /**
     * Built by loadPreferences as baseDomain followed by "/api-m/", so it stays null until the
     * first load.
     */
    public String apiBaseUrl;


    /**
     * A search starts only when the term has at least 3 characters. With fewer, the grid, loader
     * and no-content panel stay as they are. SearchTask URL-encodes the term.
     */
    public void btnSearchClick(View v){

        Log.d("Search", searchField.getText().toString());
        final String searchTerm = searchField.getText().toString();

        // Typing "abcd" clicks the button at each edit, starting one task at "abc" and another at
        // "abcd". Nothing here cancels the earlier task, so each one runs to its end.
        if(searchTerm.length() >=3) {

            noContentLayout.setVisibility(View.GONE);
            resultsGrid.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);

            final ArrayList<HashMap<String, String>> channelList = new ArrayList<HashMap<String, String>>();
            // THREAD_POOL_EXECUTOR lets successive searches run in parallel instead of queuing on
            // AsyncTask's serial executor. channelList is created empty for each search.
            new SearchTask(this, searchTerm,channelList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * A missing key falls back to its default: language "th", empty session, private off, screen
     * "phone", and a built-in base domain.
     */
    public final void loadPreferences(){

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = settings.getString("languagesaved", "th");
        sessionId = settings.getString("Session", "");
        privateEnabled = settings.getBoolean("private_enabled",false);
        Boolean classicHome = settings.getBoolean("classichome",false);
        Boolean externalPlayerEnabled = settings.getBoolean("extplayer",false);
        screenType = settings.getString("screen","phone");
        baseDomain = settings.getString("basedomain","mediaportal.example");
        apiBaseUrl = baseDomain + "/api-m/";

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {


        // Preferences are loaded first so screenType is known when the tablet or phone setup is
        // chosen below.
        loadPreferences();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // menuButton is looked up before the branch because onResume toggles its visibility on
        // tablets.
        menuButton = findViewById(R.id.btnMenuXxx);
        Button drawerOpenBt = findViewById(R.id.btnMenuSearch);

        // The tablet path needs a non-null support action bar; getSupportActionBar().hide() throws
        // NullPointerException if the theme provides none.
        if(screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            HomeMenuController hm = new HomeMenuController(this);
            hm.setupViews();
            hm.loadSessionInfo();
        }else{
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }




        loader = findViewById(R.id.loader);
        resultsGrid = findViewById(R.id.gridItems);
        searchButton = findViewById(R.id.btnSearch);
        searchField = findViewById(R.id.txtSearch);
        noContentLayout = findViewById(R.id.layoutNoContents);

        // KEYCODE_ENTER is passed as the IME action id; SearchActionListener receives the editor
        // actions from the field.
        searchField.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
        loader.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);

        searchField.setOnEditorActionListener(new SearchActionListener(this));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change, including when onBackPressed clears the field, so
                // results follow typing without a press of the button.
                searchButton.performClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Taps on the field go to ClickHandler, built with mode 2 and this activity.
        searchField.setOnClickListener(new ClickHandler(2,this));

        //Clear last positions

        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        // Resets the saved category position, category name and scroll position of four sections.
        // Positions become 0 and names become a fixed string. commit() writes synchronously before
        // onCreate returns.
        editor.putInt("movie_last_cat_pos",0);
        editor.putInt("series_last_cat_pos",0);
        editor.putInt("reruns_last_cat_pos",0);
        editor.putInt("xxx_last_cat_pos",0);
        editor.putString("movie_last_cat","xxxxx");
        editor.putString("series_last_cat","xxxxx");
        editor.putString("reruns_last_cat","xxxxx");
        editor.putString("xxx_last_cat","xxxxx");
        editor.putInt("movie_scroll_pos",0);
        editor.putInt("series_scroll_pos",0);
        editor.putInt("reruns_scroll_pos",0);
        editor.putInt("xxx_scroll_pos",0);
        editor.commit();

        // Focus goes to the field last, after all listeners are attached.
        searchField.requestFocus();

    }

    @Override
    public final void attachBaseContext(Context newBase) {

        //here we call applyOverrideConfiguration() and set our new locale
        super.attachBaseContext(newBase);
        // Copies the incoming configuration so only locale, density and width differ from it.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());

        // Preferences are read only after super.attachBaseContext, since the activity has no base
        // context to read them from before that call.
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String language = settings.getString("languagesaved","th");
        Locale locale = new Locale(language);

        // With no stored values, the defaults are 240 dpi and a width of 1280 dp.
        override.densityDpi = settings.getInt("screen_scale", 240);
        override.screenWidthDp = settings.getInt("screen_width", 1280);
        override.locale = locale;
        // apply override
        applyOverrideConfiguration(override);


    }

    @Override
    public final void onBackPressed() {

        // When the field has focus, back makes it unfocusable, clears it and hides the keyboard,
        // then still falls through to super.onBackPressed, so one press both clears and leaves.
        if (searchField.hasFocus()){
            searchField.setFocusable(false);
            searchField.setFocusableInTouchMode(false);
            searchField.setText("");

            // Finally, hide the keyboard.
            InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(),0);
        }

        super.onBackPressed();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    /**
     * On tablets the menu button shows only when private mode is enabled. pendingRefresh is
     * reset before the menu views are rebuilt, so one request rebuilds the menu once.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Reloading on resume picks up preference changes made while this screen was paused.
        loadPreferences();
        if(screenType.equals("tablet")) {
            if (!privateEnabled) {
                menuButton.setVisibility(View.GONE);
                if (HomeActivity.pendingRefresh) {
                    HomeActivity.pendingRefresh = false;
                    HomeMenuController hm = new HomeMenuController(this);
                    hm.setupViews();
                }
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
