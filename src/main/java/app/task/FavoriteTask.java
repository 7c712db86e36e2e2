package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.Tv_Home;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Toggles a channel's favorite status on the server and then refreshes the favorites list. The
 * background step calls the fav endpoint and stores the favresult text in result[0]. The UI step
 * picks a toast from that value, resets the tv_last_cache_fav preference to 0 and reloads the
 * "fav" category.
 */
public final class FavoriteTask extends AsyncTask {
    public final Tv_Home home;
    public final String channelCode;
    public final String[] result;

    public FavoriteTask(Tv_Home home, String channelCode, String[] result) {
        this.home = home;
        this.channelCode = channelCode;
        this.result = result;
    }

    @Override
    public final Object doInBackground(Object... params) {
        XmlFetcher fetcher = new XmlFetcher();
        String url = home.apiBaseUrl + "tv/fav/?channel_code="+channelCode+"&user_loggedsession=" + Tv_Home.userSession;
        String xml = fetcher.fetch(url);

        Log.e("XML", xml);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {

        }
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("favaction");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                // With several favaction elements, the last one sets result[0].
                result[0] = XmlFetcher.getTagText(e, "favresult");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object success) {
        super.onPostExecute(success);

        // Any value other than "add" is reported as a removal. result[0] must be non-null here, so
        // when the fetch yields nothing this depends on what the caller preset.
        String message = result[0].equals("add") ? "Channel Added to Favorites" : "Channel Removed to Favorites";
        Toast.makeText(home.getApplicationContext(), message, Toast.LENGTH_LONG).show();

        SharedPreferences pref = home.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("tv_last_cache_fav", 0);
        // commit writes synchronously, so the reset value is stored before loadCategory is called.
        editor.commit();

        home.loadCategory("fav");
    }
}
