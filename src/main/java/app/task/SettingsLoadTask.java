/*
 * Downloads the user's playback settings for the current language and session, copies them into
 * HomeActivity's static fields, and shows them on the settings screen's buttons. doInBackground
 * treats a reply that fails to parse, or that has no result elements, as a connection failure. In
 * that case it shows a toast, cancels the task and finishes the activity. onPostExecute builds
 * each button label from a string resource followed by the matching HomeActivity static.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.OtherSetting;
import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SettingsLoadTask extends AsyncTask {
    public final  OtherSetting setting;
    public final  ArrayList      results;

    public SettingsLoadTask(OtherSetting setting, ArrayList arrayList) {
        this.setting = setting;
        this.results = arrayList;
    }

    public final Object doInBackground(Object[] objArr) {
        XmlFetcher fetcher = new XmlFetcher();
        // The session goes in the query string, so the reply is tied to the logged-in user.
        String xml = fetcher.fetch(setting.apiBaseUrl + "settings/?lang=" + OtherSetting.language + "&user_loggedsession=" + OtherSetting.session);
        Document xmlDoc = null;
        Log.e("XML", xml);
        try {
            xmlDoc = XmlFetcher.parseXml(xml);
            NodeList nodeList = xmlDoc.getElementsByTagName("result");
            Log.d("nl", String.valueOf(nodeList.getLength()));
            // A reply that parses but holds no result elements is handled like a failed
            // connection.
            if (nodeList.getLength() <= 0) {
                xml = "";
            }

        } catch (Exception e) {
            Log.e("parse error", e.toString());
            xml = "";
        }
        if (Objects.equals(xml, "")) {
            // Toasts must be shown from the UI thread
            setting.runOnUiThread(() -> Toast.makeText(setting.getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show());
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the labels
            // are not refreshed. This method still runs on to its end.
            cancel(true);
            setting.finish();
        }
        if (xmlDoc != null) {
            NodeList nodeList = xmlDoc.getElementsByTagName("result");
            // Every result element overwrites the same HomeActivity statics, so when there are
            // several results the last one wins.
            for (int i = 0; i < nodeList.getLength(); i++) {
                HashMap h = new HashMap<>();
                Element e = (Element) nodeList.item(i);
                HomeActivity.tvServer = XmlFetcher.getTagText(e, "v3_server");
                HomeActivity.tvQuality = XmlFetcher.getTagText(e, "v3_res");
                HomeActivity.vodServer = XmlFetcher.getTagText(e, "vod_server");
                HomeActivity.vodQuality = XmlFetcher.getTagText(e, "vod_default_res");
                HomeActivity.vodAudio = XmlFetcher.getTagText(e, "vod_default_audio");
                HomeActivity.vodSubs = XmlFetcher.getTagText(e, "vod_default_subs");
                // An empty map is added per result, so results ends with one entry for each result
                // element.
                results.add(h);
            }
        }
        return null;
    }

    public final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // The labels come from the HomeActivity statics, not from results.
        setting.tvResButton.setText(setting.getResources().getString(R.string.TVQuality) + " " + HomeActivity.tvQuality);
        setting.tvServerButton.setText(setting.getResources().getString(R.string.TVServer) + " " + HomeActivity.tvServer);
        setting.vodResButton.setText(setting.getResources().getString(R.string.VODQuality) + " " + HomeActivity.vodQuality);
        setting.vodServerButton.setText(setting.getResources().getString(R.string.VODServer) + " " + HomeActivity.vodServer);
        setting.vodAudioButton.setText(setting.getResources().getString(R.string.audio) + " " + HomeActivity.vodAudio);
        setting.vodSubButton.setText(setting.getResources().getString(R.string.subs) + " " + HomeActivity.vodSubs);
        // overlayDelay is in milliseconds, and integer division shows whole seconds, e.g. 2500 shows
        // "2".
        setting.delayText.setText(String.valueOf(HomeActivity.overlayDelay / 1000));
    }
}
