/*
 * Receives progress from a SpeedTester and, when a test reaches 100 percent while currentIndex is
 * 0, records the speed as the second server's result on the peedTest_Phone screen and starts a
 * SpeedTestTimer.
 */
package app.task;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.peedTest_Phone;

import speedtest.SpeedResult;
import speedtest.SpeedTester;

public final class SpeedTestListener implements SpeedTester.ProgressListener
{
    public final peedTest_Phone phone;

    public SpeedTestListener(peedTest_Phone phone) {
        this.phone = phone;
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onStopped() {
    }

    @Override
    public final void onProgress(SpeedResult result)
    {
        float progress = result.percent;
        double speed = result.speed.doubleValue();
        Log.e("SHOW_SPEED", peedTest_Phone.formatSpeed(speed));
        // Exact float comparison: only a report of 100.0 acts, while 99.9 is only logged.
        if (progress == 100.0F) {
            if (phone.currentIndex == 0) {
                phone.status2Bar.setVisibility(View.GONE);
                phone.speed2 = speed;
                String serverName = phone.serverList.get(1).get("public_name");
                phone.serverName2View.setText(serverName);
                phone.speedView2.setText(peedTest_Phone.formatSpeed(speed));
                // Moving currentIndex to 1 makes any later 100 percent report skip this block.
                phone.currentIndex = phone.currentIndex + 1;
                phone.testComplete = Boolean.TRUE;
                SpeedTestTimer timerTask = new SpeedTestTimer(this);
                timerTask.start();
            }
        }
    }
}
