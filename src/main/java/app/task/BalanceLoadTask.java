/*
 * Fetches the logged-in user's summary XML in the background and turns each "packages" element
 * into a one-key map holding its balance text. It then shows the first balance in the OtherSetting
 * points label. The results list is written by doInBackground on the worker thread and read by
 * onPostExecute on the UI thread, in that order.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.OtherSetting;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BalanceLoadTask extends AsyncTask {
    public final OtherSetting setting;
    public final ArrayList results;

    public BalanceLoadTask(OtherSetting setting, ArrayList results) {
        this.setting = setting;
        this.results = results;
    }

    @Override
    public final Object doInBackground(Object[] o) {
        XmlFetcher fetcher = new XmlFetcher();
        // The session comes from a static field on OtherSetting, so every task uses the session
        // current when the request is built.
        String xml = fetcher.fetch(setting.apiBaseUrl + "user/summary/?user_loggedsession=" + OtherSetting.session);

        Log.e("summary_XML", xml);

        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException ignored) {
        }
        // A DOMException from parsing is swallowed, so a malformed reply takes the same early
        // return as a null document and adds nothing to results.
        if (doc == null) {
            return null;
        }

        NodeList packages = doc.getElementsByTagName("packages");
        for (int i = 0; i < packages.getLength(); i++) {
            org.w3c.dom.Element pkg = (Element) packages.item(i);
            // Each package gets its own map, so results gains one entry per "packages" element, in
            // document order.
            HashMap<String, String> row = new HashMap<>();
            row.put("balance", XmlFetcher.getTagText(pkg, "balance"));
            results.add(row);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // doInBackground returns early on an unparsable reply, leaving the list empty.
        if (results.isEmpty()) return;
        // Only the first package is shown: with packages holding 10 and 25, the label reads "Point
        // : 10".
        HashMap<String, String> row =
                (HashMap<String, String>) results.get(0);
        String balance = row.get("balance");
        Log.e("summary_XML", balance);
        setting.pointsText.setText("Point : " + balance);
    }
}
