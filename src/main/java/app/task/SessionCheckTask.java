/*
 * Checks the stored login session against the server's user summary in the background. It then
 * either sends the user back to login or opens the settings screen for the device type.
 * doInBackground appends one status map per session element to the shared results list, and
 * onPostExecute reads the first entry on the main thread. Toasts and the login intent go through
 * the static HomeActivity.instance, while the settings intent uses the activity passed in.
 */
package app.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.OtherSetting_Phone;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SessionCheckTask extends AsyncTask {
    public final HomeActivity activity;
    public final ArrayList results;

    /**
     * results is only appended to here, never cleared. If the list already holds entries,
     * onPostExecute reads the oldest one instead of this reply's status.
     */
    public SessionCheckTask(HomeActivity activity, ArrayList results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public final Object doInBackground(Object... objects) {
        Document xmlDoc = null;
        // The session id is sent as a query parameter. A DOMException while parsing leaves xmlDoc
        // null, so no entry is added and onPostExecute reports the connection failure.
        String xml = new XmlFetcher().fetch(this.activity.apiBaseUrl + "user/summary/?user_loggedsession=" + HomeActivity.sessionId);
        try {
            xmlDoc = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
        }
        if (xmlDoc != null) {
            NodeList sessionList = xmlDoc.getElementsByTagName("session");
            for (int i = 0; i < sessionList.getLength(); i++) {
                Element sessionElement = (Element) sessionList.item(i);
                HashMap<String, String> entry = new HashMap<>();
                entry.put("status", XmlFetcher.getTagText(sessionElement, "status"));
                this.results.add(entry);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Only the first entry is read. With none (no reply, no XML or no <session>) the failure is
        // shown and nothing opens.
        if (this.results.isEmpty()) {
            Toast.makeText(HomeActivity.instance, "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
            return;
        }
        String status = (String) ((HashMap) this.results.get(0)).get("status");
        // Only the exact value nosession sends the user to MainActivity; any other status,
        // including an empty one, counts as a live session.
        if (status.equals("nosession")) {
            Toast.makeText(HomeActivity.instance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(HomeActivity.instance, MainActivity.class);
            HomeActivity.instance.startActivity(loginIntent);
        } else {
            // screenType "tablet" opens OtherSetting, and any other value opens
            // OtherSetting_Phone.
            Intent settingsIntent = HomeActivity.screenType.equals("tablet") ? new Intent(this.activity.getApplicationContext(), OtherSetting.class) : new Intent(this.activity, OtherSetting_Phone.class);
            this.activity.startActivity(settingsIntent);
        }
    }
}
