/*
 * Sends a PIN-change request to a URL the caller builds, and stores the result text of the last
 * changevipcode element in the caller's resultHolder. On the UI thread, that text either closes
 * the screen with a confirmation or is shown in the activity's errorText.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.AccountPinActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PinChangeTask extends AsyncTask {
    public final AccountPinActivity activity;
    /**
     * This is the full request URL, query included, used here as given.
     */
    public final String url;
    public final String[] resultHolder;

    public PinChangeTask(AccountPinActivity pinActivity, String url, String[] result) {
        activity = pinActivity;
        this.url = url;
        resultHolder = result;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(url);

        Document doc = null;
        // Only a DOMException is caught; doc then stays null and resultHolder[0] keeps its earlier
        // value.
        try { doc = XmlFetcher.parseXml(xml); } catch(DOMException ignored) {}

        if(doc != null){
            NodeList nodeList = doc.getElementsByTagName("changevipcode");
            // With several changevipcode elements, the last one's result decides.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                String resultRaw = XmlFetcher.getTagText(e, "result");
                resultHolder[0] = resultRaw;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Only the exact text "ok" counts as success. Any other result text is shown as the error
        // message as it stands; no result (a failed request) shows an empty one.
        if("ok".equals(resultHolder[0])){
            activity.errorText.setVisibility(View.INVISIBLE);
            Toast.makeText(activity.getApplicationContext(), "PIN Changed", Toast.LENGTH_LONG).show();
            activity.finish();
        }else{
            activity.errorText.setText(resultHolder[0]);
            activity.errorText.setVisibility(View.VISIBLE);
        }
    }
}
