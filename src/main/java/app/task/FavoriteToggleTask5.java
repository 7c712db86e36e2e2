/*
 * Asks the server to toggle a channel's favourite state and reports the outcome with a toast.
 * doInBackground builds the request from the activity's API base, the channel code and the static
 * session id, parses the XML reply and copies the favresult text into resultHolder[0].
 * onPostExecute then reads that slot on the UI thread. The caller owns resultHolder, which must
 * have at least one element.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FavoriteToggleTask5 extends AsyncTask {
    public final HomeActivity homeActivity;
    public final String channelCode;
    public final String[] resultHolder;

    @Override
    public final Object doInBackground(Object... params) {
        XmlFetcher fetcher = new XmlFetcher();
        String url = homeActivity.apiBaseUrl + "tv/fav/?channel_code=" + channelCode + "&user_loggedsession=" + HomeActivity.sessionId;
        String xml = fetcher.fetch(url);
        // Only the part of the URL before the session parameter is logged, so the session id stays
        // out of the log.
        Log.e("XMLURL", url.substring(0, url.indexOf("&user_loggedsession=")));
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException ignored) {
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("favaction");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                String favResult = XmlFetcher.getTagText(e, "favresult");
                // With several favaction elements, the last one's favresult is the one kept.
                resultHolder[0] = favResult;
            }
        }
        return null;
    }

    public FavoriteToggleTask5(HomeActivity activity, String channelCode, String[] resultHolder) {
        this.homeActivity = activity;
        this.channelCode = channelCode;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Any value other than "add" shows the removal toast.
        if (resultHolder[0].equals("add")) {
            Toast.makeText(HomeActivity.instance, "Channel Added to Favorites", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(HomeActivity.instance, "Channel Removed to Favorites", Toast.LENGTH_LONG).show();
        }
    }
}
