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

/**
 * Requests the given purchase URL, shows the outcome as a toast, then refreshes the points
 * balance.
 */
public final class BuyPackageTask extends AsyncTask<Object, Void, Void> {
    public final PackagesActivity activity;
    public final String[] resultHolder;
    public final String url;

    public BuyPackageTask(PackagesActivity packagesActivity, String str, String[] strArr) {
        this.activity = packagesActivity;
        this.url = str;
        this.resultHolder = strArr;
    }

    @Override
    public final Void doInBackground(Object... params) {
        Document parseXml;
        String fetch = new XmlFetcher().fetch(this.url);
        try {
            parseXml = XmlFetcher.parseXml(fetch);
        } catch (DOMException unused) {
            parseXml = null;
        }
        if (parseXml != null) {
            NodeList elementsByTagName = parseXml.getElementsByTagName("buypack");
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                // With several buypack elements, the last result wins.
                this.resultHolder[0] = XmlFetcher.getTagText((Element) elementsByTagName.item(i), "result");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        Context applicationContext;
        String string;
        // Only "done" counts as success. Any other reply text is shown to the user as is, and no
        // reply as a failed connection.
        if ("done".equals(this.resultHolder[0])) {
            applicationContext = this.activity.getApplicationContext();
            string = this.activity.getResources().getString(R.string.accUpdated);
        } else {
            applicationContext = this.activity.getApplicationContext();
            string = this.resultHolder[0] == null ? "Cannot connect to server, please try again later" : this.resultHolder[0];
        }
        Toast.makeText(applicationContext, string, Toast.LENGTH_LONG).show();
        PackagesActivity packagesActivity = this.activity;
        ArrayList arrayList = new ArrayList();
        // The balance refresh runs after success and failure alike, on the shared thread pool.
        new PointsBalanceTask(packagesActivity, arrayList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packagesActivity);
    }
}
