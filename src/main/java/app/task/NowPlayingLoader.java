/*
 * Fetches the now-playing programme guide for one channel and shows up to three entries on the
 * player screen. The background step appends one HashMap per show element, holding its title,
 * start time and description, to the shared programs list. onPostExecute hides all three labels
 * and then shows one label for each entry present. An empty list shows "Unknown Program".
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

public final class NowPlayingLoader extends AsyncTask {
    public final TvExoPlayerActivityNative player;
    public final String channelCode;
    /**
     * The list is appended to and never cleared here, so a list reused across runs keeps its
     * earlier entries at the front.
     */
    public final ArrayList programs;

    @Override
    public final Object doInBackground(Object[] objects) {
        // Unlike the other requests, this URL carries no session value.
        String url = player.baseUrl + "epg/nowplaying/?channel=" + channelCode;
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(url);
        Log.e("XML", xml);

        Document doc = null;
        try { doc = XmlFetcher.parseXml(xml); } catch(DOMException ignored) {}

        if(doc != null){
            NodeList nodeList = doc.getElementsByTagName("show");
            for (int i = 0; i < nodeList.getLength(); i++) {
                HashMap map = new HashMap();
                Element e = (Element) nodeList.item(i);
                // The map keys title_name_tha, start_time_human and desc are the ones
                // onPostExecute reads back.
                XmlFieldMapper.putTags(e,
                        "title_name_tha", map, "title_name_tha",
                        e, "start_time_human", "start_time_human",
                        e, "desc", "desc");
                programs.add(map);
            }
        }
        return null;
    }

    public NowPlayingLoader(TvExoPlayerActivityNative player, String channelCode, ArrayList programs) {
        this.player = player;
        this.channelCode = channelCode;
        this.programs = programs;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        ArrayList programs = this.programs;
        int count = programs.size();
        // All three labels are hidden first, so a label with no matching entry stays hidden.
        player.programTitleText.setVisibility(View.INVISIBLE);
        player.nextProgramTitleText.setVisibility(View.INVISIBLE);
        player.nextProgramTitleText2.setVisibility(View.INVISIBLE);

        if(count != 0){
            String programTitle = (String)((HashMap)programs.get(0)).get("title_name_tha");
            String programTime = (String)((HashMap)programs.get(0)).get("start_time_human");
            String programDesc = (String)((HashMap)programs.get(0)).get("desc");
            player.programTitleText.setVisibility(View.VISIBLE);
            // The first entry is shown as the current programme; its time is not shown.
            player.programTitleText.setText("NOW:  " + programTitle);
            // For example, with count 2 the third label stays hidden after the second is set to
            // "time - title".
            if(count < 2) return;
            String programTitleNext = (String)((HashMap)programs.get(1)).get("title_name_tha");
            String programTimeNext = (String)((HashMap)programs.get(1)).get("start_time_human");
            String programDescNext = (String)((HashMap)programs.get(1)).get("desc");
            player.nextProgramTitleText.setVisibility(View.VISIBLE);
            // Later entries are shown as their start time, then a dash, then the title.
            player.nextProgramTitleText.setText(programTimeNext + " - " + programTitleNext);
            if(count < 3) return;
            String programTitleNext2 = (String)((HashMap)programs.get(2)).get("title_name_tha");
            String programTimeNext2 = (String)((HashMap)programs.get(2)).get("start_time_human");
            String programDescNext2 = (String)((HashMap)programs.get(2)).get("desc");
            player.nextProgramTitleText2.setVisibility(View.VISIBLE);
            player.nextProgramTitleText2.setText(programTimeNext2 + " - " + programTitleNext2);
        }else{
            // With no entries, the first label shows a placeholder and the other two are cleared.
            player.programTitleText.setVisibility(View.VISIBLE);
            player.nextProgramTitleText.setVisibility(View.INVISIBLE);
            player.nextProgramTitleText2.setVisibility(View.INVISIBLE);
            player.programTitleText.setText("Unknown Program");
            player.nextProgramTitleText.setText("");
            player.nextProgramTitleText2.setText("");
        }

    }
}
