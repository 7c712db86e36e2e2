/*
 * Sends a package purchase request by fetching an XML reply from a given URL on a background
 * thread, then reports the outcome on the UI thread. doInBackground stores the reply's result text
 * in the first slot of the caller-supplied array. onPostExecute reads that slot to pick the toast,
 * then starts a PointsBalanceTask for the same activity.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.app.R;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BuyPackageTask extends AsyncTask<Object, Void, Void> {
    public final PackagesActivity activity;
    /**
     * Slot 0 is written only when a buypack element is found.
     */
    public final String[] resultHolder;
    public final String url;

    public BuyPackageTask(PackagesActivity activity, String url, String[] resultHolder) {
        this.activity = activity;
        this.url = url;
        this.resultHolder = resultHolder;
    }

    @Override
    public final Void doInBackground(Object... params) {
        Document doc;
        String xml = new XmlFetcher().fetch(this.url);
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException unused) {
            doc = null;
        }
        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("buypack");
            for (int i = 0; i < nodes.getLength(); i++) {
                // With several buypack elements, the last one's result wins.
                this.resultHolder[0] = XmlFetcher.getTagText((Element) nodes.item(i), "result");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        Context applicationContext;
        String message;
        // Only "done" counts as success. Any other reply text is shown to the user as is, and no
        // reply as a failed connection.
        if ("done".equals(this.resultHolder[0])) {
            applicationContext = this.activity.getApplicationContext();
            message = this.activity.getResources().getString(R.string.accUpdated);
        } else {
            applicationContext = this.activity.getApplicationContext();
            message = this.resultHolder[0] == null ? "Cannot connect to server, please try again later" : this.resultHolder[0];
        }
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
        ArrayList balances = new ArrayList();
        // Runs whatever the reply was, on the shared thread pool with a new empty list.
        new PointsBalanceTask(activity, balances).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
    }
}
