/*
 * Loads the VOD category list for the current language, from the network or a per-language cache
 * file, and shows it in the activity's category gallery. When the activity marks the cache as
 * expired, it fetches and rewrites the cache. Otherwise it reads the cache file and only fetches
 * when the file is missing. A kept fetch also stores cacheVersion under "vodcats_last_cache". The
 * parsed id and name maps are appended to the caller's list, which both the gallery adapter and
 * the selection listener read.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.MovieActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VodCategoriesTask extends AsyncTask {
    public final MovieActivity movieActivity;
    /**
     * Written to preferences as "vodcats_last_cache" whenever a fetched reply is cached.
     */
    public final int cacheVersion;
    public final ArrayList categories;

    public VodCategoriesTask(MovieActivity activity, int currentCacheVersion, ArrayList categories) {
        this.movieActivity = activity;
        this.cacheVersion = currentCacheVersion;
        this.categories = categories;
    }

    @Override
    public final Object doInBackground(Object... params) {
        XmlFetcher fetcher = new XmlFetcher();
        String url = movieActivity.apiUrl + "cats/get/vod/?lang=" + MovieActivity.language;
        // One cache file per language; for example language "th" uses the file "moviecats_th".
        String cacheFileName = "moviecats_" + MovieActivity.language;
        StringBuffer cacheText = new StringBuffer("");
        String xml = "";
        if (movieActivity.cacheExpired) {
            xml = fetcher.fetch(url);
            Log.d("XMLURL (VOD Cats", url);

            try {
                // Failed fetches ("") and replies containing "nosession" are neither cached nor
                // recorded as a cache version, so a lost session is not stored as the category list.
                if (!xml.equals("") && !xml.contains("nosession")) {
                    FileOutputStream outputStream;
                    outputStream = movieActivity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                    outputStream.write(xml.getBytes());
                    outputStream.close();
                    SharedPreferences settings = movieActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("vodcats_last_cache", cacheVersion);
                    // commit writes synchronously, which is acceptable here because doInBackground
                    // runs off the UI thread.
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                FileInputStream in = movieActivity.openFileInput(cacheFileName);
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";

                // readLine drops line terminators, so the cached XML is rebuilt as one line.
                while ((line = bufferedReader.readLine()) != null) {
                    cacheText.append(line);
                }
                // Closing the reader also closes the FileInputStream it wraps.
                inputStreamReader.close();
                xml = cacheText.toString();
                Log.d("XMLCache (VOD Cats", xml);
            } catch (FileNotFoundException notCached) {
                xml = fetcher.fetch(url);
                Log.d("XMLURL (VOD Cats", url);
                if (!xml.equals("") && !xml.contains("nosession")) {
                    try {
                        FileOutputStream outputStream;
                        outputStream = movieActivity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                        outputStream.write(xml.getBytes());
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences settings = movieActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("vodcats_last_cache", cacheVersion);
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException ignored) {
        }

        if (doc != null) {
            // Each category element becomes one map; with no elements the list stays as the caller
            // passed it.
            NodeList nl = doc.getElementsByTagName("category");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap map = new HashMap();
                Element e = (Element) nl.item(i);
                map.put("category_id", XmlFetcher.getTagText(e, "category_id"));
                map.put("category_name", XmlFetcher.getTagText(e, "category_name"));
                categories.add(map);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        CategoryAdapter adapter;
        // The adapter and listener are installed before the saved position is restored, so that
        // position indexes the newly loaded list.
        adapter = new CategoryAdapter(0, movieActivity, categories);
        movieActivity.categoryGallery.setAdapter(adapter);
        movieActivity.categoryGallery.setOnItemSelectedListener(new CategorySelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedItemView.setSelected(true);
                selectedItemView.setAlpha(1.0f);
                // position indexes the same categories list the adapter was built from, so the
                // selected row and its map line up.
                final String category_id = (String) ((HashMap) categories.get(position)).get("category_id");
                // nextInt(9900) gives 0 to 9899, so the counter ranges from 99 to 9998. The
                // runnable receives the value current when it was posted, while the activity field
                // takes each newer selection's value.
                movieActivity.counter = new Random().nextInt(9900) + 99;
                // new Handler() binds to the calling thread's looper, here the UI thread that
                // delivers selection events, and runs the runnable after 1000 ms.
                new Handler().postDelayed(new CategorySelectRunnable2(this, movieActivity.counter, position, category_id, 0), 1000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        movieActivity.loader.setVisibility(View.GONE);
        movieActivity.categoryGallery.setSelection(movieActivity.lastCategoryPosition);
    }

    /**
     * The category gallery's selection listener; CategorySelectRunnable2 (mode 0) gets it and
     * reads this task from owner.
     */
    public abstract class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
        public final VodCategoriesTask owner = VodCategoriesTask.this;
    }
}
