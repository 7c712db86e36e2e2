/*
 * Fills the caller's categories list on a worker thread, then binds it to the activity's category
 * gallery on the UI thread. doInBackground takes XML from the network when the cache has expired
 * or the per-language cache file is missing, and from that file otherwise. It saves usable network
 * replies and turns each category element into a map. onPostExecute runs only after that, so the
 * adapter never sees a half-filled list. The inner listener turns each gallery selection into a
 * delayed CategorySelectRunnable2, guarded by the activity's selectionToken.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.PrivateActivity;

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

/**
 * Loads the private section's categories into the gallery, as VodCategoriesTask does for movies.
 * It fetches from the network when cacheExpired is set or no cache file exists, and otherwise
 * reads a per-language cache file. The list may hold "tv_99", the private channel list.
 */
public final class CategoryLoadTask extends AsyncTask {
    public final PrivateActivity activity;
    public final int cacheVersion;
    /**
     * Gets one HashMap per category element, with keys category_id and category_name, in document
     * order; the adapter and the selection listener both index this same list by gallery position.
     */
    public final ArrayList categories;

    public CategoryLoadTask(PrivateActivity activity, int cacheVersion, ArrayList categories) {
        this.activity = activity;
        // Written to the cache-version pref only when a usable network reply has been saved, so a
        // failed fetch leaves the previous version in place.
        this.cacheVersion = cacheVersion;
        this.categories = categories;
    }

    @Override
    public final Object doInBackground(Object... params) {
        XmlFetcher fetcher = new XmlFetcher();
        String url = activity.apiUrl + "cats/get/xxx/?lang=" + PrivateActivity.language;
        // The language is part of the cache file name, so each language keeps its own cached reply
        // and a language switch never reads another one's cache.
        String cacheFileName = "xxxcats_" + PrivateActivity.language;
        StringBuffer cached = new StringBuffer("");
        String xml = "";
        // In this branch the network reply is parsed even when it is empty or a nosession reply;
        // the check below only decides whether it is saved.
        if (activity.cacheExpired) {
            xml = fetcher.fetch(url);
            Log.d("XMLURL (XXX Cats", url);

            try {
                // Failed fetches ("") and replies containing "nosession" are neither cached nor
                // recorded as a cache version.
                if (!xml.equals("") && !xml.contains("nosession")) {
                    FileOutputStream outputStream;
                    // MODE_PRIVATE replaces any earlier content of the cache file rather than
                    // appending to it.
                    outputStream = activity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                    outputStream.write(xml.getBytes());
                    outputStream.close();
                    SharedPreferences settings = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("vodcats_last_cache", cacheVersion);
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                FileInputStream in = activity.openFileInput(cacheFileName);
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";

                // readLine drops the line breaks, so the cached XML is rejoined as one line; text
                // that spanned lines loses its breaks.
                while ((line = bufferedReader.readLine()) != null) {
                    cached.append(line);
                }
                // Closing the reader also closes the FileInputStream underneath it.
                inputStreamReader.close();
                xml = cached.toString();
                Log.d("XMLCache (XXX Cats", xml);
            } catch (FileNotFoundException notCached) {
                // No cache file for this language yet (for example on the first run), so it falls
                // back to the network with the same save rule as the expired branch.
                xml = fetcher.fetch(url);
                Log.d("XMLURL (XXX Cats", url);
                if (!xml.equals("") && !xml.contains("nosession")) {
                    try {
                        FileOutputStream outputStream;
                        outputStream = activity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                        outputStream.write(xml.getBytes());
                        outputStream.close();
                    } catch (IOException e) {
                        // A failed write is caught on its own here, so the version below is still
                        // stored; in the expired branch the same failure skips both the file and
                        // the version.
                        e.printStackTrace();
                    }
                    SharedPreferences settings = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("vodcats_last_cache", cacheVersion);
                    editor.commit();
                }
            } catch (IOException e) {
                // Any other read error leaves xml as "", which parses to null, so no categories
                // are added.
                e.printStackTrace();
            }

        }
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException ignored) {
        }

        // A null document (an empty or non-XML reply) adds nothing, so the gallery shows whatever
        // the list already held, which may be nothing.
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("category");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap map = new HashMap();
                Element e = (Element) nl.item(i);
                // getTagText gives "" for a missing tag, so a category without an id still gets an
                // entry, with an empty id.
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
        // Runs on the UI thread after doInBackground has finished, so the list is complete when
        // the adapter reads it.
        CategoryAdapter adapter = new CategoryAdapter(0, activity, categories);
        activity.categoryGallery.setAdapter(adapter);
        activity.categoryGallery.setOnItemSelectedListener(new CategorySelectedListener());
        // The loader is hidden whether or not any category was loaded.
        activity.loader.setVisibility(View.GONE);
        // Restores the last chosen category once the adapter is in place.
        activity.categoryGallery.setSelection(activity.lastCatPos);
    }

    /**
     * The category gallery's selection listener; CategorySelectRunnable2 (mode 1) gets it and
     * reads this task from owner.
     */
    public final class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Gives code holding only the listener a way back to the task and, through it, to the
         * activity and the list.
         */
        public final CategoryLoadTask owner = CategoryLoadTask.this;

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            selectedItemView.setSelected(true);
            selectedItemView.setAlpha(1.0f);
            // The position indexes categories directly because the adapter was built from this
            // same list.
            final String categoryId = (String) ((HashMap) categories.get(position)).get("category_id");
            // Only the newest selection is loaded: the runnable posted 1000 ms later checks the
            // token is unchanged.
            activity.selectionToken = new Random().nextInt(9900) + 99;
            // new Handler() binds to the looper of the thread that calls onItemSelected, the UI
            // thread, so the runnable runs there after 1000 ms; the token lies between 99 and
            // 9998.
            new Handler().postDelayed(new CategorySelectRunnable2(this, activity.selectionToken, position, categoryId, 1), 1000);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    }
}
