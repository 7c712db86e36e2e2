/*
 * Fetches an XML reply from the given URL in the background and stores the status found in its
 * udata elements in resultHolder[0]. onPostExecute then reads that same slot on the UI thread.
 * Either way it hides the activity's loader, then shows a success message in tmErrorText if the
 * status is "ok" and a red failure message otherwise.
 */
package app.task;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.ActivityPay_phone;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class AccountUpdateTask2 extends AsyncTask {


    public final ActivityPay_phone activity;
    public final String url;
    /**
     * A one-element array shared with the caller, so the status written in doInBackground is still
     * there in onPostExecute and for whoever built the task.
     */
    public final String[] resultHolder;

    public AccountUpdateTask2(ActivityPay_phone activity, String url, String resultHolder[]) {
        this.activity=activity;
        this.url=url;
        this.resultHolder=resultHolder;
    }

    @Override
    public final Object doInBackground(Object[] objects) {

        String xml = "";
        String status;
        Document xmlDoc = null;

        XmlFetcher fetcher = new XmlFetcher();
        // The activity passed to execute is not used; the task works only from the URL given to
        // the constructor.
        xml = fetcher.fetch(this.url);
        try {
            xmlDoc = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {
            // unparsable reply: no status is set
        }
        // resultHolder[0] ends up holding the status of the last udata element. With no udata, or an
        // unparsable reply, resultHolder[0] keeps the caller's value, which is null for a new array.
        if (xmlDoc != null) {
            NodeList udataList = xmlDoc.getElementsByTagName("udata");
            for (int i = 0; i < udataList.getLength(); i++) {
                Element e = (Element) udataList.item(i);
                status = XmlFetcher.getTagText(e, "status");
                this.resultHolder[0] = status;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Calling equals on the constant means a null status, from an empty or unparsable reply,
        // goes to the failure branch instead of throwing.
        if ("ok".equals(resultHolder[0])) {
            activity.loader.setVisibility(View.GONE);
            activity.tmErrorText.setText("              " + resultHolder[0] + " :  Your Account has Been updated");
        } else {
            activity.loader.setVisibility(View.GONE);
            // The text colour is only changed here, so a success message shown after an earlier
            // failure keeps the red colour.
            activity.tmErrorText.setTextColor(Color.parseColor("red"));
            activity.tmErrorText.setText("              Sorry! : Your password cannot be used. ");
        }
    }
}
