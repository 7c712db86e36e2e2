/*
 * Fetches the user's playback settings, stores them in static HomeActivity fields, then writes
 * them into SettingsActivity's button labels. doInBackground parses each "result" element, copying
 * the server, quality, audio and subtitle defaults. onPostExecute reads those same static fields
 * back on the UI thread. If no document comes back, the screen shows a toast, the task is
 * cancelled and the activity finishes.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.SettingsActivity;
import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SettingsLoader extends AsyncTask {
    public final SettingsActivity activity;
    public final ArrayList list;

    public SettingsLoader(SettingsActivity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        SettingsActivity settingsActivity = this.activity;
        // language and session are static SettingsActivity fields read straight into the URL, so
        // they must be set before the task runs.
        String xml = xmlFetcher.fetch(settingsActivity.apiUrl + "settings/?lang=" + SettingsActivity.language + "&user_loggedsession=" + SettingsActivity.session);
        // the session token is kept out of the log
        Log.e("XMLURL", settingsActivity.apiUrl + "settings/?lang=" + SettingsActivity.language + "&user_loggedsession=");
        Log.e("XML", xml);
        Document document = null;
        try {
            document = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
        }
        if (document == null) {
            // Toasts must be shown from the UI thread
            settingsActivity.runOnUiThread(() -> Toast.makeText(settingsActivity.getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show());
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
            // button labels are not rewritten after a failed load.
            cancel(true);
            settingsActivity.finish();
        }
        if (document != null) {
            NodeList elementsByTagName = document.getElementsByTagName("result");
            // With several result elements, each one overwrites the same static fields, so the
            // last one wins. An empty map is added per element, so the list only counts them.
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                HashMap hashMap = new HashMap();
                Element element = (Element) elementsByTagName.item(i);
                HomeActivity.tvServer = XmlFetcher.getTagText(element, "v3_server");
                HomeActivity.tvQuality = XmlFetcher.getTagText(element, "v3_res");
                HomeActivity.vodServer = XmlFetcher.getTagText(element, "vod_server");
                HomeActivity.vodQuality = XmlFetcher.getTagText(element, "vod_default_res");
                HomeActivity.vodAudio = XmlFetcher.getTagText(element, "vod_default_audio");
                HomeActivity.vodSubs = XmlFetcher.getTagText(element, "vod_default_subs");
                this.list.add(hashMap);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        SettingsActivity settingsActivity = this.activity;
        settingsActivity.tvResButton.setText(settingsActivity.getResources().getString(R.string.DefaultQuality) + " " + HomeActivity.tvQuality);
        settingsActivity.tvServerButton.setText(settingsActivity.getResources().getString(R.string.DefaultServer) + " " + HomeActivity.tvServer);
        settingsActivity.vodResButton.setText(settingsActivity.getResources().getString(R.string.VODQuality) + " " + HomeActivity.vodQuality);
        settingsActivity.vodServerButton.setText(settingsActivity.getResources().getString(R.string.VODServer) + " " + HomeActivity.vodServer);
        settingsActivity.vodAudioButton.setText(settingsActivity.getResources().getString(R.string.audio) + " " + HomeActivity.vodAudio);
        settingsActivity.vodSubButton.setText(settingsActivity.getResources().getString(R.string.subs) + " " + HomeActivity.vodSubs);
        // overlayDelay is divided by 1000 before display, so a stored 5000 shows as "5".
        settingsActivity.delayText.setText(String.valueOf(HomeActivity.overlayDelay / 1000));
    }
}
