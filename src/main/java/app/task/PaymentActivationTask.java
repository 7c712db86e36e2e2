/*
 * Asks the server for the state of a phone payment and shows the answer on the pay screen. In the
 * background it fetches the url and copies "result" and "status" from each "data" element into
 * slot 0 of the two caller-supplied holders. On the main thread it writes the result text into
 * qrErrorText. Only a status of "success" also shows a confirmation dialog, stops the activity's
 * timer and closes the screen once that dialog is dismissed. Any other status leaves the timer
 * running.
 */
package app.task;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.Button;

import com.melvizo.tvapp.ActivityPay_phone;
import com.uflix.app.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PaymentActivationTask extends AsyncTask {
    public static final int FIRST_INDEX = 0;
    public final ActivityPay_phone activity;
    public final String url;
    public final String[] resultHolder;
    public final String[] statusHolder;

    public PaymentActivationTask(ActivityPay_phone payActivity, String url, String[] resultHolder, String[] statusHolder) {
        this.activity = payActivity;
        this.url = url;
        this.resultHolder = resultHolder;
        this.statusHolder = statusHolder;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        String xmlResponse = new XmlFetcher().fetch(url);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xmlResponse);
        } catch (DOMException ex) {
        }
        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName("data");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                String result = XmlFetcher.getTagText(e, "result");
                // Every "data" element overwrites the same slot, so with several elements the last
                // one's result and status win.
                resultHolder[FIRST_INDEX] = result;
                String status = XmlFetcher.getTagText(e, "status");
                statusHolder[FIRST_INDEX] = status;
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        ActivityPay_phone payActivity = activity;
        // 0 is View.VISIBLE; the result text is shown whatever the status.
        payActivity.qrErrorText.setVisibility(0);
        payActivity.qrErrorText.setText(resultHolder[FIRST_INDEX]);
        String statusStr = statusHolder[FIRST_INDEX];
        // The constant is compared first, so a null status simply counts as not successful.
        if ("success".equals(statusStr)) {
            String message = Html.fromHtml("<font color='#ffffff'><b>Payment Success!</b><br><br>Your package has been activated</font>").toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(payActivity);
            builder.setMessage(message);
            // The label is passed as styled text, so the white colour is kept on the button.
            builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + payActivity.getResources().getString(R.string.generic_ok) + "</font>"), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // -2 is the negative button, the only one the builder set.
            Button button = alertDialog.getButton(-2);
            button.setBackgroundColor(Color.parseColor("#333333"));
            button.setFocusable(true);
            button.setOnFocusChangeListener(new FocusBackgroundListener2(button, 1));
            // Success is final, so the status polling stops, and the screen closes with the dialog.
            payActivity.timer.cancel();
            // The screen is not finished right away; it closes only when the user dismisses the
            // dialog.
            alertDialog.setOnDismissListener(dialog -> payActivity.finish());
        }
    }

}
