package com.melvizo.tvapp;

import android.os.CountDownTimer;

public final class SpeedTestTimer extends CountDownTimer {
    public final com.melvizo.tvapp.SpeedTestProbe probe;

    public SpeedTestTimer(com.melvizo.tvapp.SpeedTestProbe p) {
        // One-shot timer: fires onFinish once after one second, and ticks are ignored.
        super(1000L, 1000L);
        this.probe = p;
    }

    @Override
    public final void onFinish() {
        String serverId;
        String serverLabel;
        peedTestActivity spt = this.probe.outer;
        // A higher speed1 picks server 2. Ties or a higher speed2 pick server 3.
        if (spt.speed1 > spt.speed2) {
            serverId = "2";
            serverLabel = "ISP A";
        } else {
            serverId = "3";
            serverLabel = "ISP B";
        }
        peedTestActivity.showBestServerDialog(this.probe.outer, serverId, serverLabel);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
