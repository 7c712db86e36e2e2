/*
 * Loads a list of packages and a payment QR code on background threads and puts the results into a
 * PackagesActivity. The outer task fetches an XML document from its URL and turns every package
 * element into a string map appended to the caller's list. Back on the UI thread, it binds that
 * same list to the activity's package grid with a layout-4 PackagesAdapter and a click listener.
 * The nested task fetches payment XML and hands the QR text and transaction id back through
 * one-slot arrays. It then draws the QR, starts a countdown and schedules repeated payment-status
 * checks on the activity's timer.
 */
package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import common.XmlFieldMapper;

import com.melvizo.tvapp.PackagesActivity;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import com.google.zxing.WriterException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PackageListLoader extends AsyncTask<Object, Object, Object> {
    public static final int TYPE = 0;
    public final PackagesActivity activity;
    /**
     * Shared with the caller and with the adapter and click listener built in onPostExecute;
     * doInBackground only appends, so entries already in the list are kept and new ones follow
     * them.
     */
    public final ArrayList<HashMap<String, String>> packages;
    public final String url;

    public PackageListLoader(PackagesActivity activity, String url, ArrayList<HashMap<String, String>> packages) {
        super();
        this.activity = activity;
        this.url = url;
        this.packages = packages;
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // Runs on the UI thread after doInBackground, so the list is complete here; the adapter is
        // installed even when nothing was parsed, and the grid then shows only what the list
        // already held.
        this.activity.qrPackageGrid.setAdapter(new PackagesAdapter(4, this.activity.getApplicationContext(), this.packages));
        this.activity.qrPackageGrid.setOnItemClickListener(new ListItemClickListener2(this, this.packages, 3));
    }

    @Override // android.os.AsyncTask
    public Object doInBackground(Object[] objArr) {
        String xml = new XmlFetcher().fetch(this.url);
        Document document = null;
        try {
            // A DOMException from parsing leaves document null, and the loop below is skipped, so
            // the list is left unchanged.
            document = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {
        }
        if (document != null) {
            NodeList nodeList = document.getElementsByTagName("package");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                HashMap<String, String> hashMap = new HashMap<>();
                // Each tag name is passed with the map key it goes under, and package_image_mobile
                // is paired with package_image, the key that case 4 of PackagesAdapter reads.
                XmlFieldMapper.putTags(element, "package_price", hashMap, "package_price",
                    element, "package_code", "package_code",
                    element, "package_image_mobile", "package_image");
                this.packages.add(hashMap);
            }
        }
        return null;
    }

    public static final class PaymentQrTask extends AsyncTask<Object, Object, Object> {
        /**
         * One-slot arrays let doInBackground hand the QR payload and transaction id back to
         * onPostExecute, to the polling task and to whoever created the arrays.
         */
        public final String[] qrImageHolder;
        public final PackageListLoader loader;
        public final String url;
        public final String[] txnIdHolder;

        public PaymentQrTask(PackageListLoader loader, String url, String[] qrImageHolder, String[] txnIdHolder) {
            super();
            this.loader = loader;
            this.url = url;
            this.qrImageHolder = qrImageHolder;
            this.txnIdHolder = txnIdHolder;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // An empty payload hides the QR area and shows a toast, and no countdown or polling is
            // started.
            if ("".equals(this.qrImageHolder[0])) {
                this.loader.activity.qrContainer.setVisibility(View.GONE);
                Toast.makeText(this.loader.activity.getApplicationContext(), "Cannot get Payment information, please try again later", Toast.LENGTH_SHORT).show();
                return;
            }
            // The payload is Base64 text whose decoded bytes are read as UTF-8 and encoded into a
            // new QR bitmap, which is stored on the activity before it is displayed.
            byte[] qrBytes = Base64.decode(this.qrImageHolder[0], Base64.DEFAULT);
            String qrText = new String(qrBytes, StandardCharsets.UTF_8);
            try {
                Bitmap qrBitmap = PackagesActivity.encodeQrBitmap(qrText);
                this.loader.activity.qrBitmap = qrBitmap;
            } catch (WriterException e) {
                // The WriterException is rethrown unchecked, so it propagates out of onPostExecute
                // on the UI thread.
                throw new RuntimeException(e);
            }
            this.loader.activity.qrImageView.setImageBitmap(this.loader.activity.qrBitmap);
            this.loader.activity.qrImageView.setVisibility(View.VISIBLE);
            this.loader.activity.qrPanel.setVisibility(View.VISIBLE);
            this.loader.activity.loadingView.setVisibility(View.GONE);
            // Five-minute countdown shown while the QR code is valid
            CountDownTimer countDownTimer = new CountDownTimer(300000L, 1000L) {
                // Sets the text to 00:00 explicitly so the display ends at zero rather than at the
                // last ticked value, then hides the countdown.
                public void onFinish() {
                    PaymentQrTask.this.loader.activity.countdownText.setText("00:00");
                    PaymentQrTask.this.loader.activity.countdownContainer.setVisibility(View.GONE);
                }

                // For 125000 milliseconds left the minutes are 2 and the seconds 5, shown as
                // "02:05".
                public void onTick(long millisUntilFinished) {
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    // The countdown starts at 300000 ms, so minutes run from 5 down to 0 and the %
                    // 60 never changes them; near the start, 300000 ms shows as 05:00.
                    long minutes = (millisUntilFinished / 60000) % 60;
                    String timeText = decimalFormat.format(minutes) + ":" + decimalFormat.format((millisUntilFinished / 1000) % 60);
                    PaymentQrTask.this.loader.activity.countdownText.setText(timeText);
                }
            };
            countDownTimer.start();
            try {
                // Polls the payment status every 5 seconds
                this.loader.activity.timer.schedule(new TimerTask() {
                    public void run() {
                        int pollIntervalMs = PackagesActivity.pollIntervalMs;
                        // Each run reads txnIdHolder[0] afresh and puts the session and
                        // transaction id into the query string.
                        String str = PaymentQrTask.this.loader.activity.baseUrl + "user/payment/qr/ajax_checkqr.php?user_loggedsession=" + PaymentQrTask.this.loader.activity.session + "&txn_id=" + PaymentQrTask.this.txnIdHolder[0];
                        // Only the part before the query string is logged, so the session and
                        // transaction id do not appear in the log.
                        Log.e("xmlurl", str.substring(0, str.indexOf("?user_loggedsession=")));
                        String[] strArr = new String[1];
                        String[] strArr2 = new String[1];
                        // Each run starts a new QrPaymentTask on the thread pool with its own
                        // fresh one-slot arrays, so runs do not share result slots; with a delay
                        // of 0 the first run happens at once.
                        new QrPaymentTask(PaymentQrTask.this.loader.activity, str, strArr, strArr2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PaymentQrTask.this.loader.activity);
                    }
                }, 0L, 5000L);
            } catch (Exception e2) {
                // Timer.schedule throws when the timer has already been cancelled; on that or any
                // other exception, a toast is shown and the activity is closed.
                Toast.makeText(this.loader.activity.getApplicationContext(), "Cannot get Payment information", Toast.LENGTH_SHORT).show();
                this.loader.activity.finish();
            }
        }

        @Override // android.os.AsyncTask
        public Object doInBackground(Object[] objArr) {
            String xml = new XmlFetcher().fetch(this.url);
            Document document = null;
            try {
                document = XmlFetcher.parseXml(xml);
            } catch (DOMException e) {
            }
            Log.d("xml", xml);
            if (document != null) {
                NodeList nodeList = document.getElementsByTagName("udata");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    // Every udata element overwrites both slots, so the last one wins; with no
                    // udata element or no document, the slots keep whatever the caller put in
                    // them.
                    this.qrImageHolder[0] = XmlFetcher.getTagText(element, "qr_image");
                    this.txnIdHolder[0] = XmlFetcher.getTagText(element, "txn_id");
                }
            }
            return null;
        }
    }
}
