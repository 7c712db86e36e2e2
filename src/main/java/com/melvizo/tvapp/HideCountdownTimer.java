/*
 * Timer whose only job is to call hideControls on the classic player once its time runs out.
 */
package com.melvizo.tvapp;

import android.os.CountDownTimer;

/**
 * The classic player's overlay countdown: when it finishes it hides the controls, like the
 * anonymous timers in VodPlayerClassic.
 */
public final class HideCountdownTimer extends CountDownTimer {

    private final VodPlayerClassic activity;

    public HideCountdownTimer(VodPlayerClassic activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        // CountDownTimer calls onFinish on the thread whose looper created it, which for the
        // player is the UI thread.
        activity.hideControls();
    }
}
