/*
 * Fetches a payment QR code, shows it and then keeps checking whether the payment has gone
 * through. doInBackground fetches the given URL and copies qr_image and txn_id from the udata
 * elements into the caller's holder arrays. onPostExecute loads the image into the activity's
 * qrImage with Glide. It then schedules a repeating check on the activity's timer, and each check
 * builds its URL from txnIdHolder[0].
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPay_phone;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PaymentQrTask extends AsyncTask {
    public final ActivityPay_phone payActivity;
    public final String url;
    public final String[] qrImageHolder;
    public final String[] txnIdHolder;
    public PaymentQrTask(ActivityPay_phone activity, String url, String[] qrImageHolder, String[] txnIdHolder) {
        this.payActivity = activity;
        this.url = url;
        this.qrImageHolder = qrImageHolder;
        this.txnIdHolder = txnIdHolder;
    }

    @Override
    public final Object doInBackground(Object... params) {
        String xml = new XmlFetcher().fetch(url);
        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException ignored) {
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("udata");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                String qr_image = XmlFetcher.getTagText(e, "qr_image");
                qrImageHolder[0] = qr_image;
                String txn_id = XmlFetcher.getTagText(e, "txn_id");
                // With several udata elements, the last element's values are kept in both holders.
                txnIdHolder[0] = txn_id;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // DiskCacheStrategy.ALL keeps both the downloaded image and its resized version in Glide's
        // disk cache.
        Glide.with(payActivity.getApplicationContext())
                .load(qrImageHolder[0]).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(payActivity.qrImage);
        Timer timer = payActivity.timer;
        try {
            // Runs at once and then every 5000 ms. Each run starts a new PaymentActivationTask
            // with fresh result arrays. The timer is the activity's, so a success can cancel it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String url = payActivity.apiBaseUrl + "user/payment/qr/ajax_checkqr.php?user_loggedsession=" + ActivityPay_phone.session + "&txn_id=" + txnIdHolder[0];
                    // Only the part of the URL before the session parameter is logged.
                    Log.e("xmlurl", url.substring(0, url.indexOf("?user_loggedsession=")));
                    final String[] statusRef = new String[1];
                    final String[] messageRef = new String[1];
                    new PaymentActivationTask(payActivity, url, statusRef, messageRef).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payActivity);
                }
            }, 0, 5000);
        } catch (Exception e) {
            // Timer.schedule throws when the timer has already been cancelled, so a cancelled
            // activity timer ends up here and closes the payment screen with a message.
            Toast.makeText(payActivity.getApplicationContext(), "Cannot get Payment information", Toast.LENGTH_SHORT).show();
            payActivity.finish();
        }
    }
}
