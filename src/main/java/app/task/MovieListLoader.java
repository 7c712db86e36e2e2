package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melvizo.tvapp.MainActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import playlist.SlideshowRunnable;
import app.player.ActivityActionRunnable;
import app.player.ViewActionRunnable;

/**
 * Loads the "pop" VOD category as a guest, adds one map per movie element to movies, then starts
 * the poster and background slideshow from the first 20 entries.
 */
public final class MovieListLoader extends AsyncTask {

    public final MainActivity activity;
    public static final int DEFAULT_INDEX = 0;
    public final ArrayList movies;
    public final String[] b1;
    public final String[] p1;

    /**
     * The movies list and the b1 and p1 arrays belong to the caller and are filled in place, not
     * copied.
     */
    public MovieListLoader(MainActivity activity, ArrayList movies, String[] b1, String[] p1) {
        this.activity=activity;
        this.movies = movies;
        this.b1 = b1;
        this.p1 = p1;
    }

    @Override
    public final Object doInBackground(Object[] objects) {

        String loginBody = "";
        String xml = "";
        XmlFetcher xmlParser = new XmlFetcher();
        Document xmlDoc = null;
        NodeList nodeList;

        // The session is fixed to guest; this path is appended to activity.baseUrl.
        loginBody += "vod/get/cat/?catid=pop&user_loggedsession=guest";

        final String xmlUrl = activity.baseUrl + loginBody;

        // When the cache has expired the list is always fetched; otherwise the "loginitems" file
        // is read and the server is used only if that file is missing.
        if (activity.cacheExpired) {
            try {
                // If the fetch throws, xml stays empty and fails the parse check below.
                xml = xmlParser.fetch(xmlUrl);
                Log.e("XML", xml);
            } catch (Exception e) {
                Log.e("server error", e.toString() );
            }

            String parse_ok = "";
            try {
                xmlDoc = XmlFetcher.parseXml(xml);
                nodeList = xmlDoc.getElementsByTagName("movie");
                Log.d("nl", String.valueOf(nodeList.getLength()));
                // A reply counts as usable only if it has at least one movie element; a parse
                // exception is treated the same way.
                if (nodeList.getLength() > 0) {
                    parse_ok = xml;
                } else
                    parse_ok = "";
            } catch (Exception e) {
                Log.e("parse error", e.toString() );
                parse_ok = "";
            }

            if (Objects.equals(parse_ok, "")) {
                // cancel(true) only marks the task. This method still runs to the end, and
                // onCancelled runs instead of onPostExecute, so the slideshow is not started.
                activity.runOnUiThread(new ViewActionRunnable(5, this));
                this.cancel(true);
            }
            try {
                // Only a usable reply without "nosession" is cached: it is saved to "loginitems",
                // and cacheStamp is stored as login_last_cache.
                if (!Objects.equals(parse_ok, "") && !xml.contains("nosession")) {
                    FileOutputStream fileOutputStream = activity.openFileOutput("loginitems", Context.MODE_PRIVATE);
                    fileOutputStream.write(xml.getBytes());
                    fileOutputStream.close();
                    SharedPreferences.Editor ed = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    ed.putInt("login_last_cache", activity.cacheStamp);
                    // commit() writes synchronously, which is acceptable here because this runs on
                    // the background thread.
                    ed.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Read the cached list; if there is none, load it from the server
            StringBuffer datax = new StringBuffer("");

            try {
                FileInputStream fIn = activity.openFileInput("loginitems");
                InputStreamReader isr = new InputStreamReader(fIn);
                BufferedReader bufferedReader = new BufferedReader(isr);
                // readLine strips line breaks, so the cached text is read back as its lines joined
                // without separators.
                String readString = bufferedReader.readLine();
                while (readString != null) {
                    datax.append(readString);
                    readString = bufferedReader.readLine();
                }
                isr.close();
                xml = datax.toString();
                Log.d("XMLCache (Login)" , xml);
                xmlDoc = XmlFetcher.parseXml(xml);
            } catch(FileNotFoundException missing) {
                xml = "";

                try {
                    xml = xmlParser.fetch(xmlUrl);
                    Log.e("XML", xml);
                } catch (Exception e) {
                    Log.e("server error", e.toString());
                }

                String parse_ok = "";
                try {
                    xmlDoc = XmlFetcher.parseXml(xml);
                    nodeList = xmlDoc.getElementsByTagName("movie");
                    Log.d("nl", String.valueOf(nodeList.getLength()));
                    if (nodeList.getLength() > 0) {
                        parse_ok = xml;
                    } else
                        parse_ok = "";
                } catch (Exception e) {
                    Log.e("parse error", e.toString() );
                    parse_ok = "";
                }

                if (Objects.equals(parse_ok, "")) {
                    activity.runOnUiThread(new ActivityActionRunnable(3, this));
                    this.cancel(true);
                }
                if (!Objects.equals(parse_ok, "") && !xml.contains("nosession")) {

                    try {
                        FileOutputStream fileOutputStream = activity.openFileOutput("loginitems", Context.MODE_PRIVATE);
                        fileOutputStream.write(xml.getBytes());
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences.Editor ed = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    ed.putInt("login_last_cache", activity.cacheStamp);
                    ed.commit();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        if (xmlDoc != null) {

            nodeList = xmlDoc.getElementsByTagName("movie");

            for (int i = 0; i < nodeList.getLength(); i++) {
                // Every entry gets content_type "movie" and content_* keys. available_res, has_mkv
                // and tag1 keep their tag names.
                HashMap<String, String> map1_pop = new HashMap<>();
                Element e = (Element) nodeList.item(i);
                map1_pop.put("content_type","movie");
                map1_pop.put("content_code", XmlFetcher.getTagText(e, "movie_code"));
                map1_pop.put("content_name_en", XmlFetcher.getTagText(e, "movie_name_en"));
                map1_pop.put("content_youtubeid", XmlFetcher.getTagText(e, "movie_youtubeid"));
                map1_pop.put("content_director", XmlFetcher.getTagText(e, "movie_director"));
                map1_pop.put("content_actors", XmlFetcher.getTagText(e, "movie_actors"));
                map1_pop.put("content_year", XmlFetcher.getTagText(e, "movie_year"));
                map1_pop.put("content_poster", XmlFetcher.getTagText(e, "movie_poster"));
                map1_pop.put("content_background", XmlFetcher.getTagText(e, "movie_background"));
                map1_pop.put("content_studio", XmlFetcher.getTagText(e, "movie_studio"));
                map1_pop.put("content_runtime", XmlFetcher.getTagText(e, "movie_runtime"));
                map1_pop.put("content_rating", XmlFetcher.getTagText(e, "movie_rating"));
                map1_pop.put("content_imdbrating", XmlFetcher.getTagText(e, "movie_imdbrating"));
                map1_pop.put("available_res", XmlFetcher.getTagText(e, "available_res"));
                map1_pop.put("content_description", XmlFetcher.getTagText(e, "movie_description"));
                map1_pop.put("content_audio", XmlFetcher.getTagText(e, "movie_audio"));
                map1_pop.put("content_audio_id", XmlFetcher.getTagText(e, "movie_audio_id"));
                map1_pop.put("content_subtitles", XmlFetcher.getTagText(e, "movie_subtitles"));
                map1_pop.put("content_lastpos", XmlFetcher.getTagText(e, "lastpos"));
                map1_pop.put("has_mkv", XmlFetcher.getTagText(e, "has_mkv"));
                map1_pop.put("tag1", XmlFetcher.getTagText(e, "tag1"));
                movies.add(map1_pop);
            }
        }


        return null;
    }
    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Takes up to 20 movies; b1 and p1 need at least 20 slots. With fewer movies the slots
        // left over stay null.
        for (int i = 0; i < 20 && i < movies.size(); i++) {
            Log.d("background", (String) ((HashMap) movies.get(i)).get("content_background"));
            String backUrl = (String) ((HashMap) movies.get(i)).get("content_background");
            String posterUrl = (String) ((HashMap) movies.get(i)).get("content_poster");
            b1[i] = backUrl;
            p1[i] = posterUrl;
        }

        final int[] imgCount = {0};
        Log.d("imagecount", String.valueOf(b1.length));

        // Rotate the images every 10 seconds on the UI thread
        Handler mHandler = new Handler();
        SlideshowRunnable mRunnable = new SlideshowRunnable(this, b1, imgCount, p1, 1);

        // The first tick runs after 50 ms. Fixed-rate scheduling keeps ticks tied to the start
        // time, so runs that fall behind are bunched together. The timer belongs to the activity,
        // so it keeps running after this task ends.
        activity.slideTimer.scheduleAtFixedRate(new HandlerPostTask(mHandler, mRunnable), 50, (long) 10000);
    }
}
