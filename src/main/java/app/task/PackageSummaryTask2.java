package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.ActivityPay_phone;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the user's package summary and adjusts the pay screen from it. Each packages element
 * becomes a map holding its allow_tm text, and that map is appended to the shared list.
 * onPostExecute consults only the first entry. When that value is "0", it shows the card detail
 * and hides both payment buttons.
 */
public final class PackageSummaryTask2 extends AsyncTask {
    public final ActivityPay_phone payActivity;
    public final ArrayList packages;

    public PackageSummaryTask2(ActivityPay_phone payActivity, ArrayList packages) {
        this.payActivity = payActivity;
        this.packages = packages;
    }

    @Override
    public final Object doInBackground(Object... params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(payActivity.apiBaseUrl + "user/summary/?user_loggedsession=" + ActivityPay_phone.session);
        Log.e("XML", xml);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {

        }
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("packages");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("allow_tm", XmlFetcher.getTagText(e, "allow_tm"));
                // The list is appended to and never cleared, so if the same list is reused across
                // runs, index 0 keeps the first run's value.
                packages.add(map);

            }

        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A failed or unparsable reply leaves the list empty and every payment method offered.
        if (packages.isEmpty()) return;
        String allowed = ((HashMap) packages.get(0)).get("allow_tm").toString();

        // Only the exact string "0" changes the layout; "1", empty text or anything else leaves
        // the default visibility.
        if (allowed.equals("0")) {
            payActivity.cardDetail.setVisibility(View.VISIBLE);
            payActivity.tmButton.setVisibility(View.GONE);

            payActivity.cardButton.setVisibility(View.GONE);
        }

    }
}
