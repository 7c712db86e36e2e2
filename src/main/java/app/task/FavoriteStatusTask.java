/*
 * Asks the server whether the activity's newestCode item is a favourite, then sets isFavorite and
 * the hero button label to match. doInBackground leaves its answer in the caller's one-element
 * status array, and onPostExecute reads it on the UI thread.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.app.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FavoriteStatusTask extends AsyncTask<Object, Object, Object> {
    public final HomeActivity activity;
    public final String[] status;

    public FavoriteStatusTask(HomeActivity activity, String[] status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final Object doInBackground(Object... params) {
        // Defaults to "0", so a failed fetch, an unparsable reply or a reply without a movie
        // element all count as not a favourite.
        this.status[0] = "0";
        XmlFetcher fetcher = new XmlFetcher();
        String xmlUrl = this.activity.apiBaseUrl + "user/fav/get/vod/?movie_code=" + this.activity.newestCode + "&user_loggedsession=" + HomeActivity.sessionId;
        String response = fetcher.fetch(xmlUrl);
        // The session token is left out of the log
        Log.e("XMLURL", xmlUrl.substring(0, xmlUrl.indexOf("&user_loggedsession=")));
        Document xml = null;
        try {
            xml = XmlFetcher.parseXml(response);
        } catch (DOMException e) {
        }
        if (xml != null) {
            NodeList contentList = xml.getElementsByTagName("movie");
            for (int index = 0; index < contentList.getLength(); index++) {
                Element element = (Element) contentList.item(index);
                // With several movie elements, the last one's isfav wins.
                this.status[0] = XmlFetcher.getTagText(element, "isfav");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Only exactly "0" means not a favourite; any other value shows the remove label.
        if (this.status[0].equals("0")) {
            this.activity.isFavorite = Boolean.valueOf(false);
            this.activity.heroFavButton.setText(this.activity.getResources().getString(R.string.addfav));
            return;
        }
        this.activity.isFavorite = Boolean.valueOf(true);
        this.activity.heroFavButton.setText(this.activity.getResources().getString(R.string.remfav));
    }
}
