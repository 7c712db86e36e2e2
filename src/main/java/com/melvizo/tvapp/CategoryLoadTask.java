/*
 * Fetches the category list XML on a background thread, turns each category element into an
 * id/name map in the activity's categoryList, then on the UI thread binds that list to the
 * category gallery, restores the selected position and, if a channel load was waiting, reloads the
 * last channel. An empty or unparseable reply, or one with no category elements, runs UI action 9,
 * cancels the task and finishes the activity. All shared state lives in fields of the activity the
 * task holds.
 */
package com.melvizo.tvapp;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.player.ViewActionRunnable;
import app.task.PackagesAdapter;
import app.task.XmlFetcher;

/**
 * Background task: fetch category list XML and populate the category gallery.
 */
public final class CategoryLoadTask extends AsyncTask {
    /**
     * Owning activity: supplies baseUrl and privateEnabled and receives categoryList, the gallery
     * adapter and the selection state.
     */
    public final TvExoPlayerActivityNative activity;

    public CategoryLoadTask(TvExoPlayerActivityNative activity) {
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String xmlData;
        Document doc;
        String apiUrl;
        NodeList nodeList;
        XmlFetcher xmlFetcher = new XmlFetcher();
        // With baseUrl B, language "th" and privateEnabled false this yields B +
        // "cats/get/tv/?lang=th&vip=false"; the boolean is appended as text.
        apiUrl = this.activity.baseUrl + "cats/get/tv/?lang=" + TvExoPlayerActivityNative.languageCode + "&vip=" + this.activity.privateEnabled;
        String xmlResponse = "";
        try {
            Log.e("API", apiUrl);
            xmlResponse = xmlFetcher.fetch(apiUrl);
            xmlData = xmlResponse;
            Log.e("XML", xmlResponse);
        } catch (Exception e) {
            // On a fetch failure xmlData keeps the empty string set above, so the check below
            // treats it as an error.
            xmlData = xmlResponse;
            Log.e("server error", e.toString());
        }
        doc = null;
        try {
            doc = XmlFetcher.parseXml(xmlData);
            nodeList = doc.getElementsByTagName("category");
            Log.d("nl", String.valueOf(nodeList.getLength()));
            // A well-formed reply with no category elements counts as a failure, just like a parse
            // error.
            if (nodeList.getLength() <= 0) {
                xmlData = "";
            }
        } catch (Exception e) {
            xmlData = "";
            Log.e("parse error", e.toString());
        }
        // Every failure path leaves xmlData empty; the method does not return here, so the loop
        // below still runs whenever doc was parsed.
        if (Objects.equals(xmlData, "")) {
            this.activity.runOnUiThread(new ViewActionRunnable(9, this));
            // XML error
            cancel(true);
            this.activity.finish();
        }
        // Each category element becomes one map with category_id and category_name, appended to
        // the activity's list in document order.
        if (doc != null) {
            nodeList = doc.getElementsByTagName("category");
            for (int i = 0; i < nodeList.getLength(); i++) {
                HashMap<String, String> categoryMap = new HashMap<>();
                Element node = (Element) nodeList.item(i);
                categoryMap.put("category_id", XmlFetcher.getTagText(node, "category_id"));
                categoryMap.put("category_name", XmlFetcher.getTagText(node, "category_name"));
                this.activity.categoryList.add(categoryMap);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // If the task was cancelled, AsyncTask calls onCancelled instead of this method, so this
        // binding only happens after a successful load.
        PackagesAdapter adapter = new PackagesAdapter(0, this.activity, this.activity.categoryList);
        this.activity.categoryGallery.setAdapter(adapter);
        // restore the category position passed with the intent
        // Needs the intent to carry extras; an absent CATPOSITION reads as 0.
        this.activity.lastPosition = this.activity.getIntent().getExtras().getInt("CATPOSITION");
        this.activity.getApplicationContext();
        this.activity.categoryGallery.setOnItemSelectedListener(this.activity.new CategoryItemSelectedListener());
        // Index 1 is chosen when lastCategoryIndex is 9999, or when the saved position is 10 and
        // private access is off; otherwise the saved position is used, so CATPOSITION 4 selects
        // item 4.
        if (this.activity.lastCategoryIndex.intValue() == 9999) {
            this.activity.categoryGallery.setSelection(1);
        } else if (this.activity.lastPosition == 10 && !this.activity.privateEnabled) {
            this.activity.categoryGallery.setSelection(1);
        } else {
            this.activity.categoryGallery.setSelection(this.activity.lastPosition);
        }
        // channelBusy marks a channel load that was waiting for the categories, and it is cleared
        // before loadChannel so the restore runs once. An id containing "xxx-" is replaced by
        // hd-ch3 with an empty icon before loading.
        if (this.activity.channelBusy) {
            this.activity.channelBusy = false;
            if (this.activity.lastChannelId.contains("xxx-")) {
                this.activity.lastChannelId = "hd-ch3";
                this.activity.lastChannelName = "Channel 3";
                this.activity.lastChannelIcon = "";
            }
            Log.e("sentdata", this.activity.lastChannelId);
            this.activity.loadChannel(this.activity.lastChannelId,
                    this.activity.lastChannelName, this.activity.lastChannelIcon);
        }
    }
}
