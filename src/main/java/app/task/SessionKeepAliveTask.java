/*
 * Checks in the background that the logged-in session is still valid and sends the user back to
 * login if it is not. The request carries the static session id and the app version with "_new"
 * added when the layout is "uflixv2", or "_classic" otherwise. The reply's "result" from each
 * "sdata" element goes into slot 0 of the shared holder. On the main thread any value other than
 * "ok" cancels the home refresh timer, finishes both the stored home instance and this activity,
 * and starts MainActivity.
 */
package app.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;

import java.util.Objects;
import java.util.Timer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SessionKeepAliveTask extends AsyncTask {
    public final HomeActivity activity;
    public final String[] statusHolder;

    public SessionKeepAliveTask(HomeActivity homeActivity, String[] statusHolder) {
        this.activity = homeActivity;
        this.statusHolder = statusHolder;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        String appver;
        // Objects.equals allows a null layoutVersion, which then counts as classic.
        if (Objects.equals(HomeActivity.layoutVersion, "uflixv2")) {
            appver = MainActivity.appVersion + "_new";
        } else {
            appver = MainActivity.appVersion + "_classic";
        }
        String url = activity.apiBaseUrl + "user/keepalive/?appversion=" + appver + "&user_loggedsession=" + HomeActivity.sessionId;
        String xmlResponse = new XmlFetcher().fetch(url);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xmlResponse);
        } catch (DOMException ex) {
        }
        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName("sdata");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                // Each "sdata" element overwrites slot 0, so the last one wins.
                statusHolder[0] = XmlFetcher.getTagText(e, "result");
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        HomeActivity homeActivity = activity;
        super.onPostExecute(result);
        String status = statusHolder[0];
        try {
            // Anything but "ok" means the session is gone: back to the login screen
            if (!status.equals("ok")) {
                Toast.makeText(homeActivity.getApplicationContext(), "Session Expired, please log in again", Toast.LENGTH_LONG).show();
                Timer timer = HomeActivity.refreshTimer;
                // The timer is static and may be null, and cancelling it stops further refreshes
                // after logout.
                if (timer != null) {
                    timer.cancel();
                }
                // Home is finished first, then login is started (its hand-on to home clears any
                // screen left above), then this activity closes.
                HomeActivity.instance.finish();
                homeActivity.startActivity(new Intent(homeActivity.getApplicationContext(), MainActivity.class));
                homeActivity.finish();
            }
        } catch (Exception e) {
            System.out.println("Error " + e.getMessage());
        }
    }

}
