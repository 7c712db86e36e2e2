/*
 * Sends a PIN-change request to the given URL and collects the result text of each changevipcode
 * element, as a map under "result", into the shared results list. On the UI thread, only the first
 * entry decides what pinErrorText shows: "PIN Changed" in white when the result is "ok", otherwise
 * the result text itself in red.
 */
package app.task;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.OtherSetting;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VipCodeResultTask extends AsyncTask {
    public final OtherSetting setting;
    public final String url;
    /**
     * This list is appended to and never cleared here, so an entry left from an earlier run would
     * be the one shown.
     */
    public final ArrayList results;

    public VipCodeResultTask(OtherSetting setting, String url, ArrayList resultsArray){
        this.setting = setting;
        this.url = url;
        this.results = resultsArray;
    }


    @Override
    public final Object doInBackground(Object[] objects) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(url);

        Document doc = null;
        // Only a DOMException is caught, and doc then stays null.
        try { doc = XmlFetcher.parseXml(xml); } catch(DOMException ignored) {}

        if(doc != null){
            NodeList nodeList = doc.getElementsByTagName("changevipcode");
            for (int i = 0; i < nodeList.getLength(); i++) {
                HashMap map = new HashMap();
                Element e = (Element) nodeList.item(i);
                String resultRaw = XmlFetcher.getTagText(e, "result");
                map.put("result",resultRaw);
                results.add(map);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Only the first entry is read. A failed parse or a missing element leaves the list empty,
        // and then nothing is shown.
        if (results.isEmpty()) return;
        // The stored result must not be null, since equals is called on it.
        if(((String)((HashMap)results.get(0)).get("result")).equals("ok")){
            setting.pinErrorText.setVisibility(View.VISIBLE);
            // Color.parseColor accepts the named colours "white" and "red".
            setting.pinErrorText.setTextColor(Color.parseColor("white"));
            setting.pinErrorText.setText("PIN Changed");
        }else{
            setting.pinErrorText.setText(((String)((HashMap)results.get(0)).get("result")));
            setting.pinErrorText.setTextColor(Color.parseColor("red"));
            setting.pinErrorText.setVisibility(View.VISIBLE);
        }
    }
}
