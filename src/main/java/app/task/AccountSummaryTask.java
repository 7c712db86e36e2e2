/*
 * Fetches the logged-in user's summary XML on a background thread, turns each <packages> element
 * into a map of username, phone and email, and appends each map to the shared accounts list. The
 * raw reply is also stored on the activity. On the UI thread, onPostExecute copies the first map's
 * three values into the activity's fields and text views. The list is only appended to and never
 * cleared, so entries already in it stay ahead of new ones at index 0.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.AccountActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

public final class AccountSummaryTask extends AsyncTask {
    public final AccountActivity activity;
    public final ArrayList accounts;

    public AccountSummaryTask(final AccountActivity activity, final ArrayList accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public final Object doInBackground(final Object[] params) {
        final XmlFetcher fetcher = new XmlFetcher();
        // The session comes from a static on AccountActivity, so it must be set before the task
        // runs. The reply is kept in activity.replyXml as well as being parsed.
        this.activity.replyXml = fetcher.fetch(this.activity.apiUrl + "user/summary/?user_loggedsession=" + AccountActivity.session);
        Log.e("XML", this.activity.replyXml);
        Document xml = null;
        try {
            xml = XmlFetcher.parseXml(this.activity.replyXml);
        }
        catch (DOMException ex) {}

        if (xml != null) {
            final NodeList packages = xml.getElementsByTagName("packages");
            for (int i = 0; i < packages.getLength(); ++i) {
                final Element element = (Element)packages.item(i);
                final HashMap<String, String> account = new HashMap<String, String>();
                // The arguments come in triples of element, tag name and map key. All three tags
                // are read from the same element.
                XmlFieldMapper.putTags(element, "username", account, "username", element, "phone", "phone", element, "email", "email");
                this.accounts.add(account);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        // Only the first entry is shown. If the response had no <packages> element, accounts is
        // empty and the fields are left as they are.
        if (this.accounts.isEmpty()) return;
        this.activity.username = (String) ((HashMap) this.accounts.get(0)).get("username");
        this.activity.phone = (String) ((HashMap) this.accounts.get(0)).get("phone");
        this.activity.email = (String) ((HashMap) this.accounts.get(0)).get("email");
        // Concatenating with "" shows a null value as the text "null" instead of throwing.
        this.activity.nameText.setText("" + this.activity.username);
        this.activity.phoneText.setText("" + this.activity.phone);
        this.activity.emailEdit.setText("" + this.activity.email);
    }
}
