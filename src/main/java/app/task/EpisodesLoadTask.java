/*
 * Loads one season's episodes in the background and shows them. doInBackground builds the request
 * from the activity's apiBaseUrl, serieCode, seasonNumber and the static sessionId. It parses the
 * XML reply and appends one map per <episode> to the shared episodeList. onPostExecute then binds
 * that list to the activity's list view, wires item clicks, restores and resets the saved scroll
 * position, and hides the loader. The list is filled on the worker thread and read only after that
 * work has finished.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.SerieEpisodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class EpisodesLoadTask extends AsyncTask {

    public final SerieEpisodes episodeActivity;
    public final ArrayList episodeList;

    public EpisodesLoadTask(SerieEpisodes episodeActivity, ArrayList episodeList) {
        this.episodeActivity = episodeActivity;
        this.episodeList = episodeList;
    }

    @Override
    public final Object doInBackground(Object[] objects) {

        SerieEpisodes activity = this.episodeActivity;

        String reqUrl = activity.apiBaseUrl
                + "series/"
                + "get/"
                + "episodes"
                + "/?serie_code="
                + activity.serieCode
                + "&season="
                + activity.seasonNumber
                + "&user_loggedsession="
                + SerieEpisodes.sessionId;

        String resXml = new XmlFetcher().fetch(reqUrl);
        // Logs the URL cut just before the session parameter, so the session id stays out of the
        // log.
        Log.e("xmlurl", reqUrl.substring(0, reqUrl.indexOf("&user_loggedsession=")));
        Log.e("XML", resXml);
        Document doc = null;

        // A DOMException leaves doc null, so the loop is skipped; onPostExecute still runs and
        // shows an empty list.
        try {
            doc = XmlFetcher.parseXml(resXml);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("episode");

            // looping through all <episode> nodes
            for (int i = 0; i < nl.getLength(); i++) {

                // creating new HashMap
                HashMap<String, String> map = new HashMap<>();
                Element e = (Element) nl.item(i);

                // adding each child node to HashMap key => value
                map.put("serie_code", String.valueOf(activity.serieCode));
                map.put("selected_season", String.valueOf(activity.seasonNumber));
                map.put("ep_id", XmlFetcher.getTagText(e, "ep_id"));
                map.put("ep_number", XmlFetcher.getTagText(e, "ep_number"));
                map.put("ep_title", XmlFetcher.getTagText(e, "ep_title"));
                map.put("ep_subtitles", XmlFetcher.getTagText(e, "ep_subtitles"));
                map.put("ep_audios", XmlFetcher.getTagText(e, "ep_audios"));
                map.put("ep_thumbnail", XmlFetcher.getTagText(e, "ep_thumbnail"));
                map.put("available_res", XmlFetcher.getTagText(e, "available_res"));
                map.put("episode_lastposition", XmlFetcher.getTagText(e, "episode_lastposition"));
                map.put("ep_duration", XmlFetcher.getTagText(e, "ep_duration"));
                map.put("has_mkv", XmlFetcher.getTagText(e, "has_mkv"));

                episodeList.add(map);
            }

        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Show the loaded episodes in the list
        PackagesAdapter adapter = new PackagesAdapter(2, episodeActivity.getApplicationContext(), episodeList);
        episodeActivity.episodeList.setVisibility(View.VISIBLE);
        episodeActivity.episodeList.setAdapter(adapter);

        episodeActivity.episodeList.setOnItemClickListener(new ListItemClickListener2(this, episodeList, 5));

        SharedPreferences pref = episodeActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // Reads the row index saved under eps_scroll_pos; when nothing was saved it is 0, the
        // first row.
        episodeActivity.scrollPosition = Integer.valueOf(pref.getInt("eps_scroll_pos", 0));
        Log.d("ScrollTo", String.valueOf(episodeActivity.scrollPosition));
        episodeActivity.episodeList.setSelection(episodeActivity.scrollPosition);
        episodeActivity.episodeList.requestFocus();

        // reset the saved scroll position
        SharedPreferences.Editor editor = episodeActivity.getSharedPreferences(
                "ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
        // Resetting to 0 makes a saved position apply once: the next load starts at the first row
        // unless a new value is stored first.
        editor.putInt("eps_scroll_pos", 0);
        editor.commit();

        episodeActivity.loader.setVisibility(View.GONE);
    }
}
