/*
 * Presents two fixed subtitle language options, "Thai" and "English", built in place with no
 * server call. The rows are bound through a CategoryAdapter. Clicks go to a ListItemClickListener2
 * that holds the same list. attachBaseContext applies the stored locale, density and width before
 * inflation.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import common.XmlFieldMapper;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.task.ListItemClickListener2;
import app.task.CategoryAdapter;

public class SettingsVodSubs extends Activity {

    public ListView listView;
    /**
     * Static: one value per class, refreshed from preferences on every onCreate.
     */
    public static String session = "";
    public String domain= "";
    public String apiBaseUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo",  MODE_PRIVATE);
        preferences.getString("languagesaved", "th");
        session =  preferences.getString("Session", "");
        domain = preferences.getString("basedomain","tvservice.example");
        apiBaseUrl = XmlFieldMapper.concat(new StringBuilder(), domain, "/api-m/");

        super.onCreate(savedInstanceState);
        // Inflates the same layout resource that the audio settings screen uses, and looks up its
        // listView.
        setContentView(R.layout.activity_settings_vod_audio);
        listView = (ListView) findViewById(R.id.listView);

        // Both maps use identical text for "value" and "public_name", so whatever the listener
        // stores is the label the user picked.
        final ArrayList<Map<String, String>> options = new ArrayList<Map<String, String>>();

        HashMap<String, String> map = new HashMap<>();
        map.put("value", "Thai");
        map.put("public_name", "Thai");
        options.add(map);

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("value", "English");
        map2.put("public_name", "English");
        options.add(map2);


        // Adapter receives the finished two-item list; the 6 is handed through unchanged.
        ListAdapter listAdapter = new CategoryAdapter(6, getApplicationContext(), options);
        listView.setAdapter(listAdapter);


        // ListItemClickListener2 is given the activity, the list and 8, with argument order
        // differing from ListItemClickListener.
        listView.setOnItemClickListener(new ListItemClickListener2(this, options, 8));
    }

    @Override
    public final void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);
        // Changes are made on a copy so the base context's configuration is not altered.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());

        final SharedPreferences preferences = newBase.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Get the desired locale
        Locale locale = new Locale(preferences.getString("languagesaved", "th"));
        // Set the device density
        configuration.densityDpi = preferences.getInt("screen_scale", 240);
        // Set the device screen width
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);


        configuration.locale = locale;
        // Runs before resources are first fetched; without stored values the screen uses locale
        // "th", 240 dpi and a 1280 dp width.
        applyOverrideConfiguration(configuration);

    }
}
