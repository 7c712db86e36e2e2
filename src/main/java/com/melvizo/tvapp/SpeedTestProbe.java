package com.melvizo.tvapp;

import android.util.Log;
import android.view.View;

import speedtest.SpeedResult;
import speedtest.SpeedTester;

/**
 * Progress listener of one peedTestActivity run. When a server reaches 100% its speed is shown and
 * the next server in the list is tested; after the last one, SpeedTestTimer offers the best server.
 */
public final class SpeedTestProbe implements SpeedTester.ProgressListener {
    public final peedTestActivity outer;

    public SpeedTestProbe(peedTestActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onProgress(SpeedResult result) {
        float percent = result.percent;
        double speed = result.speed;
        Log.e("Percent", result.percent + "");
        if (percent == 100) {

            if (outer.currentIndex == 0) {
                outer.status1Bar.setVisibility(View.GONE);
                outer.speed1 = speed;
                outer.serverName1View.setText(outer.serverList.get(outer.currentIndex).get("public_name"));
                outer.speedView1.setText(peedTestActivity.formatSpeed(outer.speed1));
            } else if (outer.currentIndex < outer.serverCount) {
                outer.status2Bar.setVisibility(View.GONE);
                outer.speed2 = speed;
                outer.serverName2View.setText(outer.serverList.get(outer.currentIndex).get("public_name"));
                outer.speedView2.setText(peedTestActivity.formatSpeed(outer.speed2));
            }

            outer.currentIndex = outer.currentIndex + 1;
            if (outer.currentIndex < outer.serverCount) {
                outer.startTest(outer.serverList.get(outer.currentIndex).get("url"));
            } else {
                outer.testComplete = true;
                new SpeedTestTimer(this).start();
            }
        }
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }
}
