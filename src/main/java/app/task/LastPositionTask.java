/*
 * Looks up where playback of a movie last stopped and labels the hero play button to match.
 * doInBackground fetches the lastpos XML for the movie code and session, defaulting positions[0]
 * to "0". onPostExecute stores the value on the activity. It shows the resume label for any value
 * other than "0" and the plain play label otherwise.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.app.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class LastPositionTask extends AsyncTask {
    public final HomeActivity activity;
    public final String movieCode;
    public final String[] positions;

    public LastPositionTask(
            HomeActivity activity,
            String movieCode,
            String[] positions) {
        this.activity = activity;
        this.movieCode = movieCode;
        this.positions = positions;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xmlUrl = activity.apiBaseUrl + "vod/get/lastpos/?movie_code=" + movieCode + "&user_loggedsession=" + HomeActivity.sessionId;
        String xml = xmlFetcher.fetch(xmlUrl);
        // Set before parsing, so a failed fetch or a reply without a result element means playback
        // starts from the beginning.
        positions[0] = "0";
        Log.e("XML", xml);
        Document document = null;
        try { document = XmlFetcher.parseXml(xml); } catch (DOMException e) {}
        if (document != null) {
            NodeList resultList = document.getElementsByTagName("result");
            for (int i = 0; i < resultList.getLength(); ++i) {
                Element resultListElement = (Element) resultList.item(i);
                // Each result element overwrites the position, so the last one wins.
                positions[0] = XmlFetcher.getTagText(resultListElement, "lastpos");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.lastPosition = this.positions[0];
        TextView playButton;
        String label;
        // Compared as text, so a reply such as "00" would still count as a saved position and show
        // the resume label.
        if (!this.positions[0].equals("0")) {
            playButton = activity.heroPlayButton;
            label = activity.getString(R.string.play_resume_button);
        } else {
            playButton = activity.heroPlayButton;
            label = activity.getString(R.string.play_button);
        }

        playButton.setText(label);
    }
}
