package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;

import java.io.IOException;
import java.util.Objects;

/**
 * One click listener class for several controls on the packages screen, chosen by mode. Modes 0 to
 * 2 show panel1, panel3 or panel5 and hide the other five panels, so exactly one panel is left
 * visible. Mode 3 sends the coupon input to CouponSubmitTask, and any other mode saves qrBitmap as
 * a PNG. On a "phone" device type the panel modes also hide the menu panel and show the content
 * panel; other device types keep both as they were.
 */
public final class PackagesClickListener implements View.OnClickListener {
    public final int mode;
    public final PackagesActivity activity;

    public PackagesClickListener(PackagesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        String url;

        switch(this.mode) {
            case 0:
                // Objects.equals means a null deviceType counts as not a phone.
                if (Objects.equals(this.activity.deviceType, "phone")) {
                    this.activity.menuPanel.setVisibility(View.GONE);
                    this.activity.contentPanel.setVisibility(View.VISIBLE);
                }
                this.activity.panel1.setVisibility(View.VISIBLE);
                this.activity.panel2.setVisibility(View.GONE);
                this.activity.panel3.setVisibility(View.GONE);
                this.activity.panel4.setVisibility(View.GONE);
                this.activity.panel5.setVisibility(View.GONE);
                this.activity.panel6.setVisibility(View.GONE);

                break;
            case 1:
                if (Objects.equals(this.activity.deviceType, "phone")) {
                    this.activity.menuPanel.setVisibility(View.GONE);
                    this.activity.contentPanel.setVisibility(View.VISIBLE);
                }
                this.activity.panel1.setVisibility(View.GONE);
                this.activity.panel2.setVisibility(View.GONE);
                this.activity.panel3.setVisibility(View.VISIBLE);
                this.activity.panel4.setVisibility(View.GONE);
                this.activity.panel5.setVisibility(View.GONE);
                this.activity.panel6.setVisibility(View.GONE);

                break;
            case 2:
                if (Objects.equals(this.activity.deviceType, "phone")) {
                    this.activity.menuPanel.setVisibility(View.GONE);
                    this.activity.contentPanel.setVisibility(View.VISIBLE);
                }
                this.activity.panel1.setVisibility(View.GONE);
                this.activity.panel2.setVisibility(View.GONE);
                this.activity.panel3.setVisibility(View.GONE);
                this.activity.panel4.setVisibility(View.GONE);
                this.activity.panel5.setVisibility(View.VISIBLE);
                this.activity.panel6.setVisibility(View.GONE);
                break;
            case 3:
                // coupon code
                String code = String.valueOf(this.activity.couponInput.getText());
                // Only an exactly empty code is refused: spaces are not trimmed, so a code of "  "
                // is sent.
                if (!code.equals("")) {
                    // The code is appended to the query string exactly as typed.
                    url = this.activity.baseUrl + "user/payment/coupon/submit/?user_loggedsession=" + this.activity.session + "&code=" + code;
                    // Only the part before the query string is logged, so neither the session nor
                    // the code reaches the log.
                    Log.d("xmlurl", url.substring(0, url.indexOf("?user_loggedsession=")));
                    // A one-element array for the task to write its result into.
                    String[] r = new String[1];
                    // The thread pool lets the submit run without waiting behind serial tasks.
                    new PackagesActivity.CouponSubmitTask(this.activity, url, r).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.activity);
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // save the QR code image
                Log.d("test", "pressed DL!");
                try {
                    // The image is written through the application context, and the success toast
                    // appears only if saveImage returns without an IOException.
                    PackagesActivity.saveImage(this.activity.getApplicationContext(), this.activity.qrBitmap, Bitmap.CompressFormat.PNG);
                    Toast.makeText(this.activity.getApplicationContext(), "QR Image Downloaded!", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    // A failed save is reported instead of the download toast.
                    Toast.makeText(this.activity.getApplicationContext(), "Cannot save QR Image", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
