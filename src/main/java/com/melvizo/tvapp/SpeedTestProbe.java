/*
 * Drives the speed test one server at a time. Each progress report that reaches 100% writes the
 * speed into peedTestActivity's fields and views, advances currentIndex, and then either starts
 * the next server's url or marks the run complete. Reports below 100 are only logged, and the
 * start and stop callbacks do nothing.
 */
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
    /**
     * This probe is handed to SpeedTestTimer when the run ends.
     */
    public final peedTestActivity activity;

    public SpeedTestProbe(peedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(SpeedResult result) {
        float percent = result.percent;
        double speed = result.speed;
        Log.e("Percent", result.percent + "");
        if (percent == 100) {

            // The first server fills row 1, and every later server overwrites row 2. With four
            // servers, row 2 ends up showing the fourth.
            if (activity.currentIndex == 0) {
                activity.status1Bar.setVisibility(View.GONE);
                activity.speed1 = speed;
                activity.serverName1View.setText(activity.serverList.get(activity.currentIndex).get("public_name"));
                activity.speedView1.setText(peedTestActivity.formatSpeed(activity.speed1));
            } else if (activity.currentIndex < activity.serverCount) {
                activity.status2Bar.setVisibility(View.GONE);
                activity.speed2 = speed;
                activity.serverName2View.setText(activity.serverList.get(activity.currentIndex).get("public_name"));
                activity.speedView2.setText(peedTestActivity.formatSpeed(activity.speed2));
            }

            // Advanced only after the rows are filled, so the name lookups above use the server
            // just measured.
            activity.currentIndex = activity.currentIndex + 1;
            if (activity.currentIndex < activity.serverCount) {
                activity.startTest(activity.serverList.get(activity.currentIndex).get("url"));
            } else {
                // With serverCount 1, the first 100% report reaches this branch right after row 1
                // is filled.
                activity.testComplete = true;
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
