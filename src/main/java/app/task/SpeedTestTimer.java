/*
 * Waits one second, with ticks every half second that do nothing, then picks the faster of two
 * measured speeds and shows the best-server dialog for it; a caller must start it.
 */
package app.task;

import android.os.CountDownTimer;

import com.melvizo.tvapp.peedTest_Phone;

public final class SpeedTestTimer extends CountDownTimer {
    public final SpeedTestListener owner;

    public SpeedTestTimer(SpeedTestListener owner) {
        super(1000, 500);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        double speed1 = owner.phone.speed1;
        double speed2 = owner.phone.speed2;
        // Ties go to the second choice, since only a strictly greater speed1 picks "2".
        if (speed1 > speed2) {
            peedTest_Phone.showBestServerDialog(owner.phone, "2", "ISP A");
        } else {
            peedTest_Phone.showBestServerDialog(owner.phone, "3", "ISP B");
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
