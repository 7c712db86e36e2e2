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

/**
 * Loads the user summary and fills the account fields from the first <packages> element.
 */
public final class AccountSummaryTask extends AsyncTask {
    public final AccountActivity activity;
    public final ArrayList accounts;

    public AccountSummaryTask(final AccountActivity activity, final ArrayList accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final XmlFetcher fetcher = new XmlFetcher();
        final AccountActivity activity = this.activity;
        final String apiUrl = activity.apiUrl;
        final String session = AccountActivity.session;
        // The raw response is stored on the activity before parsing.
        activity.replyXml = fetcher.fetch(apiUrl + "user/summary/?user_loggedsession=" + session);
        Log.e("XML", this.activity.replyXml);
        Document xml = null;
        try {
            xml = XmlFetcher.parseXml(this.activity.replyXml);
        }
        catch (DOMException ex) {}

        if (xml != null) {
            final NodeList elementsByTagName = xml.getElementsByTagName("packages");
            for (int n = 0; n < elementsByTagName.getLength(); ++n) {
                final Element element = (Element)elementsByTagName.item(n);
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                // Each map holds the username, phone and email tag texts under keys of the same
                // names.
                XmlFieldMapper.putTags(element, "username", hashMap, "username", element, "phone", "phone", element, "email", "email");
                this.accounts.add(hashMap);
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
        // Concatenating with "" shows a null value as the text "null".
        this.activity.nameText.setText((CharSequence)("" + this.activity.username));
        this.activity.phoneText.setText((CharSequence)("" + this.activity.phone));
        this.activity.emailEdit.setText((CharSequence)("" + this.activity.email));
    }
}
