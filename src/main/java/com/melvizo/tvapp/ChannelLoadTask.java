/*
 * Loads the channel list for one category, either from the server or from a per-category file
 * cache. It keeps only channels whose have_package is "1" in the activity's channelList, then
 * binds that list to the channel gallery with click, long-click and selection listeners. Freshness
 * comes from a per-category timestamp in the ihdfiveUserInfo preferences: fresh data is read from
 * the file tvcache_<id>, while stale or missing data is fetched and written back. Failures run UI
 * action 5 and finish the activity when the cache was stale; when the cache file was missing they
 * hide the loader and run UI action 10.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.player.ActivityActionRunnable;
import app.player.ViewActionRunnable;
import app.task.ChannelItemClickListener;
import app.task.CategoryAdapter;
import app.task.LongClickPlayListener;
import app.task.XmlFetcher;

import common.XmlFieldMapper;

/**
 * Background task: load channel list for a given category.
 */
public final class ChannelLoadTask extends AsyncTask {
    public final TvExoPlayerActivityNative activity;
    /**
     * Selects the server query, the cache file and the timestamp key; "pop" and "fav" get special
     * expiry rules.
     */
    public final String categoryId;

    public ChannelLoadTask(TvExoPlayerActivityNative activity, String categoryId) {
        this.activity = activity;
        this.categoryId = categoryId;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String tvLanguageCode = TvExoPlayerActivityNative.languageCode;
        int cacheMinutes;
        Document doc;
        XmlFetcher xmlFetcher;
        String cacheKey;
        String apiUrl;
        String xmlResponse;
        String checkedResponse;
        TvExoPlayerActivityNative tvActivity = this.activity;
        // Fetch channels from server or local cache
        SharedPreferences cachePrefs = tvActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String categoryTag = this.categoryId;
        // Stored time in seconds, compared with nowSec below; a missing key reads 0, so the entry
        // counts as expired.
        int cacheTime = cachePrefs.getInt("tv_last_cache_" + categoryTag, 0);
        // Epoch seconds truncated to int so they can be compared with the int value read from
        // preferences.
        int nowSec = (int)(System.currentTimeMillis() / 1000L);
        // Time to live is 5 minutes for "pop" and 15 for every other category.
        cacheMinutes = Objects.equals(categoryTag, "pop") ? 5 : 15;
        // favourites are always treated as expired
        boolean isExpired = nowSec - (Objects.equals(categoryTag, "fav") ? 0 : cacheTime) > cacheMinutes * 60;
        String categoryId = this.categoryId;
        xmlFetcher = new XmlFetcher();
        cacheKey = "tvcache_" + categoryId;
        // The session token is appended last, so the log lines can drop it by splitting on its
        // parameter name.
        apiUrl = tvActivity.baseUrl + "tv/ch/get/cat/?catid=" + categoryId + "&user_loggedsession=" + TvExoPlayerActivityNative.sessionToken;
        xmlResponse = "";
        if (isExpired) {
            try {
                Log.e("API", apiUrl.split("&user_loggedsession=")[0]);
                xmlResponse = xmlFetcher.fetch(apiUrl);
                Log.e("XML", xmlResponse);
            } catch (Exception e) {
                Log.e("server error", e.toString());
            }
            try {
                NodeList nodeList = XmlFetcher.parseXml(xmlResponse).getElementsByTagName("channel");
                Log.d("nl", String.valueOf(nodeList.getLength()));
                // For "fav" a parsed reply with no channels is still accepted; any other category
                // treats it as a failure.
                if (nodeList.getLength() > 0 || categoryTag.equals("fav")) {
                    checkedResponse = xmlResponse;
                } else {
                    checkedResponse = "";
                }
            } catch (Exception e) {
                Log.e("parse error", e.toString());
                checkedResponse = "";
            }
            // After the failure action, cancel and finish, execution continues to the steps below;
            // with checkedResponse empty, nothing is written to the cache.
            if (Objects.equals(checkedResponse, "")) {
                this.activity.runOnUiThread(new ActivityActionRunnable(5, this));
                cancel(true);
                this.activity.finish();
            }
            try {
                // Responses containing "nosession", and the empty or bad ones refused above, are
                // neither cached nor timestamped, so the next run fetches again.
                if (!checkedResponse.equals("") && !xmlResponse.contains("nosession")) {
                    FileOutputStream fOut = tvActivity.openFileOutput(cacheKey, Context.MODE_PRIVATE);
                    fOut.write(xmlResponse.getBytes());
                    fOut.close();
                    // Saved only after the write and close succeed, because an IOException jumps
                    // past this call.
                    TvExoPlayerActivityNative.saveChannelCacheTime(tvActivity, categoryId);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Cached XML is read line by line and joined without separators, so line breaks in the
            // stored reply are dropped.
            StringBuffer cachedXml = new StringBuffer("");
            boolean cacheMissing = false;
            try {
                FileInputStream fileIn = tvActivity.openFileInput(cacheKey);

                InputStreamReader inputStreamReader = new InputStreamReader(fileIn);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    cachedXml.append(line);
                }

                inputStreamReader.close();
                xmlResponse = cachedXml.toString();
                // local data
                Log.d("XMLCache (TV " + this.categoryId, xmlResponse);
            } catch (FileNotFoundException fnf) {
                // A missing file triggers a fresh fetch; any other read error leaves xmlResponse
                // empty and is only printed.
                cacheMissing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (cacheMissing) {
                xmlResponse = "";
                try {
                    Log.e("API", apiUrl.split("&user_loggedsession=")[0]);
                    xmlResponse = xmlFetcher.fetch(apiUrl);
                    Log.e("XML", xmlResponse);
                    // API data
                } catch (Exception e) {
                    Log.e("server error", e.toString());
                }
                try {
                    NodeList nodeList = XmlFetcher.parseXml(xmlResponse).getElementsByTagName("channel");
                    Log.d("nl", String.valueOf(nodeList.getLength()));
                    // Unlike the expired path, "fav" gets no exception here, so zero channels
                    // counts as a failure.
                    if (nodeList.getLength() > 0) {
                        checkedResponse = xmlResponse;
                    } else {
                        checkedResponse = "";
                    }
                } catch (Exception e) {
                    Log.e("parse error", e.toString());
                    checkedResponse = "";
                }
                // This path hides the loader and runs UI action 10 but does not finish the
                // activity.
                if (Objects.equals(checkedResponse, "")) {
                    this.activity.runOnUiThread(() -> this.activity.loader.setVisibility(View.GONE));
                    this.activity.runOnUiThread(new ViewActionRunnable(10, this));
                    cancel(true);
                }
                Log.d("Retry XMLURL (TV " + this.categoryId + ")", apiUrl.split("&user_loggedsession=")[0]);
                if (!checkedResponse.equals("") && !xmlResponse.contains("nosession")) {
                    try {
                        FileOutputStream fOut = tvActivity.openFileOutput(cacheKey, Context.MODE_PRIVATE);
                        fOut.write(xmlResponse.getBytes());
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This call sits outside the write's try block, so the timestamp is saved
                    // whether or not the write succeeded.
                    TvExoPlayerActivityNative.saveChannelCacheTime(tvActivity, categoryId);
                }
            }
        }
        // Both paths end with xmlResponse holding fetched or cached text, which is parsed once
        // more here to build the list.
        doc = null;
        try {
            doc = XmlFetcher.parseXml(xmlResponse);
        } catch (DOMException de) {
        }
        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName("channel");
            for (int i = 0; i < nodeList.getLength(); i++) {
                HashMap<String, String> channelMap = new HashMap<>();
                Element node = (Element) nodeList.item(i);
                XmlFieldMapper.putTags(node, "channel_code", channelMap, "channel_code", node, "channel_name", "channel_name", node, "channel_icon", "channel_icon");
                channelMap.put("have_package", XmlFetcher.getTagText(node, "have_package"));
                // Channels whose have_package is anything other than "1" are dropped, so every map
                // that is kept has have_package "1".
                if (XmlFetcher.getTagText(node, "have_package").equals("1")) {
                    this.activity.channelList.add(channelMap);
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        boolean isFavorite = this.categoryId.equals("fav");
        CategoryAdapter adapter = new CategoryAdapter(2, this.activity.getApplicationContext(), this.activity.channelList);
        TvExoPlayerActivityNative tvActivity = this.activity;
        tvActivity.channelGallery.setAdapter(adapter);
        // Both listeners receive this task, so they can reach the activity and categoryId through
        // its public fields.
        tvActivity.channelGallery.setOnItemClickListener(new ChannelItemClickListener(this));
        tvActivity.channelGallery.setOnItemLongClickListener(new LongClickPlayListener(this));
       // Retrieve the selected channel position from intent extras
        int selectedChannelPosition = tvActivity.getIntent().getExtras().getInt("SUBCATPOSITION");
        tvActivity.channelGallery.setSelection(selectedChannelPosition);
        tvActivity.getApplicationContext();
        tvActivity.channelGallery.setOnItemSelectedListener(tvActivity.new ChannelItemSelectedListener());
        tvActivity.loader.setVisibility(View.GONE);
        // categoryBusy is cleared last, after the gallery is bound and the loader hidden.
        tvActivity.categoryBusy = false;
    }
}
