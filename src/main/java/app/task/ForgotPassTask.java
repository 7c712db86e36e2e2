/*
 * Requests a password reset on a background thread. It builds a query URL from the activity's base
 * URL, the app version, the user id and the contact, then fetches and parses the XML reply. The
 * text of each "resetpass" element's "result" child is stored in the caller's one-slot array, and
 * the last one wins. On the UI thread, "ok" shows a toast and closes the screen, while any other
 * value is shown in the activity's error text.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.ForgetPassActivity;
import com.melvizo.tvapp.MainActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ForgotPassTask extends AsyncTask {
    public final ForgetPassActivity   activity;
    public final String               userId;
    public final String               contact;
    public final String[]             resultHolder;

    public ForgotPassTask(ForgetPassActivity activity, String userId, String contact, String[] resultHolder) {
        super();
        this.activity = activity;
        this.userId = userId;
        this.contact = contact;
        this.resultHolder = resultHolder;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String appVersion = String.valueOf(MainActivity.appVersion);
        // The values are appended as given. For example, base "B", version 3, user "u1" and
        // contact "c" give "B/new/user/resetpass/?appversion=3&userid=u1&contact=c".
        String url = new StringBuilder().append(activity.xmlUrl).append("/new/user/resetpass/?appversion=").append(appVersion).append("&userid=").append(userId)
            .append("&contact=").append(contact).toString();
        Log.e("xmlreg", url);
        String xml = new XmlFetcher().fetch(url);
        Document document = null;
        // A DOMException is ignored. The document then stays null, the loop is skipped and slot 0
        // keeps the caller's value.
        try {
            document = XmlFetcher.parseXml(xml);
        } catch (DOMException ex) {}
        if (document != null) {
            NodeList nodeList = document.getElementsByTagName("resetpass");
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Element element = (Element) nodeList.item(i);
                String tagText = XmlFetcher.getTagText(element, "result");
                resultHolder[0] = tagText;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object payload) {
        super.onPostExecute(payload);
        // Slot 0 must hold a non-null string here, because equals is called on it. When nothing
        // was parsed, the caller's initial value is what gets compared.
        boolean succeeded = resultHolder[0].equals("ok");
        ForgetPassActivity activity = this.activity;
        if (succeeded) {
            // The screen finishes right after the toast is shown.
            Toast.makeText(activity.getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            activity.errorText.setText(resultHolder[0]);
            // The server's message appears on failure.
            activity.errorText.setVisibility(View.VISIBLE);
        }
    }
}
