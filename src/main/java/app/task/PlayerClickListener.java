/*
 * Dispatches a click on the player screen by mode: 0 calls the static exitPlayer, anything else
 * calls setControlsVisible(false).
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

/**
 * Clicks on the live player: mode 0 (back button) leaves the player, mode 1 (the player view)
 * shows the overlay.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final TvExoPlayerActivityNative activity;
    public final int mode;

    public PlayerClickListener(TvExoPlayerActivityNative activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // exitPlayer is static and receives the activity explicitly.
                TvExoPlayerActivityNative.exitPlayer(activity);
                return;
            default:
                // Any mode other than 0 lands here.
                activity.setControlsVisible(false);
                return;
        }
    }
}
