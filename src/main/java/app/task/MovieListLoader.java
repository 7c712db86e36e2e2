/*
 * Loads the popular-movies list for the main screen and then starts a background slideshow. The
 * list comes from the server when activity.cacheExpired is set or no "loginitems" file exists, and
 * from that file otherwise. A server reply counts only if it has at least one movie element, and
 * only such a reply is cached. Each movie element becomes a HashMap with content_* keys, appended
 * to the caller's movies list. onPostExecute copies the first 20 backgrounds and posters and
 * schedules SlideshowRunnable on activity.slideTimer every 10 seconds.
 */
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

public final class MovieListLoader extends AsyncTask {

    public final MainActivity activity;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Holds HashMap<String, String> entries, one per movie element, added in document order.
     */
    public final ArrayList movies;
    public final String[] backgrounds;
    public final String[] posters;

    /**
     * The movies list and the backgrounds and posters arrays belong to the caller and are filled in
     * place, not copied.
     */
    public MovieListLoader(MainActivity activity, ArrayList movies, String[] backgrounds, String[] posters) {
        this.activity=activity;
        this.movies = movies;
        this.backgrounds = backgrounds;
        this.posters = posters;
    }

    @Override
    public final Object doInBackground(Object[] objects) {

        String path = "";
        String xml = "";
        XmlFetcher xmlFetcher = new XmlFetcher();
        Document xmlDoc = null;
        NodeList nodeList;

        // The category and session are fixed: the popular list is always requested as a guest.
        path += "vod/get/cat/?catid=pop&user_loggedsession=guest";

        final String xmlUrl = activity.baseUrl + path;

        if (activity.cacheExpired) {
            try {
                // If the fetch throws, the error is logged and xml stays "", which the check below
                // treats as unusable.
                xml = xmlFetcher.fetch(xmlUrl);
                Log.e("XML", xml);
            } catch (Exception e) {
                Log.e("server error", e.toString() );
            }

            String usableXml = "";
            try {
                // Any failure here, such as a parse error or a null document, is caught below and
                // makes the reply unusable.
                xmlDoc = XmlFetcher.parseXml(xml);
                nodeList = xmlDoc.getElementsByTagName("movie");
                Log.d("nl", String.valueOf(nodeList.getLength()));
                // Example: a reply with 12 movie elements is kept; a well-formed reply with 0 is
                // treated like a failed one.
                if (nodeList.getLength() > 0) {
                    usableXml = xml;
                } else
                    usableXml = "";
            } catch (Exception e) {
                Log.e("parse error", e.toString() );
                usableXml = "";
            }

            if (Objects.equals(usableXml, "")) {
                activity.runOnUiThread(new ViewActionRunnable(5, this));
                // cancel does not stop this method, so the code below still runs. AsyncTask then
                // calls onCancelled instead of onPostExecute, so no slideshow is scheduled for a
                // failed load.
                this.cancel(true);
            }
            try {
                // Only a usable reply without "nosession" is cached: it is saved to "loginitems",
                // and cacheStamp is stored as login_last_cache.
                if (!Objects.equals(usableXml, "") && !xml.contains("nosession")) {
                    FileOutputStream fileOutputStream = activity.openFileOutput("loginitems", Context.MODE_PRIVATE);
                    fileOutputStream.write(xml.getBytes());
                    fileOutputStream.close();
                    SharedPreferences.Editor ed = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    // The stamp is only stored after the file write succeeds; an IOException above
                    // skips it.
                    ed.putInt("login_last_cache", activity.cacheStamp);
                    ed.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Read the cached list; if there is none, load it from the server
            StringBuffer cached = new StringBuffer("");

            try {
                // A missing file throws FileNotFoundException, which sends control to the server
                // fetch in the first catch below.
                FileInputStream inputStream = activity.openFileInput("loginitems");
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                // readLine drops line breaks, so the cached lines are joined with nothing between
                // them; a description split over two lines comes back run together.
                String line = bufferedReader.readLine();
                while (line != null) {
                    cached.append(line);
                    line = bufferedReader.readLine();
                }
                reader.close();
                xml = cached.toString();
                Log.d("XMLCache (Login)" , xml);
                // Unlike a fresh reply, the cached document is not checked for movie elements.
                xmlDoc = XmlFetcher.parseXml(xml);
            } catch(FileNotFoundException missing) {
                xml = "";

                try {
                    xml = xmlFetcher.fetch(xmlUrl);
                    Log.e("XML", xml);
                } catch (Exception e) {
                    Log.e("server error", e.toString());
                }

                String usableXml = "";
                try {
                    xmlDoc = XmlFetcher.parseXml(xml);
                    nodeList = xmlDoc.getElementsByTagName("movie");
                    Log.d("nl", String.valueOf(nodeList.getLength()));
                    if (nodeList.getLength() > 0) {
                        usableXml = xml;
                    } else
                        usableXml = "";
                } catch (Exception e) {
                    Log.e("parse error", e.toString() );
                    usableXml = "";
                }

                if (Objects.equals(usableXml, "")) {
                    // Same failure handling as the expired-cache path, but with
                    // ActivityActionRunnable instead of ViewActionRunnable.
                    activity.runOnUiThread(new ActivityActionRunnable(3, this));
                    this.cancel(true);
                }
                if (!Objects.equals(usableXml, "") && !xml.contains("nosession")) {

                    try {
                        // Here a failed write is caught on its own, so login_last_cache is still
                        // stored even when the file could not be saved.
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
                // Read errors other than a missing file end here before parsing, leaving xmlDoc
                // null and the movies list unchanged.
                e.printStackTrace();
            }
        }

        // With no document, no movies are added and onPostExecute finds an empty list.
        if (xmlDoc != null) {

            nodeList = xmlDoc.getElementsByTagName("movie");

            // Each element keeps its order in the list. movie_* tags are stored under content_*
            // keys, lastpos becomes content_lastpos, and available_res, has_mkv and tag1 keep
            // their names.
            for (int i = 0; i < nodeList.getLength(); i++) {
                HashMap<String, String> movie = new HashMap<>();
                Element e = (Element) nodeList.item(i);
                movie.put("content_type","movie");
                movie.put("content_code", XmlFetcher.getTagText(e, "movie_code"));
                movie.put("content_name_en", XmlFetcher.getTagText(e, "movie_name_en"));
                movie.put("content_youtubeid", XmlFetcher.getTagText(e, "movie_youtubeid"));
                movie.put("content_director", XmlFetcher.getTagText(e, "movie_director"));
                movie.put("content_actors", XmlFetcher.getTagText(e, "movie_actors"));
                movie.put("content_year", XmlFetcher.getTagText(e, "movie_year"));
                movie.put("content_poster", XmlFetcher.getTagText(e, "movie_poster"));
                movie.put("content_background", XmlFetcher.getTagText(e, "movie_background"));
                movie.put("content_studio", XmlFetcher.getTagText(e, "movie_studio"));
                movie.put("content_runtime", XmlFetcher.getTagText(e, "movie_runtime"));
                movie.put("content_rating", XmlFetcher.getTagText(e, "movie_rating"));
                movie.put("content_imdbrating", XmlFetcher.getTagText(e, "movie_imdbrating"));
                movie.put("available_res", XmlFetcher.getTagText(e, "available_res"));
                movie.put("content_description", XmlFetcher.getTagText(e, "movie_description"));
                movie.put("content_audio", XmlFetcher.getTagText(e, "movie_audio"));
                movie.put("content_audio_id", XmlFetcher.getTagText(e, "movie_audio_id"));
                movie.put("content_subtitles", XmlFetcher.getTagText(e, "movie_subtitles"));
                movie.put("content_lastpos", XmlFetcher.getTagText(e, "lastpos"));
                movie.put("has_mkv", XmlFetcher.getTagText(e, "has_mkv"));
                movie.put("tag1", XmlFetcher.getTagText(e, "tag1"));
                // Entries are appended after whatever the caller's list already holds.
                movies.add(movie);
            }
        }


        return null;
    }
    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Takes up to 20 movies; backgrounds and posters need at least 20 slots. With fewer movies the
        // slots left over stay null.
        for (int i = 0; i < 20 && i < movies.size(); i++) {
            Log.d("background", (String) ((HashMap) movies.get(i)).get("content_background"));
            String backUrl = (String) ((HashMap) movies.get(i)).get("content_background");
            String posterUrl = (String) ((HashMap) movies.get(i)).get("content_poster");
            backgrounds[i] = backUrl;
            posters[i] = posterUrl;
        }

        // A one-element array starting at 0, so the value can be changed through the reference
        // SlideshowRunnable receives.
        final int[] imgCount = {0};
        // This logs the array's capacity, not how many slots were filled.
        Log.d("imagecount", String.valueOf(backgrounds.length));

        // Rotate the images every 10 seconds on the UI thread
        Handler handler = new Handler();
        SlideshowRunnable slideshow = new SlideshowRunnable(this, backgrounds, imgCount, posters, 1);

        // The first tick comes after 50 ms, then one every 10000 ms; at a fixed rate, delayed
        // ticks run back to back to catch up. Each completed load adds one more schedule to the
        // same timer.
        activity.slideTimer.scheduleAtFixedRate(new HandlerPostTask(handler, slideshow), 50, (long) 10000);
    }
}
