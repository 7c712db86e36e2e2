/*
 * Loads the rerun category list for the current language, either from a per-language cache file or
 * from the server, and shows it in the activity's category gallery. doInBackground picks the
 * source from activity.cacheExpired. It writes usable server replies to the cache file and records
 * lastCacheId in shared preferences, then parses the category elements into maps appended to the
 * shared categories list. onPostExecute runs on the UI thread, wraps that same list in a
 * CategoryAdapter, installs the selection listener and restores the last selected position.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.RerunActivity;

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

public final class RerunCatsTask extends AsyncTask {
    public final int                 lastCacheId;
    public final RerunActivity       activity;
    /**
     * Filled by doInBackground and then handed unchanged to the adapter. Entries are only
     * appended, never cleared, so passing in a list that already has items adds to them.
     */
    public final ArrayList<HashMap>  categories;

    public RerunCatsTask(RerunActivity activity, int cacheId, ArrayList list) {
        this.activity = activity;
        lastCacheId = cacheId;
        categories = list;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String xmlStr = "";
        XmlFetcher xmlFetcher = new XmlFetcher();
        String url = activity.apiUrl + "cats/get/reruns/?lang=" + RerunActivity.language;
        // There is one cache file per language, so switching language never reads another
        // language's categories.
        String fileName = "reruncats_" + RerunActivity.language;
        String cacheFileContent = "";
        Document doc = null;

        // Fetch from the server when the cache is due, otherwise read the cached file
        if (activity.cacheExpired) {
            xmlStr = xmlFetcher.fetch(url);
            Log.d("XMLURL (Rerun Cats", url);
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
                // readLine drops line terminators, so the cached lines are joined with nothing
                // between them; a file holding "<a>" and "<b>" on two lines comes back as
                // "<a><b>".
                while ((line = buff_reader.readLine()) != null) {
                    sb.append(line);
                }
                input_file_reader.close();
                cacheFileContent = sb.toString();
                xmlStr = cacheFileContent;
                Log.d("XMLCache (Rerun Cats", xmlStr);
            } catch (FileNotFoundException e) {
                // A missing cache file falls back to a server fetch, even when the cache has not
                // expired, and a usable reply is cached just as on the expired path.
                xmlStr = xmlFetcher.fetch(url);
                Log.d("XMLURL (Rerun Cats", url);
                if (!xmlStr.equals("") && !xmlStr.contains("nosession")) {
                    try {
                        FileOutputStream fileOutputStream = activity.openFileOutput(fileName, activity.MODE_PRIVATE);
                        fileOutputStream.write(xmlStr.getBytes());
                        fileOutputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    // This preference write sits outside the inner try, so lastCacheId is recorded
                    // even if writing the file failed.
                    activity.getSharedPreferences("ihdfiveUserInfo", activity.MODE_PRIVATE).edit().putInt("vodcats_last_cache", lastCacheId).commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // A DOMException is swallowed and leaves doc null, in which case no categories are
            // added.
            doc = xmlFetcher.parseXml(xmlStr);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("category");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap h = new HashMap();
                Element e = (Element) nl.item(i);
                // Each map holds exactly the keys category_id and category_name. Consumers look
                // entries up by these keys, as SeriesCatsTask's selection listener does with
                // category_id.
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
        activity.categoryGallery.setOnItemSelectedListener(new RerunCategoryClickListener(this));
        activity.loader.setVisibility(View.GONE);
        // This runs after the adapter is set, so the saved position indexes the new list.
        // lastCatPos is unboxed here, so it must be non-null.
        activity.categoryGallery.setSelection(activity.lastCatPos.intValue());
    }
}
