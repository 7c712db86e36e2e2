/*
 * Fetches the user summary for the static ActivityPackage.session and collects balance and
 * allow_tm from each <packages> element into packageList on the worker thread. Afterwards it
 * copies the first entry's values into the activity as integers: balance into retryCount and
 * allow_tm into pendingCount. Later entries are collected but never read.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.ActivityPackage;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PackageSummaryTask extends AsyncTask {

    public final ActivityPackage activity;
    public final ArrayList packageList;

    public PackageSummaryTask(ActivityPackage activity, ArrayList packageList) {
        this.activity = activity;
        this.packageList = packageList;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        String reqUrl = activity.apiBaseUrl
                + "user/"
                + "summary/"
                + "?user_loggedsession=" + ActivityPackage.session;

        String resXml = new XmlFetcher().fetch(reqUrl);
        Log.e("summary_XML", resXml);
        Document doc = null;

        try {
            // Parse errors are swallowed, leaving doc null and packageList empty.
            doc = XmlFetcher.parseXml(resXml);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("packages");

            // looping through all <packages> nodes
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);

                // creating new HashMap
                HashMap<String, String> map = new HashMap<>();

                map.put("balance", XmlFetcher.getTagText(e, "balance"));
                map.put("allow_tm", XmlFetcher.getTagText(e, "allow_tm"));

                packageList.add(map);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // A failed or unparsable reply leaves the list empty and the counts as they are.
        if (packageList.isEmpty()) return;
        // Values are parsed with Integer.valueOf; for example, a balance of "5" sets retryCount to
        // 5.
        activity.retryCount = Integer.valueOf(((HashMap<String, String>) packageList.get(0)).get("balance"));
        activity.pendingCount = Integer.valueOf(((HashMap<String, String>) packageList.get(0)).get("allow_tm"));
    }
}
