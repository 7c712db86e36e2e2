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
        double d = speedResult.speed.doubleValue();
        Log.e("SHOW_SPEED", new StringBuilder().append("").append(peedTest_Phone.formatSpeed(d)).toString());
        // This is an exact float comparison, so the branch runs only when progress reports exactly
        // 100.0.
        if (speedResult.percent == 100.0f) {
            // the first finished server starts the test against the second one
            if (((peedTest_Phone) holder).serverCount == 0) {
                ((peedTest_Phone) holder).status1Bar.setVisibility(View.GONE);
                ((peedTest_Phone) holder).speed1 = d;
                ((peedTest_Phone) holder).serverName1View.setText(((peedTest_Phone) holder).serverList.get(((peedTest_Phone) holder).serverCount).get(
                        "public_name"
                ));
                ((peedTest_Phone) holder).speedView1.setText(peedTest_Phone.formatSpeed(d));
                // serverList needs at least two entries, or get(1) throws
                // IndexOutOfBoundsException.
                String str = ((peedTest_Phone) holder).serverList.get(1).get("url");
                ((peedTest_Phone) holder).testComplete = Boolean.FALSE;
                Log.e("TesstRun2", ((peedTest_Phone) holder).testComplete.toString());
                // The second tester reports to a SpeedTestListener rather than to this class.
                Object speedTestCounter = new SpeedTester(((peedTest_Phone) holder));
                ((SpeedTester) speedTestCounter).listener = new SpeedTestListener(((peedTest_Phone) holder));
                ((SpeedTester) speedTestCounter).url = str;

                ((SpeedTester) speedTestCounter).state = 0;
                ((SpeedTester) speedTestCounter).result = new SpeedResult(0);
                Void[] g = new Void[0];

                ((SpeedTester) speedTestCounter).new FetchTask().execute(g);
            }
            peedTest_Phone speedTestPhone = holder;
            // The counter rises on every finished run, so the branch above fires only for the
            // first one.
            ++speedTestPhone.serverCount;
        }
    }

    public SpeedTestProgressListener(peedTest_Phone holder) {
        this.holder = holder;
    }

    public final void onError() {}
}
