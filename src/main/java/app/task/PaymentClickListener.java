package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;

import java.util.Objects;

/**
 * Click listener for the payment controls of the packages screen, chosen by mode. Mode 0 shows
 * panel6 and mode 1 shows panel4, each hiding the other panels and on phones also swapping the
 * menu panel for the content panel. Mode 2 goes back to the menu panel. Any other mode sends the
 * tmCodeInput text to TrueMoneySubmitTask.
 */
public final class PaymentClickListener implements View.OnClickListener {
    public final int mode;
    public final PackagesActivity activity;

    public PaymentClickListener(PackagesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        String url;

        switch(this.mode) {
            case 0:
                if (Objects.equals(this.activity.deviceType, "phone")) {
                    this.activity.menuPanel.setVisibility(View.GONE);
                    this.activity.contentPanel.setVisibility(View.VISIBLE);
                }
                this.activity.panel1.setVisibility(View.GONE);
                this.activity.panel2.setVisibility(View.GONE);
                this.activity.panel3.setVisibility(View.GONE);
                this.activity.panel4.setVisibility(View.GONE);
                this.activity.panel5.setVisibility(View.GONE);
                this.activity.panel6.setVisibility(View.VISIBLE);

                break;
            case 1:
                if (Objects.equals(this.activity.deviceType, "phone")) {
                    this.activity.menuPanel.setVisibility(View.GONE);
                    this.activity.contentPanel.setVisibility(View.VISIBLE);
                }
                this.activity.panel1.setVisibility(View.GONE);
                this.activity.panel2.setVisibility(View.GONE);
                this.activity.panel3.setVisibility(View.GONE);
                this.activity.panel4.setVisibility(View.VISIBLE);
                this.activity.panel5.setVisibility(View.GONE);
                this.activity.panel6.setVisibility(View.GONE);

                break;
            case 2:
                // Unlike the other modes, this swap is not limited to the "phone" device type.
                this.activity.menuPanel.setVisibility(View.VISIBLE);
                this.activity.contentPanel.setVisibility(View.GONE);
                break;
            default:
                // submit the TM code
                String code = String.valueOf(this.activity.tmCodeInput.getText());
                // Only an exactly empty input is refused; surrounding spaces are sent as typed.
                if (!code.equals("")) {
                    url = this.activity.baseUrl + "user/payment/truemoney/submit/?user_loggedsession=" + this.activity.session + "&code=" + code;
                    // Logs just the path, leaving out the session and code in the query string.
                    Log.d("xmlurl", url.substring(0, url.indexOf("?user_loggedsession=")));
                    String[] r = new String[1];
                    // The raw code is also passed to the task as well as being inside the URL.
                    new PackagesActivity.TrueMoneySubmitTask(this.activity, url, r, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.activity);
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), "Please enter a TM code", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
