/*
 * Loads the saved playback position of a movie for the current session and labels the details
 * screen's play button from it. The position is fetched as XML in the background and kept in the
 * shared one-slot holder. It is then copied to the screen's movieExtra on the UI thread.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.MovieDetails;
import com.uflix.app.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class LastPositionLoader extends AsyncTask<Object, Void, Void> {
    public final MovieDetails details;
    public final String[] lastPosHolder;

    public LastPositionLoader(MovieDetails movieDetails, String[] lastPosHolder) {
        this.details = movieDetails;
        this.lastPosHolder = lastPosHolder;
    }

    @Override
    public final Void doInBackground(Object... params) {
        Document document;
        MovieDetails movieDetails = this.details;
        String url = movieDetails.apiBaseUrl + "vod/get/lastpos/?movie_code=" + movieDetails.movieCode + "&user_loggedsession=" + MovieDetails.sessionId;
        String xml = new XmlFetcher().fetch(url);
        // Set to "0" before parsing, so a failed fetch or a reply with no result element leaves
        // the button as plain play.
        this.lastPosHolder[0] = "0";
        // The session token is left out of the log
        Log.e("XMLURL", movieDetails.apiBaseUrl + "vod/get/lastpos/?movie_code=" + movieDetails.movieCode);
        Log.e("XML", xml);
        try {
            document = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
            document = null;
        }
        if (document != null) {
            NodeList results = document.getElementsByTagName("result");
            for (int i = 0; i < results.getLength(); i++) {
                // With several result elements, the last one's lastpos wins.
                this.lastPosHolder[0] = XmlFetcher.getTagText((Element) results.item(i), "lastpos");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.details.movieExtra = this.lastPosHolder[0];
        // "0" means no saved position and gives the plain play label; any other value shows the
        // resume label.
        if (this.lastPosHolder[0].equals("0")) {
            this.details.playButton.setText(this.details.getString(R.string.play_button));
        } else {
            this.details.playButton.setText(this.details.getString(R.string.play_resume_button));
        }
    }
}
