/*
 * Checks a PIN with the server. When the reply says it matches, private content is enabled in
 * shared preferences and the PIN screen closes; otherwise the error message appears and the input
 * is cleared. doInBackground writes the server's pinresult into the caller's one-element array and
 * onPostExecute reads it back, so that array is the only state the two methods share.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.PinActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// pin check
public final class PinCheckTask extends AsyncTask<Void, Void, Void> {

    public final PinActivity activity;
    public final String pin;
    /**
     * One-element array owned by the caller; index 0 receives the pinresult text, and with several
     * userpin elements the last one wins.
     */
    public final String[] result;

    public PinCheckTask(final PinActivity activity, final String pin, final String[] result) {
        this.activity = activity;
        this.pin = pin;
        this.result = result;
    }

    public final Void doInBackground(final Void... params) {
        final XmlFetcher xmlFetcher = new XmlFetcher();
        // The PIN is appended without encoding.
        final String response = xmlFetcher.fetch(activity.apiUrl +
                "user/pin/?pin=" +
                this.pin +
                "&user_loggedsession=" + PinActivity.sessionToken);

        Document document = null;
        try {
            document = XmlFetcher.parseXml(response);
        } catch (final DOMException ex) {
            // an unparsable answer leaves the result unset
        }

        if (document != null) {
            final NodeList nodeList = document.getElementsByTagName("userpin");

            for (int i = 0; i < nodeList.getLength(); i++) {
                final Element e = (Element) nodeList.item(i);
                this.result[0] = XmlFetcher.getTagText(e, "pinresult");
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(final Void var) {
        super.onPostExecute(var);

        // result checker
        final boolean pinIsCorrect = this.result[0].equals("1");

        // Only the exact text "1" counts as correct; "0" or any other text takes the else branch.
        if (pinIsCorrect) {
            this.activity.messageView.setVisibility(View.INVISIBLE);
            // The flag is set on the activity and persisted as private_enabled in the
            // ihdfiveUserInfo preferences, the same file FavoriteToggleTask writes to.
            this.activity.privateEnabled = true;
            final SharedPreferences mPrefs = this.activity
                    .getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
            final SharedPreferences.Editor mEdit = mPrefs.edit();
            mEdit.putBoolean("private_enabled",
                    this.activity.privateEnabled);
            mEdit.commit();
            this.activity.finish();
        } else {
            this.activity.messageView.setVisibility(View.VISIBLE);
            // Clearing the field lets the user type a new PIN straight away.
            this.activity.pinInput.setText("");
        }

    }
}
