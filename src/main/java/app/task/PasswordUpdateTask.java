/*
 * Sends a request to url and shows the server's status on the settings screen. doInBackground
 * copies the status text of each udata element into status[0], and the last element wins.
 * onPostExecute hides the loader. It prints a success line when that status is "ok" and a red
 * error line for any other value. PaymentCodeTask also uses it to submit a payment code.
 */
package app.task;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.OtherSetting;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PasswordUpdateTask extends AsyncTask {
    public final OtherSetting settings;
    public final String url;
    public final String[] status;

    public PasswordUpdateTask(OtherSetting settings, String url, String[] status) {
        this.settings = settings;
        this.url = url;
        this.status = status;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(url);
        Document document = null;
        // A parse failure leaves status[0] with the caller's initial value.
        try { document = XmlFetcher.parseXml(xml); } catch (DOMException e) {}
        NodeList dataList;
        if (document != null) {
            dataList = document.getElementsByTagName("udata");
            for (int i = 0; i < dataList.getLength(); ++i) {
                Element dataListElement = (Element) dataList.item(i);
                String statusText = XmlFetcher.getTagText(dataListElement, "status");
                status[0] = statusText;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // equals is called on status[0] itself, so it must be non-null here. A reply with no udata
        // element leaves the caller's initial value in place.
        if (this.status[0].equals("ok")) {
            settings.loader.setVisibility(View.GONE);
            settings.tmErrorText.setText("              " + status[0] + " :  Your Account has Been updated");
        } else {
            settings.loader.setVisibility(View.GONE);
            settings.tmErrorText.setTextColor(Color.parseColor("red"));
            settings.tmErrorText.setText("              Sorry! : " + "Your password cannot be used. ");
        }
    }
}
