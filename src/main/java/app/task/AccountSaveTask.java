/*
 * Sends the account form values to the save-account endpoint on a background thread and reports
 * the outcome in the activity's error text. doInBackground stores the raw reply on the activity
 * and appends one map per "data" element to the shared results list. onPostExecute reads only the
 * first map in that list. A reply of exactly "session failed" sends the user back to MainActivity
 * and closes both this activity and the home screen. Both methods work through activity fields, so
 * they depend on AsyncTask running onPostExecute after doInBackground.
 */
package app.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

// Saves account changes and shows the server's answer.
public final class AccountSaveTask extends AsyncTask<Void, Void, Void> {

    /**
     * Supplies apiUrl, receives the raw reply in replyXml and shows the outcome in errorText.
     */
    public final AccountActivity activity;
    public final String phone;
    public final String email;
    public final String oldPass;
    public final String newPass;
    public final String newPassConfirm;
    /**
     * Owned by the caller and only appended to, never cleared, so any maps already in it come
     * before this reply's maps and index 0 is read first.
     */
    public final ArrayList<HashMap<String, String>> results;

    public AccountSaveTask(final AccountActivity activity, final String phone, final String email,
                           final String oldPass, final String newPass, final String newPassConfirm,
                           final ArrayList<HashMap<String, String>> results) {
        this.activity = activity;
        this.phone = phone;
        this.email = email;
        this.oldPass = oldPass;
        this.newPass = newPass;
        this.newPassConfirm = newPassConfirm;
        this.results = results;
    }

    // Percent-encodes a query value; null stays null.
    private static String encode(final String value) {
        // A null field therefore reaches the URL as the text "null", since string concatenation
        // renders null that way.
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // Falls back to the raw value; the checked exception must be caught even though UTF-8
            // is a charset every Java platform supports.
            return value;
        }
    }

    public final Void doInBackground(final Void... params) {
        final XmlFetcher fetcher = new XmlFetcher();
        // Each form value is percent-encoded so characters such as & or = in a password cannot
        // split the query; the session token is appended as is.
        activity.replyXml = fetcher.fetch(activity.apiUrl + "user/saveaccount/?user_loggedsession=" + AccountActivity.session +
                "&phone=" + encode(this.phone) +
                "&email=" + encode(this.email) +
                "&old_pass=" + encode(this.oldPass) +
                "&new_pass=" + encode(this.newPass) +
                "&new_pass_confirm=" + encode(this.newPassConfirm));

        Log.e("XML", activity.replyXml);
        Document document = null;
        try {
            document = XmlFetcher.parseXml(activity.replyXml);
        } catch (final DOMException ex) {
            // an unparsable answer leaves the results empty
        }

        if (document != null) {
            // Every "data" element yields one map, filled through tag/key pairs named result,
            // message and debug.
            final NodeList nodeList = document.getElementsByTagName("data");

            for (int i = 0; i < nodeList.getLength(); i++)
            {
                final Element e = (Element) nodeList.item(i);
                final HashMap<String, String> map = new HashMap<>();

                XmlFieldMapper.putTags(e, "result", map, "result", e, "message", "message", e, "debug", "debug");

                results.add(map);
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // An empty list, from a failed fetch, unparsable XML or no data element, falls back to an
        // empty map, so both values are null and the text reads "null , null".
        final HashMap<String, String> first = results.isEmpty() ? new HashMap<String, String>() : results.get(0);
        final String saveResult = first.get("result");
        final String saveMessage = first.get("message");

        // Checked before the result, so an expired session leads back to login whatever the data
        // maps hold.
        if (activity.replyXml.equals("session failed")) {
            final Intent intent = new Intent(AccountActivity.instance,
                    MainActivity.class);
            AccountActivity.instance.startActivity(intent);
            Toast.makeText(AccountActivity.instance,
                    "Session Fail ,Please Login Again", Toast.LENGTH_SHORT)
                    .show();
            activity.finish();
            // Finishes the home screen as well as this one, after MainActivity has been started.
            HomeActivity.instance.finish();
        }
        else if ("success".equals(saveResult)) {
            activity.errorText .setVisibility(View.VISIBLE);
            activity.errorText .setTextColor(Color.parseColor("#35B640"));
            activity.errorText .setText(saveResult + " , " + saveMessage);

        } else {
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setTextColor(Color.parseColor("#EC2810"));
            activity.errorText.setText(saveResult + " , " + saveMessage);
        }


            activity.errorText .setText(saveResult + " , " + saveMessage);

    }
}
