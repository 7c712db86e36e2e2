/*
 * Fetches the app version record from the server and returns the version numbers, changelog and
 * APK URLs to the caller through shared single-element String arrays. doInBackground stores the
 * raw reply in setting.replyXml and parses it. It cancels the task when parsing fails or no app
 * element is present. onPostExecute, which AsyncTask skips after a cancel, sets the settings
 * screen's latestVersionCode and updateUrl.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.OtherSetting;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VersionCheckTask extends AsyncTask {
    /**
     * Each array acts as an out-parameter: only index 0 is written, and any holder of the same
     * array sees the value.
     */
    public final String[]      lastVersionV2;
    public final String[]      lastVersion;
    public final String[]      changelog;
    public final String[]      apkUrl;
    public final String[]      apkUrlOldVersion;
    public final OtherSetting setting;

    public VersionCheckTask(OtherSetting setting, String[] lastVersionV2, String[] lastVersion, String[] changelog, String[] apkUrl, String[] apkUrlOldVersion) {
        this.setting = setting;
        this.lastVersionV2 = lastVersionV2;
        this.lastVersion = lastVersion;
        this.changelog = changelog;
        this.apkUrl = apkUrl;
        this.apkUrlOldVersion = apkUrlOldVersion;
    }

    public final Object doInBackground(Object[] objArr) {
        Document xmlDoc = null;
        String url = setting.baseDomain + "/api-m/version_v3/";
        XmlFetcher fetcher = new XmlFetcher();
        try {
            // On a fetch exception, replyXml keeps its previous value and is still parsed
            // below.
            setting.replyXml = fetcher.fetch(url);
            Log.e("XML",setting.replyXml);

        }
        catch (Exception e) {
            Log.e("server error", e.toString());
        }
        try {
            xmlDoc = XmlFetcher.parseXml(setting.replyXml);
            NodeList nl = xmlDoc.getElementsByTagName("app");
            Log.d("nl", String.valueOf(nl.getLength()));
            // cancel does not stop this method. It runs on, and with a parsed document that has no
            // app elements the loop below writes nothing.
            if (nl.getLength() == 0) {
                cancel(true);
            }
        } catch (Exception e2) {
            Log.e("parse error", e2.toString());
            cancel(true);
        }
        if (xmlDoc != null) {
            NodeList apps = xmlDoc.getElementsByTagName("app");
            // When there are several app elements, each overwrites index 0, so the last one wins.
            for (int i = 0; i < apps.getLength(); i++) {
                Element appElement = (Element) apps.item(i);
                lastVersionV2[0] = fetcher.getTagText(appElement, "last_version_v2");
                lastVersion[0] = fetcher.getTagText(appElement, "last_version");
                changelog[0] = fetcher.getTagText(appElement, "changelog_v2");
                apkUrl[0] = fetcher.getTagText(appElement, "apk_url");
                apkUrlOldVersion[0] = fetcher.getTagText(appElement, "apk_url_oldversion");
            }
        }
        return null;
    }

    public final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        String updateUrl;
        // Pick the version code and APK url for this build flavour
        if ("exampleapp".equals("exampleappv2")) {
            setting.latestVersionCode = Integer.valueOf(lastVersionV2[0]);
            updateUrl = apkUrl[0];
        } else {
            setting.latestVersionCode = Integer.valueOf(lastVersion[0]);
            updateUrl = apkUrlOldVersion[0];
        }
        setting.updateUrl = updateUrl;
    }
}
