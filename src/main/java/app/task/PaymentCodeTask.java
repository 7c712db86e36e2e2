/*
 * Fetches a payment reply and shows its status and result in green on the settings screen. Eight
 * seconds later it submits the stored code to the truemoney submit endpoint through a
 * PasswordUpdateTask. doInBackground writes the status and result of each data element into the
 * two caller arrays, and the last element wins. The delayed Runnable builds the submit URL from
 * the settings' API base URL, the static session and the code.
 */
package app.task;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.melvizo.tvapp.OtherSetting;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PaymentCodeTask extends AsyncTask {
    public final OtherSetting settings;
    public final String url;
    public final String[] results;
    public final String[] statuses;
    public final String code;

    public PaymentCodeTask(
            OtherSetting settings,
            String url,
            String[] results,
            String[] statuses,
            String code) {
        this.settings = settings;
        this.url = url;
        this.results = results;
        this.statuses = statuses;
        this.code = code;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(url);
        Document document = null;
        try { document = XmlFetcher.parseXml(xml); } catch (DOMException e) {}
        if (document != null) {
            NodeList dataList = document.getElementsByTagName("data");
            for (int i = 0; i < dataList.getLength(); ++i) {
                Element dataElement = (Element) dataList.item(i);
                String result = XmlFetcher.getTagText(dataElement, "result");
                results[0] = result;
                String status = XmlFetcher.getTagText(dataElement, "status");
                statuses[0] = status;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The loader is made visible here and stays visible until the PasswordUpdateTask hides it
        // when the submit reply arrives.
        settings.loader.setVisibility(View.VISIBLE);
        settings.tmErrorText.setTextColor(Color.parseColor("#00CC33"));
        // If no data element arrived, both entries keep the caller's values, and null entries
        // print as text. For example, two nulls show "null:null".
        settings.tmErrorText.setText(statuses[0] + ":" + results[0]);
        settings.tmErrorText.setVisibility(View.VISIBLE);
        // Submit the payment code after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                OtherSetting settings = PaymentCodeTask.this.settings;
                // Appending "" turns a null code into the text "null" instead of failing.
                String truemoneyPaymentCode = PaymentCodeTask.this.code + "";
                String truemoneyPaymentUrl = settings.apiBaseUrl
                        + "user/payment/truemoney/submit/?user_loggedsession=" + OtherSetting.session
                        + "&code=" + truemoneyPaymentCode;
                String[] statusHolder = new String[1];
                new PasswordUpdateTask(PaymentCodeTask.this.settings, truemoneyPaymentUrl, statusHolder)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
            }
        }, 8000L);
    }
}
