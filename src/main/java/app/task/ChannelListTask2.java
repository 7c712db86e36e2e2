/*
 * Loads the channel list of category 99 on a background thread, either from the network or from a
 * per-category file in the app's private storage, and parses each channel element into a HashMap
 * added to the shared channels list. A timestamp kept through PrivateActivity.getLastCacheTime and
 * setLastCacheTime decides which source is used. On the UI thread the list is bound to the
 * activity's movieGrid with a CategoryAdapter and a ListItemClickListener2, and the loader is
 * hidden. If no document is parsed, the user is sent back to MainActivity instead.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.PrivateActivity;

import common.XmlFieldMapper;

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

public final class ChannelListTask2 extends AsyncTask
{
    public final PrivateActivity activity;
    public final String categoryId;
    public final ArrayList channels;
    public static final int ZERO = 0;

    @Override
    public final Object doInBackground(Object[] params)
    {
        int lastCacheTime = PrivateActivity.getLastCacheTime(activity, "tv", categoryId);
        // The cached list is refreshed after 15 minutes
        boolean cacheExpired = (int) (System.currentTimeMillis() / 1000L) - lastCacheTime > 900;
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = "";
        // One cache file per category, so the name here is tvcache_99.
        String cacheFileName = "tvcache_" + categoryId;
        // The random r parameter makes each request URL differ from the previous one.
        double random = Math.random();
        String url = activity.apiUrl;
        url += "tv/ch/get/cat/?catid=";
        url += categoryId;
        url += "&user_loggedsession=";
        url += PrivateActivity.session;
        url += "&r=";
        url += random;

        if (cacheExpired) {
            try {
                xml = xmlFetcher.fetch(url);
                // Only the part before the session parameter is logged, so the session value stays
                // out of the log.
                Log.d("XMLURL (TV " + categoryId + ")", url.split("&user_loggedsession=")[0]);
                Log.d("XML", xml);
                // A failed fetch ("") or a response containing "nosession" is neither cached nor
                // timestamped, so the next run asks the server again instead of serving it from the
                // file for 15 minutes.
                if (!xml.equals("") && !xml.contains("nosession")) {
                    // MODE_PRIVATE replaces any earlier file content for this category.
                    FileOutputStream fileOutputStream = activity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                    fileOutputStream.write(xml.getBytes());
                    fileOutputStream.close();
                    PrivateActivity.setLastCacheTime(activity, "tv", categoryId);
                }
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        } else {
            StringBuffer cachedContent = new StringBuffer("");
            try {
                FileInputStream fileInputStream = activity.openFileInput(cacheFileName);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                // readLine drops line breaks, so the cached XML is rebuilt as one line.
                while ((line = bufferedReader.readLine()) != null) {
                    cachedContent.append(line);
                }
                inputStreamReader.close();
                xml = cachedContent.toString();
                Log.d("XMLCache (TV " + categoryId, xml);
            } catch (FileNotFoundException fileNotFoundException) {
                xml = xmlFetcher.fetch(url);
                Log.d("XMLURL (TV " + categoryId + ")", url.split("&user_loggedsession=")[0]);
                if (!xml.equals("") && !xml.contains("nosession")) {
                    try {
                        FileOutputStream fileOutputStream2 = activity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                        fileOutputStream2.write(xml.getBytes());
                        fileOutputStream2.close();
                    } catch (IOException iOException2) {
                        iOException2.printStackTrace();
                    }
                    // Here the cache time is set even if writing the file failed, since the call
                    // sits outside the inner try.
                    PrivateActivity.setLastCacheTime(activity, "tv", categoryId);
                }
            } catch (IOException iOException3) {
                iOException3.printStackTrace();
            }
        }

        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException de) {
        }

        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName("channel");
            int i = ZERO;
            while (i < nodeList.getLength()) {
                HashMap channelData = new HashMap();
                Element channelElement = (Element) nodeList.item(i);
                XmlFieldMapper.putTags(channelElement, "channel_code", channelData, "channel_code", channelElement, "channel_name", "channel_name", channelElement, "channel_icon", "channel_icon");

                String screenshot = XmlFetcher.getTagText(channelElement, "channel_screenshot");
                channelData.put("channel_screenshot", screenshot);

                String havePackage = XmlFetcher.getTagText(channelElement, "have_package");
                channelData.put("have_package", havePackage);

                // Each channel gets both channel_* and content_* entries from the same tags:
                // content_code repeats channel_code, content_name_en the name, content_poster the
                // icon and content_background the screenshot, while content_sub_title and
                // content_lastpos are fixed to NA.
                channelData.put("content_type", "tv");
                String contentCode = XmlFetcher.getTagText(channelElement, "channel_code");
                channelData.put("content_code", contentCode);

                String contentNameEn = XmlFetcher.getTagText(channelElement, "channel_name");
                channelData.put("content_name_en", contentNameEn);

                channelData.put("content_sub_title", "NA");
                String contentPoster = XmlFetcher.getTagText(channelElement, "channel_icon");
                channelData.put("content_poster", contentPoster);

                String contentBackground = XmlFetcher.getTagText(channelElement, "channel_screenshot");
                channelData.put("content_background", contentBackground);

                channelData.put("content_lastpos", "NA");
                String channelCode = XmlFetcher.getTagText(channelElement, "channel_code");
                Log.e("loadchannel", channelCode);

                // The list is shared with onPostExecute, which hands it to the adapter and the
                // click listener.
                channels.add(channelData);
                i++;
            }
        } else {
            // No parsed document is treated as an expired session: the user is sent to
            // MainActivity and this activity is finished. The toast is shown from the UI thread.
            activity.runOnUiThread(new Runnable() { public void run() { Toast.makeText(activity.activityRef, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show(); } });
            Intent intent = new Intent(activity.activityRef, MainActivity.class);
            activity.activityRef.startActivity(intent);
            activity.finish();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        // This also runs after the session-fail branch, so the grid is then bound to a list with
        // no channels added by this task.
        CategoryAdapter adapter = new CategoryAdapter(1, this.activity, this.channels);
        this.activity.movieGrid.setAdapter(adapter);
        ListItemClickListener2 listener = new ListItemClickListener2(this, this.channels, 4);
        activity.movieGrid.setOnItemClickListener(listener);
        this.activity.movieGrid.setVisibility(View.VISIBLE);
        this.activity.loader.setVisibility(View.GONE);
    }

    public ChannelListTask2(PrivateActivity activity, ArrayList channels) {
        super();
        this.activity = activity;
        // The category is fixed to 99 whatever the caller wants; it goes into the request URL, the
        // cache file name and the cache-time key.
        this.categoryId = "99";
        this.channels = channels;
    }
}
