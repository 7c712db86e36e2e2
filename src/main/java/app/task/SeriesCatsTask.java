/*
 * Loads the series category list for the current language, from a per-language cache file or from
 * the server depending on activity.needsRefresh, and shows it in the activity's category gallery.
 * Usable server replies are cached, and lastCacheId is stored in shared preferences. The parsed
 * category elements become maps appended to the shared categories list. onPostExecute binds that
 * list to a CategoryAdapter and installs a selection listener. The listener stores a random
 * request id in activity.pageIndex and, one second later, runs CategorySelectRunnable for the
 * chosen category.
 */
package app.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.SeriesActivity;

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

public final class SeriesCatsTask extends AsyncTask {
    public final int                 lastCacheId;
    public final SeriesActivity      activity;
    /**
     * Filled by doInBackground and read later by both the adapter and the selection listener.
     * Entries are only appended, so a list passed in with items keeps them ahead of the new ones.
     */
    public final ArrayList<HashMap>  categories;

    public SeriesCatsTask(SeriesActivity activity, int cacheId, ArrayList list) {
        this.activity = activity;
        lastCacheId = cacheId;
        categories = list;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String xmlStr = "";
        XmlFetcher xmlFetcher = new XmlFetcher();
        String url = activity.apiUrl + "cats/get/series/?lang=" + SeriesActivity.language;
        String fileName = "seriescats_" + SeriesActivity.language;
        String cacheFileContent = "";
        Document doc = null;

        // Fetch from the server when a refresh is due, otherwise read the cached file
        if (activity.needsRefresh) {
            xmlStr = xmlFetcher.fetch(url);
            Log.d("XMLURL (Series Cats", url);
            try {
                // A failed fetch ("") or a "nosession" reply is neither cached nor recorded as the
                // last cache id, so the next run fetches again. It is still parsed below.
                if (!xmlStr.equals("") && !xmlStr.contains("nosession")) {
                    FileOutputStream fileOutputStream = activity.openFileOutput(fileName, activity.MODE_PRIVATE);
                    fileOutputStream.write(xmlStr.getBytes());
                    fileOutputStream.close();
                    activity.getSharedPreferences("ihdfiveUserInfo", activity.MODE_PRIVATE).edit().putInt("vodcats_last_cache", lastCacheId).commit();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            StringBuffer sb = new StringBuffer("");
            try {
                FileInputStream inp_file = activity.openFileInput(fileName);
                InputStreamReader input_file_reader = new InputStreamReader(inp_file);
                BufferedReader buff_reader = new BufferedReader(input_file_reader);
                String line;
                // readLine strips line terminators, so the cached lines are concatenated with
                // nothing between them.
                while ((line = buff_reader.readLine()) != null) {
                    sb.append(line);
                }
                input_file_reader.close();
                cacheFileContent = sb.toString();
                xmlStr = cacheFileContent;
                Log.d("XMLCache (Series Cats", xmlStr);
            } catch (FileNotFoundException e) {
                // A missing cache file falls back to a server fetch, even when no refresh is due,
                // and a usable reply is cached as on the refresh path.
                xmlStr = xmlFetcher.fetch(url);
                Log.d("XMLURL (Series Cats", url);
                if (!xmlStr.equals("") && !xmlStr.contains("nosession")) {
                    try {
                        FileOutputStream fileOutputStream = activity.openFileOutput(fileName, activity.MODE_PRIVATE);
                        fileOutputStream.write(xmlStr.getBytes());
                        fileOutputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    // This sits outside the inner try, so lastCacheId is stored even if writing
                    // the cache file failed.
                    activity.getSharedPreferences("ihdfiveUserInfo", activity.MODE_PRIVATE).edit().putInt("vodcats_last_cache", lastCacheId).commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // A DOMException is swallowed and leaves doc null, so the gallery is then given an
            // empty list.
            doc = xmlFetcher.parseXml(xmlStr);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("category");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap h = new HashMap();
                Element e = (Element) nl.item(i);
                h.put("category_id", xmlFetcher.getTagText(e, "category_id"));
                h.put("category_name", xmlFetcher.getTagText(e, "category_name"));
                categories.add(h);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        CategoryAdapter adapter = new CategoryAdapter(0, activity, categories);
        activity.categoryGallery.setAdapter(adapter);
        activity.categoryGallery.setOnItemSelectedListener(new SeriesCategoryClickListener(this) {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                view.setAlpha(1.0f);
                // The position indexes categories directly because the adapter was built from this
                // same list.
                String categoryId = (String) categories.get(position).get("category_id");
                // nextInt(9900) yields 0 to 9899, so ids run from 99 to 9998; for example, a draw
                // of 0 gives 99.
                int reqID = new Random().nextInt(9900) + 99;
                // Each selection overwrites pageIndex. When several selections happen within the
                // one-second delay, pageIndex holds only the newest id by the time the earlier
                // runnables fire.
                activity.pageIndex = reqID;
                // Handler() binds to the calling thread's looper, which is the UI thread in this
                // listener, so the runnable runs there after 1000 ms.
                new Handler().postDelayed(new CategorySelectRunnable(this, reqID, position, categoryId, 1), 1000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        activity.loader.setVisibility(View.GONE);
        // This is set after the adapter, so the saved position indexes the new list. lastCatPos
        // must be non-null because it is unboxed.
        activity.categoryGallery.setSelection(activity.lastCatPos.intValue());
    }
}
