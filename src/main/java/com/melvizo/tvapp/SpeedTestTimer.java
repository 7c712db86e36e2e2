/*
 * A single one-second countdown that, when it finishes, compares the two speeds stored on the
 * probe's activity and opens its best-server dialog with server "2" if speed1 is strictly greater,
 * otherwise "3", so a tie picks "3".
 */
package com.melvizo.tvapp;

import android.os.CountDownTimer;

public final class SpeedTestTimer extends CountDownTimer {
    public final SpeedTestProbe probe;

    public SpeedTestTimer(SpeedTestProbe probe) {
        super(1000L, 1000L);
        this.probe = probe;
    }

    @Override
    public final void onFinish() {
        String serverId;
        String serverLabel;
        peedTestActivity activity = this.probe.activity;
        if (activity.speed1 > activity.speed2) {
            serverId = "2";
            serverLabel = "ISP A";
        } else {
            serverId = "3";
            serverLabel = "ISP B";
        }
        peedTestActivity.showBestServerDialog(this.probe.activity, serverId, serverLabel);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
