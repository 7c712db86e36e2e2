package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.MovieDetails;
import com.uflix.app.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the saved playback position of one movie and labels the play button as Play or Resume
 * accordingly.
 */
public final class LastPositionLoader extends AsyncTask<Object, Void, Void> {
    public final MovieDetails details;
    public final String[] lastPosHolder;

    public LastPositionLoader(MovieDetails movieDetails, String[] strArr) {
        this.details = movieDetails;
        this.lastPosHolder = strArr;
    }

    @Override
    public final Void doInBackground(Object... params) {
        Document parseXml;
        MovieDetails movieDetails = this.details;
        String stringBuilder = movieDetails.apiBaseUrl + "vod/get/lastpos/?movie_code=" + movieDetails.movieCode + "&user_loggedsession=" + MovieDetails.sessionId;
        String fetch = new XmlFetcher().fetch(stringBuilder);
        // Set before parsing, so a failed fetch or a missing result still means "start from the
        // beginning".
        this.lastPosHolder[0] = "0";
        // The session token is left out of the log
        Log.e("XMLURL", movieDetails.apiBaseUrl + "vod/get/lastpos/?movie_code=" + movieDetails.movieCode);
        // Logs the whole response body.
        Log.e("XML", fetch);
        try {
            parseXml = XmlFetcher.parseXml(fetch);
        } catch (DOMException unused) {
            parseXml = null;
        }
        if (parseXml != null) {
            NodeList elementsByTagName = parseXml.getElementsByTagName("result");
            // With several result elements, the last lastpos wins.
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                this.lastPosHolder[0] = XmlFetcher.getTagText((Element) elementsByTagName.item(i), "lastpos");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        this.details.movieExtra = this.lastPosHolder[0];
        // Only the exact text "0" means no resume point; any other value, including an empty one,
        // shows Resume.
        if (this.lastPosHolder[0].equals("0")) {
            this.details.playButton.setText(this.details.getString(R.string.play_button));
        } else {
            this.details.playButton.setText(this.details.getString(R.string.play_resume_button));
        }
    }
}
