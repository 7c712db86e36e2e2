/*
 * Submits a payment code URL on a background thread, keeps the status text of the last data
 * element in a caller-supplied one-slot array, and on the UI thread writes a success or error
 * message into AccountPayTm's errorText.
 */
package app.task;

import android.graphics.Color;
import android.os.AsyncTask;

import com.melvizo.tvapp.AccountPayTm;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PaymentCheckTask extends AsyncTask
{
    public final AccountPayTm accountPay;
    public final String url;
    public final String[] statusArray;

    @Override
    public final Object doInBackground(Object[] params) {
        String xml = new XmlFetcher().fetch(this.url);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException exception) {
        }
        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName("data");
            for (int i = 0; i < nodeList.getLength(); i = i + 1) {
                Element element = (Element) nodeList.item(i);
                String status = XmlFetcher.getTagText(element, "status");
                // Each data element overwrites slot 0, so the last status wins.
                this.statusArray[0] = status;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Only an exact "ok" counts as success. Anything else turns the text red and shows the
        // error message.
        if ("ok".equals(this.statusArray[0])) {
            // The success branch sets no colour, so the text keeps its current one, such as the
            // green set by PaymentStatusTask.
            this.accountPay.errorText.setText("              " + this.statusArray[0] + " :  Your Account has Been updated");
        } else {
            // The red colour stays on errorText after this call.
            this.accountPay.errorText.setTextColor(Color.parseColor("red"));
            this.accountPay.errorText.setText("              Sorry! : Your password cannot be used. ");
        }
    }

    public PaymentCheckTask(AccountPayTm accountPayTm, String url, String[] statusArray) {
        this.accountPay = accountPayTm;
        this.url = url;
        this.statusArray = statusArray;
    }
}
