/*
 * Reports the current playback position to the server in the background, and onPostExecute adds
 * nothing beyond the superclass. A first request goes to one of two listener paths. For series, a
 * second request also sends the season and episode.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.MovieDetails;

public final class PlaybackPositionTask extends AsyncTask {
    public final MovieDetails details;
    public final String position;

    public PlaybackPositionTask(final MovieDetails details, final String position) {
        this.details = details;
        this.position = position;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        // The is_xxx extra selects the xxx/listener path, and otherwise vod/listener is used. The
        // is_serie and plain cases build the same URL. Missing boolean extras count as false.
        final String reply = new XmlFetcher().fetch((this.details.getIntent().getExtras().getBoolean("is_xxx", false) ? (this.details.apiBaseUrl + "xxx/listener/?movie_code=" + this.details.movieCode + "&movie_lastposition=" + this.position + "&user_loggedsession=" + MovieDetails.sessionId) : (this.details.getIntent().getExtras().getBoolean("is_serie", false) ? (this.details.apiBaseUrl + "vod/listener/?movie_code=" + this.details.movieCode + "&movie_lastposition=" + this.position + "&user_loggedsession=" + MovieDetails.sessionId) : (this.details.apiBaseUrl + "vod/listener/?movie_code=" + this.details.movieCode + "&movie_lastposition=" + this.position + "&user_loggedsession=" + MovieDetails.sessionId))));
        Log.e("XML", reply);
        // For series, a second call to series/listener sends the serie_season and serie_episode
        // extras, or "na" when either is absent, with the same position.
        if (this.details.getIntent().getExtras().getBoolean("is_serie", false)) {
            final String seriesUrl = this.details.apiBaseUrl + "series/listener/?serie_code=" + this.details.movieCode + "&serie_season=" + this.details.getIntent().getExtras().getString("serie_season", "na") + "&serie_episode=" + this.details.getIntent().getExtras().getString("serie_episode", "na") + "&episode_lastposition=" + this.position + "&user_loggedsession=" + MovieDetails.sessionId;
            final String seriesReply = new XmlFetcher().fetch(seriesUrl);
            Log.e("xmlurllistenerserie", seriesReply);
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object o) {
        super.onPostExecute(o);
    }
}
