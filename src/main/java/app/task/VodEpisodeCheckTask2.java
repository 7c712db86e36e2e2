/*
 * Checks the next episode for VodPlayer2 and also reads ep_id into result[1]. "yes" stores the id,
 * stops the poll timer if there is one, resets resumePosition to 1, increments the episode,
 * releases the player and loads the new content. "no" finishes the player. Any other value
 * restores the episode, stores the id and starts another check with the returned value as its
 * episode and a fresh two-slot array.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.VodPlayer2;


import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VodEpisodeCheckTask2 extends AsyncTask {
    public final VodPlayer2 player;
    public final String episode;
    /**
     * result needs at least two slots: [0] for ep_result and [1] for ep_id. The last ep_valid
     * element decides both.
     */
    public final String[] result;

    public VodEpisodeCheckTask2(final VodPlayer2 player, final String episode, final String[] result) {
        this.player = player;
        this.episode = episode;
        this.result = result;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final XmlFetcher fetcher = new XmlFetcher();
        final String serieCode = this.player.getIntent().getStringExtra("CODE");
        final String season = this.player.getIntent().getStringExtra("SEASON");
        final String url = this.player.apiBaseUrl + "series/get/episodes/check/?serie_code=" + serieCode + "&season=" + season + "&episode=" + this.episode;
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
            for (int n = 0; n < elementsByTagName.getLength(); ++n) {
                final Element element = (Element) elementsByTagName.item(n);
                this.result[0] = XmlFetcher.getTagText(element, "ep_result");
                this.result[1] = XmlFetcher.getTagText(element, "ep_id");
            }
        }
        // A failed fetch or a reply without ep_valid leaves result[0] null: nothing to act on.
        if (this.result[0] == null) {
            // After cancel, onCancelled runs instead of onPostExecute, so the branches below
            // always have a non-null result[0].
            cancel(true);
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        final String s = this.result[0];
        Log.e("pinresult", s);
        if (this.result[0].equals("yes")) {
            this.player.episodeId = this.result[1];
            if (this.player.pollTimer != null) {
                this.player.pollTimer.cancel();
            }
            this.player.resumePosition = 1;
            // Example: episode "4" becomes "5". episodeId, resumePosition and episode are all set,
            // and releasePlayer is called, before loadContent runs.
            player.episode = String.valueOf(Integer.parseInt(player.episode) + 1);
            this.player.releasePlayer();
            this.player.loadContent();
        }
        else if (this.result[0].equals("no")) {
            this.player.finish();
        }
        else {
            this.player.episode = this.episode;
            this.player.episodeId = this.result[1];
            // Example: a reply of "7" starts a check for episode "7", and the chain goes on until
            // a reply is "yes" or "no", or no result arrives.
            new VodEpisodeCheckTask2(this.player, this.result[0], new String[2]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.player);
        }
    }
}
