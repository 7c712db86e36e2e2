/*
 * Loads the sport schedule for the home screen. doInBackground fetches the tv/sport/ XML, turns
 * each match element into a HashMap keyed by tag name and appends it to the caller's list.
 * onPostExecute shows the schedule label and list, with a CategoryAdapter and click listener, when
 * at least one match arrived. The loader is hidden in every case. The list is shared by the
 * caller, the adapter and the listener, and it is only appended to here, never cleared.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class HomeSportScheduleTask extends AsyncTask {
    public final Tv_Home home;
    /**
     * Filled on the background thread and read on the UI thread only after doInBackground returns,
     * an order AsyncTask keeps.
     */
    public final ArrayList matches;

    public static final int DEFAULT_SPORT_ID = 0;

    public HomeSportScheduleTask(Tv_Home home, ArrayList matches) {
        this.home = home;
        this.matches = matches;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xmlUrl = home.apiBaseUrl + "tv/sport/";
        String xml = xmlFetcher.fetch(xmlUrl);
        Log.e("XML_url", xmlUrl);
        Log.e("XML", xml);
        Document document = null;
        // A parse failure leaves document null, so no matches are added and the schedule section
        // is not shown.
        try { document = XmlFetcher.parseXml(xml); } catch (DOMException e) {}
        NodeList matchList;
        if (document != null) {
            matchList = document.getElementsByTagName("match");
            for (int i = 0; i < matchList.getLength(); ++i) {
                Element matchElement = (Element) matchList.item(i);
                // Keys equal the XML tag names, so whatever reads these maps must use the same
                // strings. For example, tag match_home with text "A" becomes the entry
                // match_home=A.
                HashMap match = new HashMap();
                String league = XmlFetcher.getTagText(matchElement, "match_league");
                match.put("match_league", league);
                String country = XmlFetcher.getTagText(matchElement, "match_country");
                match.put("match_country", country);
                String homeTeam = XmlFetcher.getTagText(matchElement, "match_home");
                match.put("match_home", homeTeam);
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
                String active = XmlFetcher.getTagText(matchElement, "match_active");
                match.put("match_active", active);
                String title = XmlFetcher.getTagText(matchElement, "match_title");
                match.put("match_title", title);
                matches.add(match);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        Log.e("SportSchedule", matches.toString());
        // With no matches, the label and list keep their current visibility and only the loader
        // changes.
        if (matches.size() != 0) {
            home.splLabel.setVisibility(View.VISIBLE);
            home.splList.setVisibility(View.VISIBLE);
            home.splList.setAdapter(new CategoryAdapter(5, home, matches));
            // The adapter and the listener get the same list, so a clicked position maps to the
            // same match in both.
            home.splList.setOnItemClickListener(new ItemClickListener2(this, matches, 1));
        }

        // Sits outside the if, so the loader goes away whether or not any match arrived.
        home.loader.setVisibility(View.GONE);
    }
}
