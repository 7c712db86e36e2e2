/*
 * Loads the popular TV channel row for HomeActivity, using a private file as a five-minute cache.
 * doInBackground compares the stored cache time with the current time to choose between the
 * network and the file. Good network replies are written back to the file along with a new
 * timestamp. Whichever text results is parsed into maps under generic content_* keys.
 * onPostExecute wraps the list in a CategoryAdapter and binds it, with click and long-click
 * listeners, to the grid that matches the category, which the constructor fixes to "pop".
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

/**
 * HomeChannelTask — fetches TV home rows with caching, parses the XML
 * and fills the home grids in onPostExecute.
 */
public final class HomeChannelTask extends AsyncTask<Void, Void, Void> {

    public final HomeActivity activity;
    public final String category;
    /**
     * Shared with the caller; filled in the background, then read by the adapter and both
     * listeners.
     */
    public final ArrayList<HashMap<String, String>> channels;

    public HomeChannelTask(HomeActivity activity, ArrayList<HashMap<String, String>> channels) {
        this.activity = activity;
        // Fixed category; it forms the cache file name (tvcache_pop), the cache-time key and the
        // catid parameter.
        this.category = "pop";
        this.channels = channels;
    }

    @Override
    public final Void doInBackground(Void... params) {
        // Seconds since the epoch, as text, parsed back just below. For example, now 10000 with a
        // last cache time of 9800 gives a difference of 200, inside the window, so the file is
        // read.
        String time_now = String.valueOf(System.currentTimeMillis() / 1000);
        int last_cache_req = HomeActivity.getLastCacheTime(this.activity, "tv", this.category);
        // A stored time of 0 makes the difference equal to the full current epoch seconds, far
        // above 300.
        int cache_diff = (int) (Long.valueOf(time_now) - last_cache_req);
        boolean needFetch = false;

        // The cache is valid for five minutes.
        if (cache_diff > 300) {
            // The test is strictly greater, so a difference of exactly 300 seconds still reads the
            // file.
            needFetch = true;
        }

        XmlFetcher xmlFetcher = new XmlFetcher();
        String filename = "tvcache_" + this.category;
        // The session token goes into the URL but not into the cache file name.
        String url = this.activity.apiBaseUrl + "tv/ch/get/cat/?catid=" + this.category + "&user_loggedsession=" + HomeActivity.sessionId;
        String result = "";

        // Fresh fetch. A failed fetch ("") or an answer containing "nosession" is never cached, so
        // it neither overwrites the file nor resets the timer.
        if (needFetch) {
            result = xmlFetcher.fetch(url);
            Log.d("XMLURL (TV " + this.category + ")", this.activity.apiBaseUrl + "tv/ch/get/cat/?catid=" + this.category);
            try {
                if (!result.equals("") && !result.contains("nosession")) {
                    FileOutputStream outputStream = this.activity.openFileOutput(filename, Context.MODE_PRIVATE);
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    outputStream.write(result.getBytes());
                    outputStream.close();
                    // The timestamp is saved only after a successful write; an IOException skips
                    // it, so the next run fetches again.
                    HomeActivity.saveCacheTime(this.activity, "tv", this.category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // readLine strips line terminators, so multi-line XML is joined into one line before
            // parsing.
            StringBuffer output = new StringBuffer("");
            try {
                FileInputStream inputStream = this.activity.openFileInput(filename);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line);
                }
                inputStream.close();
                result = output.toString();
                Log.d("XMLCache (TV " + this.category, result);
            } catch (FileNotFoundException e) {
                // No cache file inside the five-minute window falls back to the network, with the
                // same "" and "nosession" rule for caching.
                result = xmlFetcher.fetch(url);
                Log.d("Retry XMLURL (TV " + this.category + ")", this.activity.apiBaseUrl + "tv/ch/get/cat/?catid=" + this.category);
                if (!result.equals("") && !result.contains("nosession")) {
                    try {
                        FileOutputStream outputStream = this.activity.openFileOutput(filename, Context.MODE_PRIVATE);
                        outputStream.write(result.getBytes());
                        outputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    // In this fallback the time is saved even if writing the file failed, unlike
                    // the fresh-fetch branch.
                    HomeActivity.saveCacheTime(this.activity, "tv", this.category);
                }
            } catch (IOException e) {
                // Other read errors leave result as the empty string it started with.
                e.printStackTrace();
            }
        }

        Document document = null;
        try {
            document = XmlFetcher.parseXml(result);
        } catch (DOMException e) {
            // an unparsable answer leaves the list empty
        }

        if (document != null) {
            NodeList nodeList = document.getElementsByTagName("channel");

            for (int i = 0; i < nodeList.getLength(); i++) {
                HashMap<String, String> channel = new HashMap<>();
                Element element = (Element) nodeList.item(i);
                // Channel tags are renamed to content_* keys: channel_code to content_code,
                // channel_screenshot to content_background, and through putTags channel_name,
                // epg_now and channel_icon to content_name_en, content_sub_title and
                // content_poster. content_type is always "tv" and content_lastpos always "NA".
                channel.put("content_type", "tv");
                channel.put("content_code", XmlFetcher.getTagText(element, "channel_code"));
                XmlFieldMapper.putTags(element, "channel_name", channel, "content_name_en", element, "epg_now", "content_sub_title", element, "channel_icon", "content_poster");
                channel.put("have_package", XmlFetcher.getTagText(element, "have_package"));
                channel.put("content_background", XmlFetcher.getTagText(element, "channel_screenshot"));
                channel.put("content_lastpos", "NA");
                this.channels.add(channel);
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // One adapter is created and given to whichever grid branch matches.
        CategoryAdapter adapter = new CategoryAdapter(4, this.activity, this.channels);

        // Popular Grid
        if (this.category == "pop") {
            // String literals are interned, so the identity check matches the "pop" set in the
            // constructor. The listeners get 0 here and 1 for the recent grid.
            this.activity.popularGrid.setVisibility(View.VISIBLE);
            this.activity.tvTitle.setVisibility(View.VISIBLE);
            this.activity.popularGrid.setAdapter(adapter);
            this.activity.popularGrid.setOnItemClickListener(new ContentClickListener(this, channels, 0));
            this.activity.popularGrid.setOnItemLongClickListener(new ContentOpenListener(this, channels, 0));
        }

        // Recent Grid
        if (this.category == "recent") {
            this.activity.recentGrid.setVisibility(View.VISIBLE);
            this.activity.recentGrid.setAdapter(adapter);
            this.activity.recentGrid.setOnItemClickListener(new ContentClickListener(this, channels, 1));
            this.activity.recentGrid.setOnItemLongClickListener(new ContentOpenListener(this, channels, 1));
        }
    }
}
