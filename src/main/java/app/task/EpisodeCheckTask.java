package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.RerunPlayerActivity2;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the server whether an episode of the CODE/SEASON series is valid and acts on ep_result.
 * result[0] must be non-null by onPostExecute.
 */
public final class EpisodeCheckTask extends AsyncTask<Object, Void, Void> {
    public final RerunPlayerActivity2 activity;
    public final String episode;
    public final String[] result;

    public EpisodeCheckTask(RerunPlayerActivity2 rerunPlayerActivity2, String str, String[] strArr) {
        this.activity = rerunPlayerActivity2;
        this.episode = str;
        this.result = strArr;
    }

    @Override
    public final Void doInBackground(Object... params) {
        Document parseXml;
        // Series code and season are read from the activity's launch intent on each run.
        String stringBuilder = this.activity.apiurl + "series/get/episodes/check/?serie_code=" + this.activity.getIntent().getStringExtra("CODE") + "&season=" + this.activity.getIntent().getStringExtra("SEASON") + "&episode=" + this.episode;
        XmlFetcher xmlFetcher = new XmlFetcher();
        Log.e("xmlurl", stringBuilder);
        String fetch = xmlFetcher.fetch(stringBuilder);
        try {
            parseXml = XmlFetcher.parseXml(fetch);
        } catch (DOMException unused) {
            parseXml = null;
        }
        if (parseXml != null) {
            NodeList elementsByTagName = parseXml.getElementsByTagName("ep_valid");
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                this.result[0] = XmlFetcher.getTagText((Element) elementsByTagName.item(i), "ep_result");
            }
        }
        // A failed fetch or a reply without ep_valid leaves result[0] null: nothing to act on.
        if (this.result[0] == null) {
            cancel(true);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        // "yes" steps episode back by one before starting RerunPlayerTask, e.g. "5" becomes "4". A
        // non-numeric episode throws NumberFormatException.
        if (this.result[0].equals("yes")) {
            RerunPlayerActivity2 rerunPlayerActivity2 = this.activity;
            rerunPlayerActivity2.unusedIndex = 1;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Integer.valueOf(rerunPlayerActivity2.episode).intValue() - 1);
            stringBuilder.append("");
            rerunPlayerActivity2.episode = stringBuilder.toString();
            String[] strArr = new String[1];
            new RerunPlayerTask(rerunPlayerActivity2, strArr).execute(new Void[0]);
        } else if (this.result[0].equals("no")) {
            this.activity.finish();
        } else {
            this.activity.episode = this.episode;
            String str = this.result[0];
            String[] strArr = new String[1];
            new EpisodeCheckTask(this.activity, str, strArr).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.activity);
        }
    }
}
