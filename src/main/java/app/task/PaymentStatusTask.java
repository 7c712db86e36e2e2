/*
 * Fetches a payment status on a background thread and stores the result and status texts of the
 * last data element in two caller-supplied one-slot arrays. On the UI thread it shows them in
 * green in AccountPayTm's errorText and schedules a PaymentCheckTask that submits the code typed
 * in codeEdit eight seconds later.
 */
package app.task;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.AccountPayTm;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PaymentStatusTask extends AsyncTask
{
    public final AccountPayTm accountPay;
    public final String url;
    public final String[] resultArray;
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
                String result = XmlFetcher.getTagText(element, "result");
                this.resultArray[0] = result;
                String status = XmlFetcher.getTagText(element, "status");
                // Both slots come from the same data element, so they describe the same entry.
                this.statusArray[0] = status;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Green and visible whatever the values; if no data element arrived and the caller left
        // both slots null, the text reads null:null.
        this.accountPay.errorText.setTextColor(Color.parseColor("#00CC33"));
        this.accountPay.errorText.setText(this.statusArray[0] + ":" + this.resultArray[0]);
        this.accountPay.errorText.setVisibility(View.VISIBLE);
        // The code is read from codeEdit when the runnable runs, so edits made during the wait
        // are included.
        Handler statusHandler = new Handler();
        // Submits the entered code after a delay of eight seconds
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                AccountPayTm accountPay = PaymentStatusTask.this.accountPay;
                String submitUrl = accountPay.apiUrl + "user/payment/truemoney/submit/?user_loggedsession=" + AccountPayTm.session
                        + "&code=" + accountPay.codeEdit.getText().toString();
                // Splitting on user_loggedsession= keeps only the part before it, so neither the
                // session nor the code is logged.
                Log.e("xmlurl", submitUrl.split("user_loggedsession=")[0]);
                // A fresh holder for each submission, whose slot starts null.
                String[] statusHolder = new String[1];
                new PaymentCheckTask(accountPay, submitUrl, statusHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountPay);
            }
        };
        statusHandler.postDelayed(runnable, 8000L);
    }

    public PaymentStatusTask(AccountPayTm accountPayTm, String url, String[] resultArray, String[] statusArray) {
        this.accountPay = accountPayTm;
        this.url = url;
        this.resultArray = resultArray;
        this.statusArray = statusArray;
    }
}
