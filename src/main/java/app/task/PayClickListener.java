package app.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.PinUpdateTask;

/**
 * Handles the pay screen buttons by index. Index 0 reveals the tm detail and hides the card, tm
 * and qr buttons. Any other index submits the typed card code as a coupon through PinUpdateTask.
 */
public final class PayClickListener implements View.OnClickListener {
    public final int index;
    public final ActivityPay_phone activity;

    public PayClickListener(ActivityPay_phone activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                activity.tmDetail.setVisibility(View.VISIBLE);
                activity.cardButton.setVisibility(View.GONE);
                activity.tmButton.setVisibility(View.GONE);
                activity.qrButton.setVisibility(View.GONE);
                break;
            default:
                String code = activity.cardCodeInput.getText().toString();

                // Only an exactly empty code is rejected; whitespace-only input is still
                // submitted.
                if(!code.equals("")){
                    // The code is appended as typed, with no escaping.
                    String xmlurl = activity.apiBaseUrl+"user/payment/coupon/submit/?user_loggedsession="+ ActivityPay_phone.session+"&code="+code;

                    String[] force_cancel_account_response = new String[1];

                    // The one-slot response array is created here and not kept, so any reply stays
                    // with PinUpdateTask. The thread pool executor lets this task run alongside
                    // others instead of queuing behind them.
                    new PinUpdateTask(activity,xmlurl,force_cancel_account_response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                }else{
                    Toast.makeText(activity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
