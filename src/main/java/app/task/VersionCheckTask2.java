/*
 * Fetches the latest app version data and returns it through one-element String arrays owned by
 * the caller, then sets SettingsActivity's latestVersion and updateUrl. A fetch or parse failure,
 * or a reply with no "app" element, cancels the task. onPostExecute then never runs, and the
 * activity fields keep their earlier values.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.SettingsActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VersionCheckTask2 extends AsyncTask {
    public final SettingsActivity activity;
    public final String[] versions;
    public final String[] versionNames;
    public final String[] changelogs;
    public final String[] apkUrls;
    public final String[] oldApkUrls;

    public VersionCheckTask2(SettingsActivity settingsActivity, String[] versions, String[] versionNames, String[] changelogs, String[] apkUrls, String[] oldApkUrls) {
        this.activity = settingsActivity;
        this.versions = versions;
        this.versionNames = versionNames;
        this.changelogs = changelogs;
        this.apkUrls = apkUrls;
        this.oldApkUrls = oldApkUrls;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        String url = this.activity.baseDomain + "/api-m/version_v3/";
        Document document = null;
        XmlFetcher fetcher = new XmlFetcher();
        String xml = "";
        try {
            xml = fetcher.fetch(url);
            Log.e("XML", xml);
        } catch (Exception e2) {
            Log.e("server error", e2.toString());
        }
        try {
            document = XmlFetcher.parseXml(xml);
            NodeList tagsByName = document.getElementsByTagName("app");
            Log.d("nl", String.valueOf(tagsByName.getLength()));
            if (tagsByName.getLength() == 0) {
                cancel(true);
            }
        } catch (Exception e3) {
            Log.e("parse error", e3.toString());
            cancel(true);
        }
        if (document != null) {
            NodeList tagsByName = document.getElementsByTagName("app");
            // Each "app" element overwrites slot 0 of every array, so with several elements the
            // last one wins.
            for (int i = 0; i < tagsByName.getLength(); i++) {
                Element element = (Element) tagsByName.item(i);
                this.versions[0] = XmlFetcher.getTagText(element, "last_version_v2");
                this.versionNames[0] = XmlFetcher.getTagText(element, "last_version");
                this.changelogs[0] = XmlFetcher.getTagText(element, "changelog_v2");
                this.apkUrls[0] = XmlFetcher.getTagText(element, "apk_url");
                this.oldApkUrls[0] = XmlFetcher.getTagText(element, "apk_url_oldversion");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        String value = "uflix";
        // value is the literal "uflix", so this test is always false and the else branch always
        // runs. The version therefore comes from last_version and the URL from apk_url_oldversion.
        if ("uflixv2".equals(value)) {
            this.activity.latestVersion = Integer.valueOf(this.versions[0]);
            value = this.apkUrls[0];
        } else {
            // Integer.valueOf throws NumberFormatException unless the text is a decimal integer:
            // "42" works, but "4.2" does not.
            this.activity.latestVersion = Integer.valueOf(this.versionNames[0]);
            value = this.oldApkUrls[0];
        }

        this.activity.updateUrl = value;

    }
}
