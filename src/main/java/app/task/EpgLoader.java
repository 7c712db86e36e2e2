/*
 * Fetches now-playing guide data for one channel and shows up to three entries in Tv_Home's epg1,
 * epg2 and epg3 text views. doInBackground turns each "show" element into a map and appends it to
 * the caller's programs list. onPostExecute, on the UI thread, reads the first three maps back by
 * index. The list is appended to and never cleared, so entries already in it count toward the size
 * that decides how many rows appear.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvizo.tvapp.Tv_Home;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

public final class EpgLoader extends AsyncTask {
    public final Tv_Home home;
    public final String channelId;
    public final ArrayList programs;

    public EpgLoader(Tv_Home home, String channelId, ArrayList programs) {
        this.home = home;
        this.channelId = channelId;
        this.programs = programs;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String xml =
                new XmlFetcher().fetch(home.apiBaseUrl + "epg/nowplaying/?channel=" + this.channelId);
        Log.e("XML", xml);
        Document document = null;
        // A DOMException during parsing leaves document null, which adds no programs and leads to
        // the "Unknown Program" row.
        try {
            document = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
        }
        if (document != null) {
            NodeList shows = document.getElementsByTagName("show");
            for (int i = 0; i < shows.getLength(); i++) {
                HashMap show = new HashMap();
                Element element = (Element) shows.item(i);
                // The map keys written here are the ones onPostExecute reads back. Renaming one
                // side without the other makes the row show "null", because StringBuilder appends
                // a null String as that text.
                XmlFieldMapper.putTags(element, "title_name_tha", show, "title_name_tha",
                        element, "start_time_human", "start_time_human", element, "desc", "desc");
                this.programs.add(show);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        int size = this.programs.size();
        // All three rows are hidden first, so only the rows filled in below end up visible.
        home.epg1.setVisibility(View.GONE);
        home.epg2.setVisibility(View.GONE);
        home.epg3.setVisibility(View.GONE);
        String text = "";

        TextView epg3;
        // With no programs all three rows are made visible: the first reads "Unknown Program" and
        // the other two get no text.
        if (size == 0) {
            home.epg1.setVisibility(View.VISIBLE);
            home.epg2.setVisibility(View.VISIBLE);
            epg3 = home.epg3;
            epg3.setVisibility(View.VISIBLE);
            home.epg1.setText("Unknown Program");
            home.epg2.setText(text);
            home.epg3.setText(text);
        } else {
            text = (String) ((HashMap) programs.get(0)).get("title_name_tha");
            String startTime = (String) ((HashMap) programs.get(0)).get("start_time_human");
            String description = (String) ((HashMap) programs.get(0)).get("desc");
            home.epg1.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("LIVE - ");
            stringBuilder.append(text);
            home.epg1.setText(stringBuilder.toString());
            // The early returns leave later rows hidden. With two programs, epg1 shows "LIVE - "
            // plus the first title, epg2 shows the second start time, " - " and its title, and
            // epg3 stays GONE.
            if (size < 2) {
                return;
            }
            String nextTitle = (String) ((HashMap) programs.get(1)).get("title_name_tha");
            String nextStartTime = (String) ((HashMap) programs.get(1)).get("start_time_human");
            String nextDescription = (String) ((HashMap) programs.get(1)).get("desc");
            home.epg2.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(nextStartTime);
            stringBuilder2.append(" - ");
            stringBuilder2.append(nextTitle);
            home.epg2.setText(stringBuilder2.toString());
            if (size < 3) {
                return;
            }
            String laterTitle = (String) ((HashMap) programs.get(2)).get("title_name_tha");
            String laterStartTime = (String) ((HashMap) programs.get(2)).get("start_time_human");
            String laterDescription = (String) ((HashMap) programs.get(2)).get("desc");
            home.epg3.setVisibility(View.VISIBLE);
            epg3 = home.epg3;
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append(laterStartTime);
            stringBuilder3.append(" - ");
            stringBuilder3.append(laterTitle);
            epg3.setText(stringBuilder3.toString());
        }
    }
}
