/*
 * Submits a registration in the background. doInBackground builds the register request from the
 * activity's xmlUrl and the form fields, fetches and parses the XML reply, and stores the text of
 * <result> in resultHolder[0]. onPostExecute closes the screen with a success toast when that text
 * is "ok" and otherwise shows it in errorText. resultHolder is the caller's one-element array, so
 * the caller can also see the result.
 */
package app.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.RegisterActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class RegisterTask extends AsyncTask {

    public final RegisterActivity activity;
    public final String username;
    public final String password;
    public final String passwordConfirm;
    public final String phone;
    public final String email;
    public final String[] resultHolder;

    public RegisterTask(RegisterActivity activity, String username, String password, String passwordConfirm, String phone, String email, String[] resultHolder) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.passwordConfirm = passwordConfirm;
        this.phone = phone;
        this.email = email;
        this.resultHolder = resultHolder;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        // Each value goes through Uri.encode so reserved characters stay inside their own
        // parameter; for example, a password "a&b c" is sent as "a%26b%20c".
        String reqUrl = activity.xmlUrl
                + "/new"
                + "/user"
                + "/register"
                + "/?username="
                + Uri.encode(username)
                + "&password="
                + Uri.encode(password)
                + "&passwordconfirm="
                + Uri.encode(passwordConfirm)
                + "&phone="
                + Uri.encode(phone)
                + "&email="
                + Uri.encode(email);

        // the full url carries the password, so only the endpoint is logged
        Log.e("xmlreg", activity.xmlUrl + "/new/user/register/");
        String resXml = new XmlFetcher().fetch(reqUrl);
        Document doc = null;

        try {
            doc = XmlFetcher.parseXml(resXml);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("register");

            // looping through all <register> nodes
            for (int i = 0; i < nl.getLength(); i++) {

                Element e = (Element) nl.item(i);

                // With several <register> elements the last result wins; with none, resultHolder
                // keeps whatever value the caller put in.
                resultHolder[0] = XmlFetcher.getTagText(e, "result");
            }

        }

        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Putting the constant first also handles a null result without throwing. Any other text,
        // such as a server message, is shown as the error.
        if ("ok".equals(resultHolder[0])) {
            Toast.makeText(
                    activity.getApplicationContext(),
                    "SUCCESS",
                    Toast.LENGTH_LONG
            ).show();
            activity.finish();
        } else {
            activity.errorText.setText(resultHolder[0]);
            activity.errorText.setVisibility(View.VISIBLE);
        }
    }
}
