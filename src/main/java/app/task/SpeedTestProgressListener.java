/*
 * Watches a running speed test. Each progress report logs the formatted speed. When a report hits
 * 100 percent while the holder's serverCount is 0, the listener records the first server's speed
 * and name, then starts a fresh SpeedTester on serverList entry 1 with a SpeedTestListener.
 * serverCount lives on the holder and is incremented on every 100-percent report seen here.
 */
package app.task;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.peedTest_Phone;

import speedtest.SpeedResult;
import speedtest.SpeedTester;

/**
 * This listener starts the second run after the first server finishes. onStopped() and onError()
 * do nothing, so failures are not reported here.
 */
public final class SpeedTestProgressListener implements SpeedTester.ProgressListener {
    public final peedTest_Phone   holder;

    @Override
    public final void onStopped() {}

    @Override
    public final void onProgress(SpeedResult speedResult) {
        double speed = speedResult.speed.doubleValue();
        Log.e("SHOW_SPEED", peedTest_Phone.formatSpeed(speed));
        // The float is compared exactly, so only a report of exactly 100.0 counts as finished.
        if (speedResult.percent == 100.0f) {
            // the first finished server starts the test against the second one
            if (holder.serverCount == 0) {
                holder.status1Bar.setVisibility(View.GONE);
                holder.speed1 = speed;
                holder.serverName1View.setText(holder.serverList.get(holder.serverCount).get(
                        "public_name"
                ));
                holder.speedView1.setText(peedTest_Phone.formatSpeed(speed));
                // serverList must have at least two entries, because index 1 is taken as the
                // second server.
                String secondServerUrl = holder.serverList.get(1).get("url");
                holder.testComplete = Boolean.FALSE;
                Log.e("TesstRun2", holder.testComplete.toString());
                SpeedTester tester = new SpeedTester(holder);
                tester.listener = new SpeedTestListener(holder);
                tester.url = secondServerUrl;

                // The new tester's state is reset to 0 and its result to a zero SpeedResult before
                // execution, so the second run starts from a fresh state.
                tester.state = 0;
                tester.result = new SpeedResult(0);

                // FetchTask is an inner class, so it is created through the tester instance whose
                // URL and listener it uses.
                tester.new FetchTask().execute();
            }
            // The count is incremented after the check, so the second run is started only on the
            // first 100-percent report.
            ++holder.serverCount;
        }
    }

    public SpeedTestProgressListener(peedTest_Phone holder) {
        this.holder = holder;
    }

    public final void onError() {}
}
