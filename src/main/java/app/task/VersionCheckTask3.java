package app.task;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melvizo.tvapp.MainActivity;
import com.uflix.app.R;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;
import app.player.ViewActionRunnable;

/**
 * Checks the server for the latest app version before startup continues. The background step
 * fetches the version XML into mainActivity.versionXml, parses it and copies the fields of each
 * app element into five one-slot arrays shared with the caller. The UI step compares the chosen
 * version with MainActivity.currentVersion and either shows an update dialog or resumes startup.
 * When no app element is found, three runnables are posted to the UI thread and the task cancels
 * itself. Under AsyncTask that means onCancelled runs instead of onPostExecute.
 */
public final class VersionCheckTask3 extends AsyncTask {
    public final MainActivity mainActivity;
    public final String[] latestVersionV2;
    public final String[] latestVersion;
    public final String[] changelog;
    public final String[] apkUrl;
    public final String[] oldApkUrl;


    public VersionCheckTask3(MainActivity mainActivity, String[] latestVersionV2, String[] latestVersion, String[] changelog, String[] apkUrl, String[] oldApkUrl) {
        this.mainActivity = mainActivity;
        this.latestVersionV2 = latestVersionV2;
        this.latestVersion = latestVersion;
        this.changelog = changelog;
        this.apkUrl = apkUrl;
        this.oldApkUrl = oldApkUrl;
    }

    @Override
    public final Object doInBackground(Object... params) {
        StringBuilder builder = new StringBuilder();
        String url = XmlFieldMapper.concat(builder, mainActivity.serverUrl, "/api-m/version_v3/");
        XmlFetcher fetcher = new XmlFetcher();
        try {
            // A fetch exception is only logged; versionXml then keeps its previous value, and the
            // parse below reads that value.
            mainActivity.versionXml = fetcher.fetch(url);
            Log.e("XML", mainActivity.versionXml);
        } catch (Exception e) {
            Log.e("server error", e.toString());
        }

        Document doc = null;
        // xml stays empty unless parsing succeeds and finds at least one app element, so it works
        // only as that flag.
        String xml = "";
        try {
            doc = XmlFetcher.parseXml(mainActivity.versionXml);
            NodeList nl = doc.getElementsByTagName("app");
            Log.d("nl", String.valueOf(nl.getLength()));
            if (nl.getLength() > 0) {
                xml = mainActivity.versionXml;
            }
        } catch (Exception e) {
            Log.e("parse error", e.toString());
        }
        if (Objects.equals(xml, "")) {
            // Runnables posted from this worker thread run on the UI thread in the order they are
            // posted.
            mainActivity.runOnUiThread(new ServerErrorRunnable(this, 0));
            mainActivity.runOnUiThread(new ViewActionRunnable(4, this));
            mainActivity.runOnUiThread(new ServerErrorRunnable(this, 1));
            // cancel(true) does not end this method: execution carries on to the copy loop, and
            // AsyncTask then skips onPostExecute.
            cancel(true);
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("app");
            // With several app elements, each pass overwrites the arrays, so the last one wins.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);

                latestVersionV2[0] = XmlFetcher.getTagText(e, "last_version_v2");
                latestVersion[0] = XmlFetcher.getTagText(e, "last_version");
                changelog[0] = XmlFetcher.getTagText(e, "changelog_v2");
                apkUrl[0] = XmlFetcher.getTagText(e, "apk_url");
                oldApkUrl[0] = XmlFetcher.getTagText(e, "apk_url_oldversion");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        String apkUrlToInstall;
        Integer newestVersion = MainActivity.currentVersion;
        // These two literals always differ, so the else branch always runs, using last_version and
        // apk_url_oldversion.
        if ("uflix".equals("uflixv2")) {
            newestVersion = Integer.valueOf(latestVersionV2[0]);
            apkUrlToInstall = apkUrl[0];
        } else {
            // Integer.valueOf throws NumberFormatException when last_version is not plain digits.
            newestVersion = Integer.valueOf(latestVersion[0]);
            apkUrlToInstall = oldApkUrl[0];
        }

        mainActivity.loadingView.setVisibility(View.GONE);
        mainActivity.contentView.setVisibility(View.VISIBLE);

        // Worked example: with currentVersion 12 and a server version of 13 the dialog appears;
        // with 13 and 13 startup continues.
        if (MainActivity.currentVersion < newestVersion) {
            //atualizar a app
            mainActivity.contentView.setVisibility(View.VISIBLE);

            String changelogText = changelog[0].replace("|", "<br>");

            // Worked example: "a|b" becomes "a<br>b", and fromHtml turns the break into a newline,
            // giving the plain text "a" and "b" on separate lines.
            final String message = Html.fromHtml(mainActivity.getResources().getString(R.string.new_version_text) + changelogText).toString();

            AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
            alert.setTitle(mainActivity.getResources().getString(R.string.new_version_title));
            alert.setMessage(message);

            alert.setPositiveButton(mainActivity.getResources().getString(R.string.generic_ok), new DialogClickListener2(this, apkUrlToInstall, 1));

            AlertDialog dialog = alert.create();
            dialog.show();
            if (Objects.equals(mainActivity.deviceType, "phone")) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // getButton only returns the button after show(), so this must stay below
            // dialog.show().
            View btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setLayoutParams(mainActivity.buttonParams);
            btnPositive.setBackgroundResource(R.drawable.buttons);
        } else {
            // When stayOnScreen is false, startup proceeds. Otherwise the content is shown and
            // focus moves to focusView.
            if (!mainActivity.stayOnScreen) {
                mainActivity.continueStartup();
            } else {
                if (mainActivity.stayOnScreen) {
                    mainActivity.contentView.setVisibility(View.VISIBLE);
                    mainActivity.focusView.requestFocus();
                }
            }
        }
    }
}
