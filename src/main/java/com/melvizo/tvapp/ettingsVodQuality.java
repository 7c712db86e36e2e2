/*
 * Lists the VOD quality choices. onCreate reads the language, session and base domain from the
 * ihdfiveUserInfo preferences and builds the API base URL. An AsyncTask then fetches
 * settings/quality_vod.php and turns each quality element into a map with value and public_name
 * keys, which the UI thread shows through a CategoryAdapter. Taps go to ListItemClickListener with
 * mode 8 and the same list. attachBaseContext overrides locale, density and screen width from
 * saved preferences.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import common.XmlFieldMapper;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.CategoryAdapter;
import app.task.ListItemClickListener;
import app.task.XmlFetcher;

public class ettingsVodQuality  extends Activity {
    public String baseDomain = "";
    /**
     * The base domain plus "/api-m/", to which the quality request path is appended.
     */
    public String baseUrl;

    public ListView listView;

    /**
     * Static, so every instance sees the session read by the latest onCreate.
     */
    public static String session = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // getSharedPreferences works before super.onCreate because the base context was attached
        // in attachBaseContext.
        SharedPreferences defaultprefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        final String languagecode = defaultprefs.getString("languagesaved", "th");
        ettingsVodQuality.session = defaultprefs.getString("Session", "");
        this.baseDomain = defaultprefs.getString("basedomain", "media-host.example");
        this.baseUrl = XmlFieldMapper.concat(new StringBuilder(), this.baseDomain, "/api-m/");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ettings_vod_quality);
        listView = (ListView) findViewById(R.id.listView);

        // Setting List
        ArrayList<HashMap<String, String>> qualities = new ArrayList<>();
        // The list is filled on the worker thread and bound only in onPostExecute, which runs on
        // the UI thread after doInBackground returns.
        new AsyncTask() {
            @Override
            public final Object doInBackground(Object[] params) {
                XmlFetcher xmlFetcher = new XmlFetcher();
                String apiUrl = baseUrl + "settings/quality_vod.php";
                String xmlData = "";

                xmlData = xmlFetcher.fetch(apiUrl);
                Document doc = null;
                try {
                    // A DOMException leaves doc null, so the list stays empty.
                    doc = XmlFetcher.parseXml(xmlData);
                } catch (DOMException err) {}
                // A null doc leaves the list empty, so the adapter shows no rows.
                if (doc != null) {
                    NodeList nodes = doc.getElementsByTagName("quality");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        HashMap<String, String> qualityItem = new HashMap<>();
                        Element element = (Element) nodes.item(i);
                        // value holds quality_value and public_name holds quality_name for each
                        // quality element.
                        qualityItem.put("value", XmlFetcher.getTagText(element, "quality_value"));
                        qualityItem.put("public_name", XmlFetcher.getTagText(element, "quality_name"));
                        qualities.add(qualityItem);
                    }
                }
                return null;
            }

            @Override
            public final void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The adapter is built with the application context, not the activity.
                CategoryAdapter adapter = new CategoryAdapter(6, ettingsVodQuality.this.getApplicationContext(), qualities);
                ettingsVodQuality.this.listView.setAdapter(adapter);
            }
        }.execute();
        // The listener receives the same list object while it is still empty, so it sees the items
        // once the task fills it.
        listView.setOnItemClickListener(new ListItemClickListener(8, this, qualities));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // The override begins as a copy, so only density, width and locale change.
        Configuration currentConfiguration = newBase.getResources().getConfiguration();
        Configuration overrideConfiguration = new Configuration(currentConfiguration);

        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        final String languagecode = prefs.getString("languagesaved", "th");
        Locale locale = new Locale(languagecode);

        // Without saved values the defaults are 240 dpi and 1280 dp width; the language defaults
        // to "th".
        int scale_dpi = prefs.getInt("screen_scale", 240);
        int scale_dpw = prefs.getInt("screen_width", 1280);

        overrideConfiguration.densityDpi = scale_dpi;
        overrideConfiguration.screenWidthDp = scale_dpw;
        overrideConfiguration.locale = locale;

        // This must happen before resources are first accessed, which attachBaseContext ensures; a
        // later call throws IllegalStateException.
        applyOverrideConfiguration(overrideConfiguration);
    }//attachBaseContext()
}
