/*
 * Fetches an XML reply from the given URL on a background thread and copies the text of each
 * "data" element's "result" child into the caller's one-slot array. On the UI thread it reads that
 * slot back. The value "ok" hides the error text, shows a toast and closes the activity. Any other
 * value is shown in the activity's error text. The array is the only link between the two phases,
 * so the caller can also read the final value after the task ends.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.AccountPayCoupons;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class AccountPayTask extends AsyncTask {
    public final AccountPayCoupons   activity;
    public final String              url;
    /**
     * The caller supplies this one-element array. Slot 0 is written in doInBackground and read in
     * onPostExecute.
     */
    public final String[]            resultHolder;

    public AccountPayTask(AccountPayCoupons activity, String url, String[] result) {
        super();
        this.activity = activity;
        this.url = url;
        this.resultHolder = result;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String xml = new XmlFetcher().fetch(url);
        Document doc = null;
        // A DOMException is swallowed. doc then stays null and resultHolder keeps the value
        // the caller put there.
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException ex) {}
        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("data");
            // Each "data" element overwrites slot 0, so with several elements only the last one's
            // result is kept.
            for (int i = 0; i < nodes.getLength(); ++i) {
                Element element = (Element) nodes.item(i);
                String tagText = XmlFetcher.getTagText(element, "result");
                resultHolder[0] = tagText;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object payload) {
        super.onPostExecute(payload);
        String result = resultHolder[0];
        // result holds the caller's initial value (null) when no data element was parsed.
        if ("ok".equals(result)) {
            activity.errorText.setVisibility(View.INVISIBLE);
            Toast.makeText(activity.getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        // Any value other than "ok", such as server error text, is shown exactly as received.
        activity.errorText.setText(resultHolder[0]);
        activity.errorText.setVisibility(View.VISIBLE);
    }
}
