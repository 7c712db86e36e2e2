/*
 * Asks the server whether an episode is valid for the series code and season from the rerun
 * player's intent, then steers the player from the reply. The reply text goes into the shared
 * result slot. A null slot cancels the task, and by AsyncTask rules onCancelled then runs instead
 * of onPostExecute, so onPostExecute only sees a non-null reply.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.RerunPlayerActivity2;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class EpisodeCheckTask extends AsyncTask<Object, Void, Void> {
    public final RerunPlayerActivity2 activity;
    public final String episode;
    public final String[] result;

    public EpisodeCheckTask(RerunPlayerActivity2 activity, String episode, String[] result) {
        this.activity = activity;
        this.episode = episode;
        this.result = result;
    }

    @Override
    public final Void doInBackground(Object... params) {
        Document doc;
        String url = this.activity.apiurl + "series/get/episodes/check/?serie_code=" + this.activity.getIntent().getStringExtra("CODE") + "&season=" + this.activity.getIntent().getStringExtra("SEASON") + "&episode=" + this.episode;
        XmlFetcher xmlFetcher = new XmlFetcher();
        Log.e("xmlurl", url);
        String xml = xmlFetcher.fetch(url);
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
            doc = null;
        }
        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("ep_valid");
            for (int i = 0; i < nodes.getLength(); i++) {
                // With several ep_valid elements, the last one's ep_result wins.
                this.result[0] = XmlFetcher.getTagText((Element) nodes.item(i), "ep_result");
            }
        }
        // A failed fetch or a reply without ep_valid leaves result[0] null: nothing to act on.
        if (this.result[0] == null) {
            cancel(true);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void ignored) {
        super.onPostExecute(ignored);
        if (this.result[0].equals("yes")) {
            RerunPlayerActivity2 activity = this.activity;
            // On "yes", startPosition becomes 1 and the episode number is lowered by one before
            // RerunPlayerTask runs, so "5" becomes "4". A non-numeric episode throws
            // NumberFormatException.
            activity.startPosition = 1;
            activity.episode = String.valueOf(Integer.valueOf(activity.episode).intValue() - 1);
            new RerunPlayerTask(activity, new String[1]).execute();
        } else if (this.result[0].equals("no")) {
            this.activity.finish();
        } else {
            // Any other reply is taken as the next episode to check: the activity keeps the
            // episode just checked, and a fresh task with a new slot checks the reply's value.
            this.activity.episode = this.episode;
            new EpisodeCheckTask(this.activity, this.result[0], new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.activity);
        }
    }
}
