/*
 * Loads the series list for one rerun category, either from the server or from a per-category
 * cache file in app storage, and fills RerunActivity's grid with it. doInBackground chooses
 * network or cache using a timestamp kept in the "ihdfiveUserInfo" preferences, parses every
 * "serie" element into a map and appends it to the caller's seriesList. onPostExecute binds that
 * list to the grid through CategoryAdapter, loads a blurred background from the first series and
 * hides the loader. When the category matches the last one viewed, it also restores the saved
 * scroll position once.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.RerunActivity;
import com.uflix.app.R;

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

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import common.XmlFieldMapper;
import jp.wasabeef.glide.transformations.BlurTransformation;

public final class RerunSeriesLoader extends AsyncTask {
    public final RerunActivity activity;
    public final String categoryId;
    public final ArrayList seriesList;

    public RerunSeriesLoader(RerunActivity activity, String categoryId, ArrayList seriesList) {
        this.activity = activity;
        this.categoryId = categoryId;
        this.seriesList = seriesList;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        boolean forceRefresh;

        FileInputStream inputStream;
        String language = RerunActivity.language;
        RerunActivity rerunActivity = this.activity;
        SharedPreferences sharedPreferences = rerunActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String category = this.categoryId;
        // The stored time is in seconds, and a missing entry reads as 0, so the first load of a
        // category always counts as expired.
        int cacheTimestamp = sharedPreferences.getInt("series_last_cache_" + category, 0);
        long currentTimeMillis = System.currentTimeMillis();
        int cacheValidityMinutes;
        currentTimeMillis /= 1000;
        // Math.toIntExact throws ArithmeticException if the seconds value ever exceeds int range.
        // The int value is what gets compared with the stored int timestamp.
        currentTimeMillis = Math.toIntExact(currentTimeMillis);
        cacheValidityMinutes = Objects.equals(category, "rerun_latest") ? 15 : 30;
        // The comparison is strict. For "rerun_latest" the limit is 15 * 60 = 900 seconds, so a
        // cache stamped at 10,000 is still used at 10,900 and refetched at 10,901. Other
        // categories allow 1,800 seconds.
        forceRefresh = ((int) currentTimeMillis) - cacheTimestamp > cacheValidityMinutes * 60;

        String baseUrl;
        XmlFetcher xmlFetcher = new XmlFetcher();
        // Only categories other than "rerun_latest" send the language and category id; the latest
        // list URL carries the session alone.
        if (category.equals("rerun_latest")) {
            baseUrl = rerunActivity.apiUrl + "series/get/latest/?user_loggedsession=";
        } else {
            baseUrl = rerunActivity.apiUrl + "series/get/cat/?lang=" + RerunActivity.language + "&catid=" + category + "&user_loggedsession=";
        }

        String url = baseUrl + RerunActivity.session;
        String cacheFileName = "reruncache_" + this.categoryId;
        String xml;
        if (forceRefresh) {
            xml = xmlFetcher.fetch(url);
            // the session token is kept out of the log
            Log.d("XMLURL (Rerun " + this.categoryId + ")", baseUrl);
            try {
                // An empty reply, or one containing "nosession", is neither cached nor stamped.
                // The old timestamp therefore stays, and the next load fetches again. The reply is
                // still passed to the parser below.
                if (!xml.equals("") && !xml.contains("nosession")) {
                    FileOutputStream fileOutputStream = rerunActivity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                    fileOutputStream.write(xml.getBytes());
                    fileOutputStream.close();
                    // The timestamp is updated only after the write succeeds, so a write that
                    // throws IOException keeps the old stamp and a later load refetches.
                    RerunActivity.setSeriesCacheTime(rerunActivity, this.categoryId);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Setting xml here means an IOException during reading leaves no cached text to parse.
            xml = "";
            StringBuffer stringBuffer = new StringBuffer("");
            try {
                inputStream = rerunActivity.openFileInput(cacheFileName);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    // readLine drops line terminators, so the cached XML is joined without line
                    // breaks before parsing.
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                inputStreamReader.close();
                inputStream.close();
                xml = stringBuffer.toString();
                Log.d("XMLCache (Rerun " + this.categoryId + ")", xml);
            } catch (FileNotFoundException unused) {
                // When the timestamp is still fresh but the cache file is missing, the code falls
                // back to the network, with the same empty and "nosession" checks before caching.
                xml = xmlFetcher.fetch(url);
                Log.d("Retry XMLURL (Rerun " + this.categoryId + ")", baseUrl);
                if (!xml.equals("") && !xml.contains("nosession")) {
                    try {
                        FileOutputStream fileOutputStream2 = rerunActivity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                        fileOutputStream2.write(xml.getBytes());
                        fileOutputStream2.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    RerunActivity.setSeriesCacheTime(rerunActivity, this.categoryId);
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        Document xmlDocument = null;
        try {
            xmlDocument = XmlFetcher.parseXml(xml);
        } catch (DOMException unused2) {
        }
        // A DOMException leaves xmlDocument null and the list unchanged, so onPostExecute has
        // nothing to show.
        if (xmlDocument != null) {
            NodeList elementsByTagName = xmlDocument.getElementsByTagName("serie");
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                HashMap hashMap = new HashMap();
                Element element = (Element) elementsByTagName.item(i);
                // Every entry is tagged with content_type "serie", and the series tags are stored
                // under content_* keys. onPostExecute reads content_background from the first
                // entry.
                hashMap.put("content_type", "serie");
                hashMap.put("content_code", XmlFetcher.getTagText(element, "serie_code"));
                XmlFieldMapper.putTags(element, "serie_name", hashMap, "content_name_en", element, "serie_youtubeid", "content_youtubeid", element, "serie_director", "content_director");
                XmlFieldMapper.putTags(element, "serie_actors", hashMap, "content_actors", element, "serie_year", "content_year", element, "serie_studio", "content_studio");
                XmlFieldMapper.putTags(element, "serie_rating", hashMap, "content_rating", element, "serie_poster", "content_poster", element, "serie_background", "content_background");
                XmlFieldMapper.putTags(element, "serie_imdbrating", hashMap, "content_imdbrating", element, "serie_country", "content_country", element, "serie_audio", "content_audio");
                XmlFieldMapper.putTags(element, "serie_subtitles", hashMap, "content_subtitles", element, "serie_description", "content_description", element, "available_res", "available_res");
                XmlFieldMapper.putTags(element, "serie_seasons", hashMap, "content_seasons", element, "serie_tags", "content_tags", element, "ep_number", "ep_number");
                hashMap.put("has_mkv", XmlFetcher.getTagText(element, "has_mkv"));
                this.seriesList.add(hashMap);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        final ArrayList arrayList = this.seriesList;
        // With no series, the grid, background and loader are all left as they were.
        if (arrayList.size() > 0) {
            RerunActivity rerunActivity = this.activity;
            rerunActivity.rerunGrid.setVisibility(View.VISIBLE);
            CategoryAdapter contentListAdapter = new CategoryAdapter(3, rerunActivity, arrayList);
            rerunActivity.rerunGrid.setAdapter(contentListAdapter);
            String backgroundUrl = (String) ((HashMap) arrayList.get(0)).get("content_background");
            RequestBuilder<Drawable> request = Glide.with(rerunActivity.getApplicationContext()).load(backgroundUrl);
            request = request.transition(DrawableTransitionOptions.withCrossFade());
            // The placeholder shows while the image loads. The image is then blurred with radius
            // 50 at sampling 1, and both the source and the transformed result are cached on disk.
            request.placeholder(R.drawable.background)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(rerunActivity.backgroundImage);
            rerunActivity.rerunGrid.setOnItemClickListener(new ListItemClickListener(1, this, arrayList));
            rerunActivity.rerunGrid.setOnItemSelectedListener(new RerunSelectionListener());
            rerunActivity.loader.setVisibility(View.GONE);
            String currentCat = this.categoryId;
            Log.d("currentCat", currentCat);
            Log.d("savedCat", rerunActivity.lastCat);
            // Scroll restoration runs only when returning to the category viewed last. The saved
            // position is reset to 0 right after use, so it is applied only once.
            if (Objects.equals(currentCat, rerunActivity.lastCat)) {
                rerunActivity.scrollPosition = Integer.valueOf(rerunActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("reruns_scroll_pos", 0));
                Log.d("ScrollTo", String.valueOf(rerunActivity.scrollPosition));
                rerunActivity.rerunGrid.setSelection(rerunActivity.scrollPosition);
                rerunActivity.rerunGrid.requestFocus();
                SharedPreferences.Editor edit = rerunActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                edit.putInt("reruns_scroll_pos", 0);
                // commit writes synchronously on the UI thread and returns after the value is
                // stored.
                edit.commit();
            }
        }
    }
}
