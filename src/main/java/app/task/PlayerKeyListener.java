/*
 * Handles remote-control keys for two rerun players, and mode picks which activity class the
 * stored Activity is cast to. The mode must therefore match the activity passed in, or the cast
 * throws. Mode 0 only seeks with left and right and never consumes a key. Any other mode also
 * restarts the overlay hide timer, moves focus down to the play button and gives Back a layered
 * meaning. That mode consumes every key.
 */
package app.task;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;
import com.melvizo.tvapp.HideOverlayTimer;

public final class PlayerKeyListener implements View.OnKeyListener {
    public final Activity activity;
    public final int mode;

    public PlayerKeyListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down events act. Key-up and other actions are reported as handled for the
        // second player and left unhandled for the first.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return mode != 0;
        if (mode == 0) { 
            RerunPlayerActivity rerunPlayerActivity = (RerunPlayerActivity) activity;
            // Left and right each seek by 30000 ms, i.e. 30 s.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Example: at 95000 ms, left seeks to 65000 and right seeks to 125000.
                rerunPlayerActivity.videoView.seekTo(rerunPlayerActivity.videoView.getCurrentPosition() - 30000);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rerunPlayerActivity.videoView.seekTo(rerunPlayerActivity.videoView.getCurrentPosition() + 30000);
            }
        } else { 
            RerunPlayerActivity2 rerunPlayerActivity2 = (RerunPlayerActivity2) activity;
            // Restart the auto-hide timer while the controls are shown
            if (rerunPlayerActivity2.controlsVisible) {
                rerunPlayerActivity2.hiderTimer.cancel();
                rerunPlayerActivity2.hiderTimer = new HideOverlayTimer(rerunPlayerActivity2);
                rerunPlayerActivity2.hiderTimer.start();
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Same 30 s step as mode 0. For this key, the timer restart above has already run.
                rerunPlayerActivity2.videoView.seekTo(rerunPlayerActivity2.videoView.getCurrentPosition() - 30000);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rerunPlayerActivity2.videoView.seekTo(rerunPlayerActivity2.videoView.getCurrentPosition() + 30000);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down always moves focus to the play button, whatever currently holds it.
                rerunPlayerActivity2.playButton.requestFocus();
            }
            // With the overlay up, Back closes the first open list in the order quality,
            // subtitle, audio, and moves focus. If no list is open, it hides the overlay and
            // stops the hide timer.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (rerunPlayerActivity2.overlay.getVisibility() == View.VISIBLE) {
                    if (rerunPlayerActivity2.qualityList.getVisibility() == View.VISIBLE) {
                        rerunPlayerActivity2.qualityList.setVisibility(View.GONE);
                        rerunPlayerActivity2.qualityText.requestFocus();
                    } else if (rerunPlayerActivity2.subtitleList.getVisibility() == View.VISIBLE) {
                        rerunPlayerActivity2.subtitleList.setVisibility(View.GONE);
                        rerunPlayerActivity2.subsText.requestFocus();
                    } else if (rerunPlayerActivity2.audioList.getVisibility() == View.VISIBLE) {
                        rerunPlayerActivity2.audioList.setVisibility(View.GONE);
                        rerunPlayerActivity2.audioText.requestFocus();
                    } else {
                        rerunPlayerActivity2.hiderTimer.cancel();
                        if (rerunPlayerActivity2.qualityList.getVisibility() == View.VISIBLE) {
                            rerunPlayerActivity2.qualityList.setVisibility(View.GONE);
                        }

                        if (rerunPlayerActivity2.subtitleList.getVisibility() == View.VISIBLE) {
                            rerunPlayerActivity2.subtitleList.setVisibility(View.GONE);
                        }

                        if (rerunPlayerActivity2.audioList.getVisibility() == View.VISIBLE) {
                            rerunPlayerActivity2.audioList.setVisibility(View.GONE);
                        }

                        rerunPlayerActivity2.overlay.setVisibility(View.GONE);
                        rerunPlayerActivity2.controlsVisible = false;
                        return true;
                    }
                } else {
                    // With the overlay hidden, Back saves the current position in milliseconds as
                    // text and then closes the player.
                    rerunPlayerActivity2.saveProgress(String.valueOf(rerunPlayerActivity2.videoView.getCurrentPosition()));
                    rerunPlayerActivity2.finish();
                }
            }
            // Reached for every key-down in this mode, including Back with a list open, so no key
            // falls through to the view.
            return true;
        }

        // Mode 0 returns false, so the view still handles the key after any seek.
        return false;
    }
}
