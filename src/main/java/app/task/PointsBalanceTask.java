/*
 * Fetches the user summary and shows the points balance and contact details on the packages
 * screen. doInBackground adds one map per packages element, holding balance and contact_details,
 * to the caller's list. onPostExecute reads the first entry, parses the balance as an integer and
 * fills the two text views. On a failed or empty reply the task cancels itself and finishes the
 * activity.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PointsBalanceTask extends AsyncTask {
    public final PackagesActivity packagesActivity;
    public final ArrayList packages;

    public PointsBalanceTask(PackagesActivity activity, ArrayList packagesList) {
        this.packagesActivity = activity;
        this.packages = packagesList;
    }

    @Override
    public final Object doInBackground(Object... params) {
        XmlFetcher fetcher = new XmlFetcher();
        String url = packagesActivity.baseUrl + "user/summary/?user_loggedsession=" + packagesActivity.session;
        String xml = fetcher.fetch(url);
        Log.e("XML", xml);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
            NodeList nl = doc.getElementsByTagName("packages");
            Log.d("nl", String.valueOf(nl.getLength()));
            // A reply that parses but has no packages element counts as a failure.
            if (nl.getLength() <= 0) {
                xml = "";
            }
        } catch (Exception e) {
            Log.e("parse error", e.toString());
            xml = "";
        }

        if (Objects.equals(xml, "")) {
            // Toasts must be shown from the UI thread
            packagesActivity.runOnUiThread(() -> Toast.makeText(packagesActivity.getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG)
                    .show());
            // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so the
            // packages.get(0) read there is not reached when nothing was loaded.
            cancel(true);
            packagesActivity.finish();
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("packages");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                HashMap map = new HashMap();
                map.put("balance", XmlFetcher.getTagText(e, "balance"));
                map.put("contact_details", XmlFetcher.getTagText(e, "contact_details"));
                packages.add(map);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Only the first package entry is used; later entries stay in the list unread.
        String balance = (String) ((HashMap) packages.get(0)).get("balance");
        String contactDetails = (String) ((HashMap) packages.get(0)).get("contact_details");
        // balance must be a decimal integer string; for example "120" gives points 120 and the
        // label "Your points balance: 120". Other text makes Integer.valueOf throw.
        packagesActivity.points = Integer.valueOf(balance);
        packagesActivity.contactDetails = contactDetails;
        packagesActivity.balanceText.setText("Your points balance: " + packagesActivity.points);
        packagesActivity.contactText.setText(packagesActivity.contactDetails);
    }
}
