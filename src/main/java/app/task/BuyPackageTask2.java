/*
 * Sends a package purchase request in the background and reports the outcome on the UI thread.
 * doInBackground fetches the XML at url, copies the result text of each buypack element into the
 * caller's one-element array and returns null. onPostExecute reads that array to choose a toast
 * message. It then starts a PackageSummaryTask with a fresh empty list.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPackage;
import com.uflix.app.R;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BuyPackageTask2 extends AsyncTask {
    public final ActivityPackage activity;
    public final String url;
    /**
     * One-element holder shared with the caller. The background thread writes index 0, and
     * onPostExecute reads it only after doInBackground has returned, an order AsyncTask keeps.
     */
    public final String[] result;

    public BuyPackageTask2(
            ActivityPackage activity,
            String url,
            String[] result) {
        this.activity = activity;
        this.url = url;
        this.result = result;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(url);
        Document document = null;
        // A DOMException leaves document null, so the loop is skipped and result[0] keeps its
        // earlier value.
        try { document = XmlFetcher.parseXml(xml); } catch (DOMException e) {}
        NodeList buyPackList;
        if (document != null) {
            buyPackList = document.getElementsByTagName("buypack");
            for (int i = 0; i < buyPackList.getLength(); ++i) {
                Element buyPackListElement = (Element) buyPackList.item(i);
                String buyResult = XmlFetcher.getTagText(buyPackListElement, "result");
                // Each buypack element overwrites index 0, so with several elements the last one
                // decides the message.
                result[0] = buyResult;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // The parameter shadows the result field and holds the null returned by doInBackground, so
        // the field is reached through this.result below.
        super.onPostExecute(result);
        String message;
        Context applicationContext;

        // result[0] still holds the caller's value (null) if no buypack element arrived, shown as a
        // failed connection. "done" shows the localized confirmation; anything else shows the server
        // text as is.
        if ("done".equals(this.result[0])) {
            message = activity.getResources().getString(R.string.accUpdated);
            applicationContext = activity.getApplicationContext();
        } else {
            applicationContext = activity.getApplicationContext();
            message = this.result[0] == null ? "Cannot connect to server, please try again later" : this.result[0];
        }

        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
        // The new empty list goes to PackageSummaryTask, which runs on the shared thread pool with
        // the activity as its parameter.
        ArrayList packageDetail = new ArrayList();
        (new PackageSummaryTask(activity, packageDetail))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
    }
}
