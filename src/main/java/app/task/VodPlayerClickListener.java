package app.task;

import android.view.View;

import com.melvizo.tvapp.VodPlayer2;

/**
 * Click handler for VodPlayer2 controls, chosen by mode. Mode 0 leaves the player: it reads the
 * playback position, cancels the poll timer, reports the position, releases the player and
 * finishes. Mode 1 toggles the quality list. Any other mode acts as back: it leaves the same way
 * when the overlay is hidden, otherwise closes the first open list in the order quality,
 * subtitles, audio, or hides the overlay.
 */
public final class VodPlayerClickListener implements View.OnClickListener {
    public final int mode;
    public final VodPlayer2 player;

    public VodPlayerClickListener(VodPlayer2 player, int mode) {
        this.mode = mode;
        this.player = player;
    }
    @Override
    public final void onClick(View v) {

        String position;

        switch (this.mode) {
            case 0:
                // The position is read first, while the player is still held, since releasePlayer
                // comes afterwards.
                position = String.valueOf(this.player.player.getCurrentPosition());
                // The poll timer may not exist yet, so it is cancelled only when set.
                if (this.player.pollTimer != null) {
                    this.player.pollTimer.cancel();
                }

                this.player.reportPosition(position);
                this.player.releasePlayer();
                this.player.finish();
                break;
            case 1:
                // Closing the list restarts the hide timer. Opening it closes the audio and
                // subtitle lists so only one list shows, focuses the first row, and cancels the
                // countdown so the overlay stays up.
                if (this.player.qualityList.getVisibility() == View.VISIBLE) {
                    this.player.qualityList.setVisibility(View.GONE);
                    this.player.startHideTimer();
                } else {
                    this.player.audioList.setVisibility(View.GONE);
                    this.player.subsList.setVisibility(View.GONE);
                    this.player.qualityList.setVisibility(View.VISIBLE);
                    this.player.qualityList.setSelection(0);
                    this.player.qualityList.requestFocus();
                    if (this.player.hideCountdown != null) {
                        this.player.hideCountdown.cancel();
                    }
                }
                break;
            default:
                // With no overlay showing, back leaves the player exactly as mode 0 does.
                if (this.player.overlayLayout.getVisibility() != View.VISIBLE) {
                    position = String.valueOf(this.player.player.getCurrentPosition());
                    if (this.player.pollTimer != null) {
                        this.player.pollTimer.cancel();
                    }
                    this.player.reportPosition(position);
                    this.player.releasePlayer();
                    this.player.finish();
                } else if (this.player.qualityList.getVisibility() == View.VISIBLE) {
                    this.player.qualityList.setVisibility(View.GONE);
                    // Focus goes back to the control that opened the list, then the overlay's hide
                    // countdown starts again.
                    this.player.qualityButton.requestFocus();
                    if (this.player.hideCountdown != null) {
                        this.player.hideCountdown.cancel();
                    }
                    this.player.startHideTimer();
                } else if (this.player.subsList.getVisibility() == View.VISIBLE) {
                    this.player.subsList.setVisibility(View.GONE);
                    this.player.subsText.requestFocus();
                    if (this.player.hideCountdown != null) {
                        this.player.hideCountdown.cancel();
                    }
                    this.player.startHideTimer();
                } else if (this.player.audioList.getVisibility() == View.VISIBLE) {
                    this.player.audioList.setVisibility(View.GONE);
                    this.player.audioButton.requestFocus();
                    if (this.player.hideCountdown != null) {
                        this.player.hideCountdown.cancel();
                    }
                    this.player.startHideTimer();
                } else {
                    this.player.hideOverlay();
                }
                break;
        }
    }
}
