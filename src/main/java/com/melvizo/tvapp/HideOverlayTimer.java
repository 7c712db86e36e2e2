/*
 * A one-shot five-second countdown that hides the given player's controls when it ends; its ticks
 * do nothing because the interval equals the duration.
 */
package com.melvizo.tvapp;

import android.os.CountDownTimer;

public final class HideOverlayTimer extends CountDownTimer {

    private final RerunPlayerActivity2 activity;

    public HideOverlayTimer(RerunPlayerActivity2 activity) {
        super(5000, 5000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        RerunPlayerActivity2.hideControls(activity);
    }
}
