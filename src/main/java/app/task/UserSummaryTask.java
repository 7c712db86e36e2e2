/*
 * Loads the account summary for OtherSetting. doInBackground fetches user/summary for the static
 * session. If the reply fails to parse or has no <packages> element, the task closes the screen
 * and cancels itself. Otherwise it collects username, phone, email, allow_tm and contact_details
 * from each <packages> element into summaryList. onPostExecute fills the settings fields from the
 * first entry and hides the payment options when allow_tm is "0".
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import app.player.ViewActionRunnable;

import com.melvizo.tvapp.OtherSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class UserSummaryTask extends AsyncTask {

    public final OtherSetting settings;
    public final ArrayList summaryList;

    public UserSummaryTask(OtherSetting settings, ArrayList summaryList) {
        this.settings = settings;
        this.summaryList = summaryList;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        String reqUrl = settings.apiBaseUrl
                + "user/"
                + "summary/"
                + "?user_loggedsession=" + OtherSetting.session;

        String resXml = new XmlFetcher().fetch(reqUrl);
        Log.e("XML", resXml);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(resXml);
            NodeList nl = doc.getElementsByTagName("packages");
            Log.d("nl", String.valueOf(nl.getLength()));
            // Zero <packages> elements counts as a failed reply, handled the same way as a parse
            // error.
            if (nl.getLength() <= 0) {
                resXml = "";
            }
        } catch (Exception e) {
            // Catching Exception also covers a null doc, since calling getElementsByTagName on it
            // would throw inside this block.
            Log.e("parse error", e.toString());
            resXml = "";
        }
        // no usable reply: close the screen
        if (Objects.equals(resXml, "")) {
            // This runs on the worker thread, so the view change is posted through runOnUiThread,
            // with this task passed to ViewActionRunnable in mode 7.
            settings.runOnUiThread(new ViewActionRunnable(7, this));
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute. So onPostExecute
            // runs only when summaryList holds at least one entry.
            cancel(true);
            settings.finish();

        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("packages");

            // looping through all <packages> nodes
            for (int i = 0; i < nl.getLength(); i++) {

                Element e = (Element) nl.item(i);

                HashMap<String, String> map = new HashMap<>();

                map.put("username", XmlFetcher.getTagText(e, "username"));
                map.put("phone", XmlFetcher.getTagText(e, "phone"));
                map.put("email", XmlFetcher.getTagText(e, "email"));
                map.put("allow_tm", XmlFetcher.getTagText(e, "allow_tm"));
                map.put("contact_details", XmlFetcher.getTagText(e, "contact_details"));

                summaryList.add(map);
            }
        }

        return null;

    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Only the first entry is shown.
        String username = ((HashMap<String, String>) summaryList.get(0)).get("username");
        String phone = ((HashMap<String, String>) summaryList.get(0)).get("phone");
        String email = ((HashMap<String, String>) summaryList.get(0)).get("email");
        settings.resellerContactText.setText(((HashMap<String, String>) summaryList.get(0)).get("contact_details"));
        settings.nameText.setText("" + username);
        settings.phoneText.setText("" + phone);
        settings.emailEdit.setText("" + email);


        // An allow_tm of "0" shows the unavailable notice, hides the three payment views and makes
        // two of them unfocusable.
        if (((HashMap<String, String>) summaryList.get(0)).get("allow_tm").equals("0")) {
            settings.payUnavailableLayout.setVisibility(View.VISIBLE);
            settings.payCLayout.setVisibility(View.GONE);
            settings.payTmLayout.setVisibility(View.GONE);
            settings.payTmContainer.setVisibility(View.GONE);
            settings.payCLayout.setFocusable(false);
            settings.payTmLayout.setFocusable(false);
        }
    }
}
