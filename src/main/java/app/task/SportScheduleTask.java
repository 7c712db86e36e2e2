/*
 * Loads the full sport schedule for SportActivity. doInBackground fetches the tv/sport/ XML and
 * appends one HashMap per match element, keyed by tag name and including match_sport, to the
 * caller's list. onPostExecute shows the grid, with a PackagesAdapter and an item click listener,
 * when any match arrived. Otherwise it hides the grid and shows the no-live label. In both cases
 * it then hides the progress bar. The list is shared by the caller, the adapter and the listener.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.SportActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SportScheduleTask extends AsyncTask {
    public final SportActivity activity;
    /**
     * Written on the background thread and read in onPostExecute only after that, an order
     * AsyncTask keeps. It is appended to and never cleared here, so a reused list keeps earlier
     * matches.
     */
    public final ArrayList matches;

    public static final int DEFAULT_SPORT_ID = 0;

    public SportScheduleTask(SportActivity activity, ArrayList matches) {
        this.activity = activity;
        this.matches = matches;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xmlUrl = activity.apiBaseUrl + "tv/sport/";
        String xml = xmlFetcher.fetch(xmlUrl);
        Log.e("XML_url", xmlUrl);
        Log.e("XML", xml);
        Document document = null;
        // A parse failure leaves document null and the list unchanged. If the list started empty,
        // that leads to the no-live branch below.
        try { document = XmlFetcher.parseXml(xml); } catch (DOMException e) {}
        NodeList matchList;
        if (document != null) {
            matchList = document.getElementsByTagName("match");
            for (int i = 0; i < matchList.getLength(); ++i) {
                Element matchElement = (Element) matchList.item(i);
                // One new map per match, keyed by tag name. For example, tag match_away with text
                // "B" becomes the entry match_away=B, which the adapter and listener must read
                // under the same key.
                HashMap match = new HashMap();
                String league = XmlFetcher.getTagText(matchElement, "match_league");
                match.put("match_league", league);
                String sport = XmlFetcher.getTagText(matchElement, "match_sport");
                match.put("match_sport", sport);
                String country = XmlFetcher.getTagText(matchElement, "match_country");
                match.put("match_country", country);
                String home = XmlFetcher.getTagText(matchElement, "match_home");
                match.put("match_home", home);
                String away = XmlFetcher.getTagText(matchElement, "match_away");
                match.put("match_away", away);
                String homeLogo = XmlFetcher.getTagText(matchElement, "match_home_logo");
                match.put("match_home_logo", homeLogo);
                String awayLogo = XmlFetcher.getTagText(matchElement, "match_away_logo");
                match.put("match_away_logo", awayLogo);
                String date = XmlFetcher.getTagText(matchElement, "match_date");
                match.put("match_date", date);
                String dateEnd = XmlFetcher.getTagText(matchElement, "match_date_end");
                match.put("match_date_end", dateEnd);
                String channel1 = XmlFetcher.getTagText(matchElement, "match_channel1");
                match.put("match_channel1", channel1);
                String channel1Icon = XmlFetcher.getTagText(matchElement, "match_channel1_icon");
                match.put("match_channel1_icon", channel1Icon);
                String channel2 = XmlFetcher.getTagText(matchElement, "match_channel2");
                match.put("match_channel2", channel2);
                String channel2Icon = XmlFetcher.getTagText(matchElement, "match_channel2_icon");
                match.put("match_channel2_icon", channel2Icon);
                String title = XmlFetcher.getTagText(matchElement, "match_title");
                match.put("match_title", title);
                String active = XmlFetcher.getTagText(matchElement, "match_active");
                match.put("match_active", active);
                matches.add(match);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        Log.e("SportSchedule", matches.toString());

        // Checks the whole list, so entries left in it by an earlier run also count as matches.
        if (matches.size() != 0) {
            activity.gridView.setVisibility(View.VISIBLE);
            activity.gridView.setAdapter(new PackagesAdapter(5, activity, matches));
            // The adapter and the listener get the same list, so a clicked position maps to the
            // same match in both.
            activity.gridView.setOnItemClickListener(new ListItemClickListener(6, this, matches));
        } else {
            activity.gridView.setVisibility(View.GONE);
            activity.noLiveLabel.setVisibility(View.VISIBLE);
        }

        // Sits outside the if, so the progress bar goes away whether the grid or the no-live label
        // was shown.
        activity.progressBar.setVisibility(View.GONE);
    }
}
