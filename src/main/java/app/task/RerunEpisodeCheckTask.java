/*
 * Asks the server whether an episode of the series named by the activity's CODE and SEASON extras
 * is valid, then acts on the ep_result text. "yes" resets startPosition to 1, advances the
 * activity's episode by one and starts RerunPlayerTask. "no" finishes the activity. Any other
 * value restores the episode field and starts a new check, using the returned value as its
 * episode. A null result cancels the task instead.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.RerunPlayerActivity2;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class RerunEpisodeCheckTask extends AsyncTask {
    public final RerunPlayerActivity2 activity;
    public final String episode;
    public final String[] checkResult;

    public RerunEpisodeCheckTask(final RerunPlayerActivity2 activity, final String episode, final String[] checkResult) {
        this.activity = activity;
        this.episode = episode;
        this.checkResult = checkResult;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final XmlFetcher fetcher = new XmlFetcher();
        final String serieCode = this.activity.getIntent().getStringExtra("CODE");
        final String season = this.activity.getIntent().getStringExtra("SEASON");
        final String url = this.activity.apiurl + "series/get/episodes/check/?serie_code=" + serieCode + "&season=" + season + "&episode=" + this.episode;
        Log.e("xmlurl", url);
        final String reply = fetcher.fetch(url);
        Log.e("xml", reply);
        Document xml = null;
        try {
            xml = XmlFetcher.parseXml(reply);
        }
        catch (DOMException ex) {}

        if (xml != null) {
            final NodeList elementsByTagName = xml.getElementsByTagName("ep_valid");
            // Each ep_valid element overwrites checkResult[0], so the last one wins.
            for (int n = 0; n < elementsByTagName.getLength(); ++n) {
                final Element element = (Element) elementsByTagName.item(n);
                this.checkResult[0] = XmlFetcher.getTagText(element, "ep_result");
            }
        }
        // A failed fetch or a reply without ep_valid leaves checkResult[0] null: nothing to act on.
        if (this.checkResult[0] == null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the equals
            // calls below never see null.
            cancel(true);
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        final String s = this.checkResult[0];
        Log.e("pinresult", s);
        if (this.checkResult[0].equals("yes")) {
            this.activity.startPosition = 1;
            // Example: episode "4" becomes "5". The field must hold an integer string, or valueOf
            // throws.
            activity.episode = String.valueOf(Integer.valueOf(activity.episode) + 1);
            new RerunPlayerTask(this.activity, new String[1]).execute();
        }
        else if (this.checkResult[0].equals("no")) {
            this.activity.finish();
        }
        else {
            // The server's reply becomes the episode argument of the next check. The chain repeats
            // until a reply is "yes" or "no", or no result arrives.
            this.activity.episode = this.episode;
            new RerunEpisodeCheckTask(this.activity, this.checkResult[0], new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.activity);
        }
    }
}
