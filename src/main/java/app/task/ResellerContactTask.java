package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HelpActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the reseller contact and shows it in resellerContact. The value passes through
 * activity.contactText.
 */
public final class ResellerContactTask extends AsyncTask<Object, Object, Object> {
    public final HelpActivity activity;

    public ResellerContactTask(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object... params) {
        XmlFetcher fetcher = new XmlFetcher();
        String url = this.activity.apiBaseUrl + "user/reseller_info/?user_loggedsession=" + HelpActivity.session;
        String xml = fetcher.fetch(url);
        Log.e("XML", xml);
        Document document = null;
        try {
            document = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {
        }
        if (document != null) {
            NodeList nodeList = document.getElementsByTagName("agent");
            for (int index = 0; index < nodeList.getLength(); index++) {
                Element element = (Element) nodeList.item(index);
                // The last agent's contact wins. With no agent element, contactText keeps its
                // previous value.
                this.activity.contactText = XmlFetcher.getTagText(element, "contact");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground has written contactText.
        activity.resellerContact.setText(activity.contactText);
    }
}
