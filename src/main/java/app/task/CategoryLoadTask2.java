/*
 * Loads one category's movie list into the shared items list, one string map per movie element.
 * doInBackground reads the list from a per-category file in app storage while a stored timestamp
 * says it is fresh, and otherwise fetches it from the server and writes good replies back to that
 * file. onPostExecute runs on the UI thread afterwards. It binds the same list to the activity's
 * grid, blurs the first poster into the background and restores a saved grid position when the
 * category is the last one viewed.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.PrivateActivity;
import android.graphics.drawable.Drawable;

import com.uflix.app.R;

import common.XmlFieldMapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class CategoryLoadTask2 extends AsyncTask<Object, Object, Object> {
    public final PrivateActivity activity;
    public final String category;
    /**
     * Owned by the caller and shared: doInBackground appends to it without clearing it first, and
     * onPostExecute passes this same list to the adapter and the click listener.
     */
    public final ArrayList<HashMap<String, String>> items;

    public CategoryLoadTask2(PrivateActivity activity, String category, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.category = category;
        this.items = items;
    }

    @Override
    public final Object doInBackground(Object... params) {
        // Seconds since the epoch, compared below against the current time cut to whole seconds.
        // Example: a timestamp stored 1000 seconds ago makes "new" (limit 900) refresh, while any
        // other category (limit 1800) reads the file.
        int lastCacheTime = PrivateActivity.getLastCacheTime(activity, "xxx", category);
        // The cached "new" category expires after 15 minutes, the others after 30
        boolean needsRefresh = ((int) (System.currentTimeMillis() / 1000)) - lastCacheTime > ("new".equals(category) ? 15 : 30) * 60;
        XmlFetcher fetcher = new XmlFetcher();
        // Language, category and session are appended without URL encoding.
        String xmlUrl = activity.apiUrl + "xxx/get/cat/?lang=" + PrivateActivity.language + "&catid=" + category + "&user_loggedsession=" + PrivateActivity.session;
        // The session token is left out of the log
        String logUrl = xmlUrl.substring(0, xmlUrl.indexOf("&user_loggedsession="));
        // One file per category; the same name is written after a fetch and read on a cache hit.
        String cacheFilename = "xxxcache_" + category;
        String xmlString = "";
        if (needsRefresh) {
            // This branch never reads the file, so when the fetch returns "" the old cached list
            // is not used and xmlString stays empty.
            xmlString = fetcher.fetch(xmlUrl);
            Log.d("XMLURL (XXX " + category + ")", logUrl);
            try {
                // A failed fetch ("") or a reply containing "nosession" is neither written nor
                // timestamped, so the next load goes to the server again.
                if (!xmlString.equals("") && !xmlString.contains("nosession")) {
                    FileOutputStream outputStream = activity.openFileOutput(cacheFilename, Context.MODE_PRIVATE);
                    try {
                        // getBytes and the InputStreamReader below both use the platform default
                        // charset, so the written text reads back the same.
                        outputStream.write(xmlString.getBytes());
                    } finally {
                        outputStream.close();
                    }
                    // Inside the try, so a failed write skips the timestamp and the next load
                    // refreshes again.
                    PrivateActivity.setLastCacheTime(activity, "xxx", category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            StringBuffer cacheBuffer = new StringBuffer("");
            try {
                FileInputStream inputStream = activity.openFileInput(cacheFilename);
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                try {
                    // readLine drops line terminators, so the cached XML comes back as one string
                    // without line breaks.
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        cacheBuffer.append(line);
                    }
                } finally {
                    reader.close();
                    inputStream.close();
                }
                xmlString = cacheBuffer.toString();
                Log.d("XMLCache (XXX " + category + ")", xmlString);
            } catch (FileNotFoundException notCached) {
                xmlString = fetcher.fetch(xmlUrl);
                Log.d("Retry XMLURL (XXX " + category + ")", logUrl);
                if (!xmlString.equals("") && !xmlString.contains("nosession")) {
                    try {
                        FileOutputStream outputStream = activity.openFileOutput(cacheFilename, Context.MODE_PRIVATE);
                        try {
                            outputStream.write(xmlString.getBytes());
                        } finally {
                            outputStream.close();
                        }
                    } catch (IOException writeError) {
                        writeError.printStackTrace();
                    }
                    // Outside the write's try, so on this path the timestamp is recorded even when
                    // writing the file failed.
                    PrivateActivity.setLastCacheTime(activity, "xxx", category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Document xml = null;
        // A DOMException is swallowed and leaves xml null, so no items are added.
        try {
            xml = XmlFetcher.parseXml(xmlString);
        } catch (DOMException e) {
        }
        if (xml != null) {
            // Each movie element yields one map, tagged with content_type "xxx" and filled under
            // content_* keys.
            NodeList contentList = xml.getElementsByTagName("movie");
            for (int index = 0; index < contentList.getLength(); index++) {
                HashMap<String, String> item = new HashMap<>();
                Element element = (Element) contentList.item(index);
                item.put("content_type", "xxx");
                item.put("content_code", XmlFetcher.getTagText(element, "movie_code"));
                // Each putTags call passes three groups of element, source tag and target key.
                XmlFieldMapper.putTags(element, "movie_name_en", item, "content_name_en", element, "movie_youtubeid", "content_youtubeid", element, "movie_poster", "content_poster");
                XmlFieldMapper.putTags(element, "movie_background", item, "content_background", element, "movie_director", "content_director", element, "movie_actors", "content_actors");
                XmlFieldMapper.putTags(element, "movie_year", item, "content_year", element, "movie_studio", "content_studio", element, "movie_runtime", "content_runtime");
                XmlFieldMapper.putTags(element, "movie_rating", item, "content_rating", element, "movie_imdbrating", "content_imdbrating", element, "available_res", "available_res");
                XmlFieldMapper.putTags(element, "movie_description", item, "content_description", element, "movie_audio", "content_audio", element, "movie_subtitles", "content_subtitles");
                XmlFieldMapper.putTags(element, "lastpos", item, "content_lastpos", element, "has_mkv", "has_mkv", element, "tag1", "tag1");
                this.items.add(item);
            }
        }
        // The result is unused; data reaches the UI only through the shared items list.
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // With no items the grid's visibility and adapter stay as they were, but the listeners
        // below are still set and the loader is hidden.
        if (items.size() > 0) {
            Context context = this.activity.getApplicationContext();
            // The first item's poster becomes the screen background: cross-faded in, blurred with
            // radius 50 and sampling 1, with both original and transformed images kept in Glide's
            // disk cache.
            RequestBuilder<Drawable> builder = Glide.with(context).load(items.get(0).get("content_poster"));
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
            builder.placeholder(R.drawable.background).apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1))).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.activity.backgroundImage);
            this.activity.movieGrid.setVisibility(View.VISIBLE);
            CategoryAdapter adapter = new CategoryAdapter(3, this.activity.activityRef, items);
            this.activity.movieGrid.setAdapter(adapter);
        }
        // Set even when the list is empty; the listener receives this task and the same list.
        this.activity.movieGrid.setOnItemClickListener(new ListItemClickListener(0, this, items));

        this.activity.movieGrid.setOnItemSelectedListener(new NoOpItemSelectedListener());
        this.activity.loader.setVisibility(View.GONE);
        Log.d("currentCat", category);
        Log.d("savedCat", this.activity.lastCat);
        // Objects.equals also matches when both values are null. The saved position applies only
        // when returning to the category viewed last.
        if (Objects.equals(category, this.activity.lastCat)) {
            SharedPreferences preferences = this.activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
            this.activity.scrollPosition = Integer.valueOf(preferences.getInt("xxx_scroll_pos", 0));
            Log.d("ScrollTo", String.valueOf(this.activity.scrollPosition));
            this.activity.movieGrid.setSelection(this.activity.scrollPosition);
            this.activity.movieGrid.requestFocus();
            // Resetting the stored position to 0 makes the restore happen once; commit writes
            // synchronously before the method returns.
            Integer value = 0;
            SharedPreferences.Editor editor = this.activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
            editor.putInt("xxx_scroll_pos", value);
            editor.commit();
        }
    }
}
