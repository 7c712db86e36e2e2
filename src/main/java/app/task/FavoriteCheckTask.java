/*
 * Asks the server in the background whether the movie shown on a MovieDetails screen is a favorite
 * of the logged-in user, then sets that screen's flag and button label. doInBackground writes the
 * answer into favResult[0], and onPostExecute reads it on the main thread. The shared array is the
 * only link between the two steps.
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

public final class FavoriteCheckTask extends AsyncTask {
    public final MovieDetails details;
    public final String[] favResult;

    public FavoriteCheckTask(MovieDetails details, String[] favResult) {
        this.details = details;
        this.favResult = favResult;
    }

    @Override
    public final Object doInBackground(Object... objects) {
        Document xmlDoc = null;
        String xml = new XmlFetcher().fetch(this.details.apiBaseUrl + "user/fav/get/vod/?movie_code=" + this.details.movieCode + "&user_loggedsession=" + MovieDetails.sessionId);
        // The reset to 0 means a failed parse, or a reply with no movie element, counts as not a
        // favorite.
        this.favResult[0] = "0";
        // the session id is kept out of the log
        Log.e("XMLURL", this.details.apiBaseUrl + "user/fav/get/vod/?movie_code=" + this.details.movieCode);
        Log.e("XML", xml);
        try {
            xmlDoc = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
        }
        if (xmlDoc != null) {
            NodeList movieList = xmlDoc.getElementsByTagName("movie");
            // With several movie elements, each one overwrites the slot, so the last isfav wins.
            for (int i = 0; i < movieList.getLength(); i++) {
                this.favResult[0] = XmlFetcher.getTagText((Element) movieList.item(i), "isfav");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Only the exact text 0 means not a favorite; any other isfav value sets TRUE and shows
        // the remove label.
        if (this.favResult[0].equals("0")) {
            this.details.isFavorite = Boolean.FALSE;
            this.details.favButton.setText(this.details.getResources().getString(R.string.addfav));
            return;
        }
        this.details.isFavorite = Boolean.TRUE;
        this.details.favButton.setText(this.details.getResources().getString(R.string.remfav));
    }
}
