/*
 * Handles ActivityPay_phone's payment buttons by action code. Action 0 reveals the card detail
 * panel and hides the three method buttons. Action 1 reveals the QR panel, hides the buttons and
 * starts PaymentQrTask with a QR request URL. Any other value reads the entered code and starts
 * PaymentStatusTask to check it, or shows a toast when the field is empty. Both tasks receive the
 * activity as their parameter.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPay_phone;

public final class PayPhoneClickListener implements View.OnClickListener {
   public final int action;
   public final ActivityPay_phone activity;

   public PayPhoneClickListener(ActivityPay_phone activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int selected = this.action;
      // code stays empty unless the default branch reads the input field.
      String code = "";
      String[] qrResult;
      String baseUrl;
      com.melvizo.tvapp.PaymentStatusTask statusTask;
      ActivityPay_phone payActivity;
      switch (selected) {
         case 0:
            this.activity.cardDetail.setVisibility(View.VISIBLE);
            this.activity.tmButton.setVisibility(View.GONE);
            this.activity.cardButton.setVisibility(View.GONE);
            this.activity.qrButton.setVisibility(View.GONE);
            break;
         case 1:
            ActivityPay_phone qrActivity = this.activity;
            qrActivity.qrDetail.setVisibility(View.VISIBLE);
            qrActivity.cardButton.setVisibility(View.GONE);
            qrActivity.tmButton.setVisibility(View.GONE);
            qrActivity.qrButton.setVisibility(View.GONE);
            baseUrl = qrActivity.apiBaseUrl;
            StringBuilder qrUrlBuilder = new StringBuilder();
            qrUrlBuilder.append(baseUrl);
            qrUrlBuilder.append("user/payment/qr/?user_loggedsession=");
            qrUrlBuilder.append(ActivityPay_phone.session);
            qrUrlBuilder.append("&package_code=");
            qrUrlBuilder.append(qrActivity.packageCode);
            String qrUrl = qrUrlBuilder.toString();
            // Fresh one-slot arrays are made on every click, so each QR request gets its own
            // holders; nothing here reads them afterwards.
            qrResult = new String[1];
            String[] qrExtra = new String[1];
            PaymentQrTask qrTask = new PaymentQrTask(qrActivity, qrUrl, qrResult, qrExtra);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            qrTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, qrActivity);
            break;
         default:
            payActivity = this.activity;
            code = payActivity.tmCodeInput.getText().toString();
            // Only an exactly empty string triggers the toast; any other text, including spaces,
            // is appended to the URL as typed.
            if (!code.equals("")) {
               baseUrl = payActivity.apiBaseUrl;
               StringBuilder statusUrlBuilder = new StringBuilder();
               statusUrlBuilder.append(baseUrl);
               statusUrlBuilder.append("user/payment/truemoney/check_status/?user_loggedsession=");
               statusUrlBuilder.append(ActivityPay_phone.session);
               statusUrlBuilder.append("&code=");
               statusUrlBuilder.append(code);
               String statusUrl = statusUrlBuilder.toString();
               // The code goes both into the URL and into its own constructor argument, next to
               // two fresh one-slot arrays.
               statusTask = new com.melvizo.tvapp.PaymentStatusTask(payActivity, statusUrl, new String[1], new String[1], code);
               statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payActivity);
            } else {
               Toast.makeText(payActivity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
            }
      }

   }
}
