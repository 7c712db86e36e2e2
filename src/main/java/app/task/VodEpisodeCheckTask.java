/*
 * Asks the server whether an episode is valid for the series code and season from the VOD player's
 * intent, then reloads, closes or rechecks the player from the reply. The reply's ep_result and
 * ep_id go into slots 0 and 1 of the shared array, which must have at least two slots. A null
 * ep_result cancels the task, so onCancelled runs instead of onPostExecute.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.VodPlayer2;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VodEpisodeCheckTask extends AsyncTask<Object, Void, Void> {
    public final String episode;
    public final String[] result;
    public final VodPlayer2 player;

    public VodEpisodeCheckTask(VodPlayer2 player, String episode, String[] result) {
        this.player = player;
        this.episode = episode;
        this.result = result;
    }

    @Override
    public final Void doInBackground(Object... params) {
        Document document;
        String url = this.player.apiBaseUrl + "series/get/episodes/check/?serie_code=" + this.player.getIntent().getStringExtra("CODE") + "&season=" + this.player.getIntent().getStringExtra("SEASON") + "&episode=" + this.episode;
        XmlFetcher xmlFetcher = new XmlFetcher();
        Log.e("xmlurl", url);
        String xml = xmlFetcher.fetch(url);
        try {
            document = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
            document = null;
        }
        if (document != null) {
            NodeList nodes = document.getElementsByTagName("ep_valid");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                this.result[0] = XmlFetcher.getTagText(element, "ep_result");
                // With several ep_valid elements, the last one's values win.
                this.result[1] = XmlFetcher.getTagText(element, "ep_id");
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
        if (this.result[0].equals("yes")) {
            this.player.episodeId = this.result[1];
            // Stops the poll timer, if there is one, before the reload.
            if (this.player.pollTimer != null) {
                this.player.pollTimer.cancel();
            }
            this.player.resumePosition = 1;
            // Lowers the episode number by one, so "5" becomes "4", then releases the current
            // player before loadContent starts again.
            this.player.episode = String.valueOf(Integer.parseInt(this.player.episode) - 1);
            this.player.releasePlayer();
            this.player.loadContent();
        } else if (this.result[0].equals("no")) {
            this.player.finish();
        } else {
            // Any other reply is rechecked as an episode number with a fresh two-slot array, while
            // the player keeps this episode and the reply's ep_id.
            this.player.episode = this.episode;
            this.player.episodeId = this.result[1];
            new VodEpisodeCheckTask(this.player, this.result[0], new String[2]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.player);
        }
    }
}
