/*
 * Asks the API whether the series shown in SerieDetails is a favourite for this session, and sets
 * the activity's isFavourite flag and favourite-button label to match. favHolder[0] starts as "0"
 * and is replaced by the isfav text of the last serie element. When the response can't be parsed
 * or holds no serie element, the task posts action 4 to the UI thread, cancels itself and finishes
 * the activity.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import app.player.ActivityActionRunnable;

import com.melvizo.tvapp.SerieDetails;
import com.uflix.app.R;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FavoriteStatusLoader extends AsyncTask {
    public final SerieDetails details;
    public final String[] favHolder;

    public FavoriteStatusLoader(SerieDetails activity, String[] favHolder) {
        this.details = activity;
        this.favHolder = favHolder;
    }



    @Override
    public final Object doInBackground(Object[] objects) {
        // Resets the value first, so a failed lookup reads as "not a favourite".
        favHolder[0] = "0";
        String favUrl = details.apiBaseUrl + "user/fav/get/serie/?serie_code="+details.serieCode+"&user_loggedsession=" + SerieDetails.sessionId;
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(favUrl);
        Log.e("fav XML", xml);
        Document doc = null;
        int serieCount = 0;
        try {
            doc = XmlFetcher.parseXml(xml);
            NodeList nl = doc.getElementsByTagName("serie");
            serieCount = nl.getLength();
            Log.d("fav nl", String.valueOf(serieCount));

            if(serieCount <= 0){
                // An empty string marks both cases, no serie element and a parse error, for the
                // check below.
                xml = "";
            }
        } catch (Exception e) {
            Log.e("fav parse error",e.toString());
            xml = "";
        }


        if (Objects.equals(xml, "")){
            details.runOnUiThread(new ActivityActionRunnable(4, this));
            // After cancel(true), AsyncTask does not call onPostExecute, but the rest of this
            // method still runs.
            this.cancel(true);
            details.finish();
        }

        if(doc != null){
            NodeList nodeList = doc.getElementsByTagName("serie");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                favHolder[0] = XmlFetcher.getTagText(e, "isfav");
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Only the exact text "0" means "not a favourite"; any other isfav value counts as a
        // favourite.
        if(favHolder[0].equals("0")){
            details.isFavourite = false;
            details.favButton.setText(details.getResources().getString(R.string.addfav));
        } else {
            details.isFavourite = true;
            details.favButton.setText(details.getResources().getString(R.string.remfav));
        }

    }
}
