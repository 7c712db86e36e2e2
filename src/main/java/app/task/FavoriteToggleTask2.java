/*
 * Toggles a channel's favorite state on the server from a background thread, storing the favresult
 * text of the response in a caller-supplied one-slot array. On the UI thread it shows whether the
 * channel was added or removed and, when the player is showing the fav category, reloads that
 * category and returns focus to the category gallery.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FavoriteToggleTask2 extends AsyncTask
{
    public final TvExoPlayerActivityNative activity;
    public final String channelCode;
    public final String[] resultHolder;

    @Override
    public final Object doInBackground(Object[] objectArray)
    {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String sessionToken = TvExoPlayerActivityNative.sessionToken;
        // The session token is read from the static field when the task runs, not when it is
        // built.
        String url = this.activity.baseUrl + "tv/fav/?channel_code=" + this.channelCode + "&user_loggedsession=" + sessionToken;

        String result = xmlFetcher.fetch(url);
        Log.e("XMLURL", url.split("&user_loggedsession=")[0]);
        Log.e("XML", result);

        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(result);
        } catch (DOMException de) {
        }

        if (doc != null) {
            NodeList actions = doc.getElementsByTagName("favaction");
            int i = 0;
            while (i < actions.getLength()) {
                Element action = (Element) actions.item(i);
                String resultText = XmlFetcher.getTagText(action, "favresult");
                // Each favaction element overwrites slot 0, so only the last favresult is kept.
                this.resultHolder[0] = resultText;
                i++;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        // Only an exact add shows the added toast; any other value, such as remove, shows the
        // removal toast.
        boolean isAdd = this.resultHolder[0].equals("add");
        
        TvExoPlayerActivityNative activity = this.activity;
        if (isAdd) {
            Toast.makeText(activity.getApplicationContext(), "Channel Added to Favorites", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Channel Removed to Favorites", Toast.LENGTH_LONG).show();
        }

        // Reloading fav makes the shown list match the toggle, so a removed channel disappears
        // from it.
        if (Objects.equals(activity.currentCategoryId, "fav")) {
            TvExoPlayerActivityNative.loadChannelsForCategory(activity, "fav");
            activity.categoryGallery.requestFocus();
        }
    }

    public FavoriteToggleTask2(TvExoPlayerActivityNative activity, String channelCode, String[] resultHolder) {
        super();
        this.activity = activity;
        this.channelCode = channelCode;
        this.resultHolder = resultHolder;
    }
}
