/*
 * Posts an account update to the given URL off the UI thread and reports the server's verdict on
 * the settings screen. The background step fetches and parses the XML reply and stores the text of
 * its result tag in result[0]. onPostExecute then reads that slot on the UI thread: exactly "ok"
 * hides the error label, shows a toast and closes the screen, and anything else is shown in the
 * label.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class AccountUpdateTask extends AsyncTask {
    public final OtherSetting setting;
    public final String url;
    public final String[] result;

    public AccountUpdateTask(OtherSetting setting, String url, String[] result) {
        this.setting = setting;
        this.url = url;
        this.result = result;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml= xmlFetcher.fetch(url);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {
        }
        if (doc != null) {
            NodeList nl =doc.getElementsByTagName("udata");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e=(Element) nl.item(i);
                // Each udata element overwrites slot 0, so with several the last one wins; with
                // none, the slot keeps whatever the caller put there.
                result[0] = XmlFetcher.getTagText(e,"result");
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if ("ok".equals(this.result[0])) {
            setting.payCErrorText.setVisibility(View.INVISIBLE);
            Toast.makeText(setting.getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
            setting.finish();
        } else {
            setting.payCErrorText.setText(this.result[0]);
            setting.payCErrorText.setVisibility(View.VISIBLE);
        }
    }
}
