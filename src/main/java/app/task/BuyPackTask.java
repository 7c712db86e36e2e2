/*
 * Sends a pack purchase request to the given URL on a background thread and copies the result text
 * of the response's buypack elements into a caller-supplied one-slot array. Back on the UI thread
 * it shows a toast for that result and then starts a BalanceLoadTask so the balances are reloaded.
 */
package app.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;
import com.uflix.app.R;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class BuyPackTask extends AsyncTask
{
    public final OtherSetting settings;
    public final String url;
    /**
     * Slot 0 is the only slot used; it keeps whatever the caller stored there unless the response
     * holds a buypack element.
     */
    public final String[] resultArray;

    @Override
    public final Object doInBackground(Object[] params) {
        String xml = new XmlFetcher().fetch(this.url);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {
        }
        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName("buypack");
            // Each buypack element overwrites slot 0, so with two elements only the second result
            // is shown.
            for (int i = 0; i < nodeList.getLength(); i = i + 1) {
                Element element = (Element) nodeList.item(i);
                String result = XmlFetcher.getTagText(element, "result");
                this.resultArray[0] = result;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        String successMessage;
        // Only "done" counts as success and shows the localized message; any other value is shown
        // as the server sent it, and no value (no buypack element) as a failed connection.
        if ("done".equals(this.resultArray[0])) {
            successMessage = settings.getResources().getString(R.string.accUpdated);
            Toast.makeText(settings.getApplicationContext(), successMessage, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(settings.getApplicationContext(), this.resultArray[0] == null ? "Cannot connect to server, please try again later" : this.resultArray[0], Toast.LENGTH_LONG).show();
        }

        ArrayList balances = new ArrayList();
        // The balance reload starts whatever the outcome and runs on the parallel thread pool
        // rather than the default serial executor.
        new BalanceLoadTask(settings, balances).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
    }

    public BuyPackTask(OtherSetting settings, String url, String[] resultArray) {
        this.settings = settings;
        this.url = url;
        this.resultArray = resultArray;
    }
}
