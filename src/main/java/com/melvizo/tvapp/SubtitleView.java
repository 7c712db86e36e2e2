package com.melvizo.tvapp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reschedules itself every 300 ms while it is attached to a window.
 */
public class SubtitleView extends TextView implements Runnable {

    public MediaPlayer player;

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first tick comes 300 ms after attach.
        postDelayed(this, 300);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Without this, the loop would keep posting itself after the view is detached.
        removeCallbacks(this);
    }

    @Override
    public final void run() {
        // Each run posts the next one, so only removeCallbacks stops the loop.
        MediaPlayer player = this.player;

        // Schedule next run after 300ms
        postDelayed(this, 300);
    }


}
