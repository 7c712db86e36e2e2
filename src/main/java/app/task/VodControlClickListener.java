/*
 * One click handler for two player controls, chosen by mode. Mode 0 opens or closes the audio
 * track list. Any other mode moves the video to its next aspect ratio. Both cases end by calling
 * startHideTimer on the player.
 */
package app.task;

import android.os.CountDownTimer;
import android.view.View;

import com.melvizo.tvapp.VodPlayer2;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public final class VodControlClickListener implements View.OnClickListener {
    public final int mode;
    public final VodPlayer2 player;

    @Override
    public void onClick(final View view) {
        switch (mode) {
            case 0: {
                // A second click on the audio button closes the list. Otherwise the subtitle and
                // quality lists are hidden, so only the audio list is open.
                if (player.audioList.getVisibility() == View.VISIBLE) {
                    player.audioList.setVisibility(View.GONE);
                } else {
                    player.subsList.setVisibility(View.GONE);
                    player.qualityList.setVisibility(View.GONE);
                    player.audioList.setVisibility(View.VISIBLE);
                    // retryCount holds the row last chosen in the audio list (VodItemClickListener
                    // mode 0 sets it), so the list reopens on that row.
                    player.audioList.setSelection(player.retryCount);
                    player.audioList.requestFocus();
                    // Any running countdown is cancelled here, and startHideTimer below then
                    // starts the timing again.
                    if (player.hideCountdown != null) {
                        player.hideCountdown.cancel();
                    }
                }
                player.startHideTimer();
                break;
            }
            default: {
                if (player.hideCountdown != null) {
                    player.hideCountdown.cancel();
                }
                player.startHideTimer();
                String nextLabel = "";
                // The label is only updated at the end, so each check below reads the old label.
                // One click advances one step: Original to Stretch, Stretch to Full, Full to
                // Original. An unrecognised label leaves nextLabel empty.
                if (player.aspectButton.getText().toString().equals("Aspect Ratio: Original")) {
                    player.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    nextLabel = "Aspect Ratio: Stretch";
                }
                if (player.aspectButton.getText().toString().equals("Aspect Ratio: Stretch")) {
                    player.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    nextLabel = "Aspect Ratio: Full";
                }
                if (player.aspectButton.getText().toString().equals("Aspect Ratio: Full")) {
                    player.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    nextLabel = "Aspect Ratio: Original";
                }
                player.aspectButton.setText(nextLabel);
                // Forces a redraw so the new resize mode shows at once.
                player.playerView.invalidate();
                break;
            }
        }
    }

    public VodControlClickListener(VodPlayer2 player, int mode) {
        this.mode = mode;
        this.player = player;
    }

}
