/*
 * Checks a payment status URL once per run. The background step copies the result and status text
 * of each <data> element into one-slot arrays, so the last <data> wins. On the UI thread, a
 * "success" status shows a confirmation dialog, and "success" or "danger" cancels the activity's
 * timer. Any other status, including null when nothing was parsed, leaves the timer running.
 */
package app.task;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.app.R;

import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class QrPaymentTask extends AsyncTask {
    public final PackagesActivity activity;
    public final String url;
    public final String[] result;
    public final String[] status;

    public QrPaymentTask(final PackagesActivity activity, final String url, final String[] result, final String[] status) {
        this.activity = activity;
        this.url = url;
        this.result = result;
        this.status = status;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final String fetch = new XmlFetcher().fetch(this.url);
        Document xml = null;
        try {
            xml = XmlFetcher.parseXml(fetch);
        }
        catch (DOMException ex) {}

        Label_0155: {
            if (xml != null) {
                final NodeList elementsByTagName = xml.getElementsByTagName("data");
                int n = 0;
                while (true) {
                    final int length = elementsByTagName.getLength();
                    if (n >= length) {
                        break Label_0155;
                    }
                    final Element element = (Element)elementsByTagName.item(n);
                    final String tagText5 = XmlFetcher.getTagText(element, "result");
                    final String tagText6 = XmlFetcher.getTagText(element, "status");
                    ++n;
                    this.result[0] = tagText5;
                    this.status[0] = tagText6;
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        // The literal-first equals is null-safe, so a missing status simply skips the dialog.
        final boolean equals = "success".equals(this.status[0]);
        // -2 is AlertDialog's negative-button id, which is the only button this dialog adds.
        int buttonId = -2;
        if (equals) {
            final AlertDialog.Builder setNegativeButton = new AlertDialog.Builder(this.activity).setTitle((CharSequence)"QR Payment").setMessage((CharSequence)"Your order has been processed successfully").setNegativeButton((CharSequence)this.activity.getResources().getString(R.string.generic_ok), null);
            final AlertDialog show = setNegativeButton.create();
            show.show();
            if (Objects.equals(this.activity.deviceType, "phone")) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so on phones the dialog spans the
                // full width and wraps its height.
                show.getWindow().setLayout(-1, -2);
            }
            // The dialog's buttons exist only once it has been shown, so this lookup must stay
            // after show().
            final View button = show.getButton(buttonId);
            button.requestFocus();
            button.setLayoutParams(this.activity.buttonParams);
            button.setBackgroundResource(R.drawable.buttons);
        }
        // "success" and "danger" are final. Any other status leaves the timer running.
        if ("success".equals(this.status[0]) || "danger".equals(this.status[0])) {
            this.activity.timer.cancel();
        }
    }
}
