/*
 * Shows a list of server choices downloaded from the API and hands clicks to a
 * ListItemClickListener2. onCreate loads the stored session and domain, then fetches
 * servers_v3.php on a background AsyncTask. Each isp element is reduced to a "value"/"public_name"
 * map. onPostExecute then binds the filled list through a CategoryAdapter. The click listener
 * holds the same list from the start. attachBaseContext applies the saved language, density and
 * width before the layout is inflated.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import common.XmlFieldMapper;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.XmlFetcher;
import app.task.ListItemClickListener2;
import app.task.CategoryAdapter;

public class SettingsTvServer extends Activity {

    public ListView listView;
    /**
     * Static field: every instance of this activity shares it, and each onCreate replaces it with
     * the stored "Session" value or "" when none is saved.
     */
    public static String session = "";
    public String domain= "";
    public String apiBaseUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read ahead of super.onCreate; this works because the base context was attached, with its
        // override configuration, in attachBaseContext.
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo",  MODE_PRIVATE);
        preferences.getString("languagesaved", "th");
        session =  preferences.getString("Session", "");
        domain = preferences.getString("basedomain","tvservice.example");
        // apiBaseUrl is the stored domain joined with "/api-m/" by XmlFieldMapper.concat; the task
        // appends "settings/servers_v3.php" to form the request address.
        apiBaseUrl = XmlFieldMapper.concat(new StringBuilder(), domain, "/api-m/");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tv_server);
        listView = (ListView) findViewById(R.id.listView);

        // Filled on the background thread and read by the adapter and the listener, which both
        // keep this same reference.
        final ArrayList<Map<String, String>> servers = new ArrayList<Map<String, String>>();


        new AsyncTask<Void, Integer, Void>() {
            @Override
            public final Void doInBackground(Void... arg0) {
                XmlFetcher fetcher = new XmlFetcher();
                Document doc = null;
                String xml = fetcher.fetch(apiBaseUrl+"settings/servers_v3.php");
                try {
                    // If parsing throws DOMException the exception is swallowed, doc stays null
                    // and the loop is skipped, so the list stays empty.
                    doc = XmlFetcher.parseXml(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    // One row per <isp> element: its isp_id text becomes "value" and its isp_name
                    // text becomes "public_name", so an element with ids "3" and name "Main"
                    // yields {value=3, public_name=Main}.
                    NodeList nodes = doc.getElementsByTagName("isp");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Element e = (Element) nodes.item(i);
                        map.put("value", XmlFetcher.getTagText(e, "isp_id"));
                        map.put("public_name",  XmlFetcher.getTagText(e, "isp_name"));
                        servers.add(map);
                    }
                }
                return null;
            }

            @Override
            public final void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Built only after the background work is done, on the UI thread, which keeps the
                // list from being touched by the adapter while it is still being filled.
                ListAdapter listAdapter = new CategoryAdapter(6, getApplicationContext(), servers);
                listView.setAdapter(listAdapter);
            }
        }.execute();


        // Unlike the quality screen this uses ListItemClickListener2, with the activity, the list
        // and 7 as arguments; it is attached before the data arrives and clicks only happen once
        // rows exist.
        listView.setOnItemClickListener(new ListItemClickListener2(this, servers, 7));
    }

    @Override
    public final void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);
        // Starts from a copy of the current configuration so only the three fields set below
        // differ from the device values.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());

        final SharedPreferences preferences = newBase.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Get the desired locale
        Locale locale = new Locale(preferences.getString("languagesaved", "th"));
        // Set the device density
        configuration.densityDpi = preferences.getInt("screen_scale", 240);
        // Set the device screen width
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);


        configuration.locale = locale;
        // Must come before the resources are first used; defaults when nothing is stored are
        // locale "th", densityDpi 240 and screenWidthDp 1280.
        applyOverrideConfiguration(configuration);

    }
}
