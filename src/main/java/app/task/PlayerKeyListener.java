package app.task;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;
import com.melvizo.tvapp.HideOverlayTimer;

/**
 * Key handler shared by two player screens. Mode 0 expects a RerunPlayerActivity and any other
 * mode expects a RerunPlayerActivity2; a mismatched activity fails the cast.
 */
public final class PlayerKeyListener implements View.OnKeyListener {
    public final Activity activity;
    public final int mode;

    public PlayerKeyListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Mode 0 returns false, so the view still handles the key afterwards. The other mode
        // consumes every key.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return mode != 0;
        if (mode == 0) { 
            RerunPlayerActivity rerunPlayerActivity = (RerunPlayerActivity) activity;
            // 21 and 22 are KEYCODE_DPAD_LEFT and KEYCODE_DPAD_RIGHT. Each seeks by 30000 ms, i.e.
            // 30 s.
            if (keyCode == 21) {
                rerunPlayerActivity.videoView.seekTo(rerunPlayerActivity.videoView.getCurrentPosition() - 30000);
            }
            if (keyCode == 22) {
                rerunPlayerActivity.videoView.seekTo(rerunPlayerActivity.videoView.getCurrentPosition() + 30000);
            } else {
                String sessionId = RerunPlayerActivity.sessionId;
            }
        } else { 
            RerunPlayerActivity2 rerunPlayerActivity2 = (RerunPlayerActivity2) activity;
            // Restart the auto-hide timer while the controls are shown
            if (rerunPlayerActivity2.controlsVisible) {
                rerunPlayerActivity2.hiderTimer.cancel();
                rerunPlayerActivity2.hiderTimer = new HideOverlayTimer(rerunPlayerActivity2);
                rerunPlayerActivity2.hiderTimer.start();
            }

            if (keyCode == 21) {
                rerunPlayerActivity2.videoView.seekTo(rerunPlayerActivity2.videoView.getCurrentPosition() - 30000);
            }
            if (keyCode == 22) {
                rerunPlayerActivity2.videoView.seekTo(rerunPlayerActivity2.videoView.getCurrentPosition() + 30000);
            }
            // 20 is KEYCODE_DPAD_DOWN.
            if (keyCode == 20) {
                rerunPlayerActivity2.playButton.requestFocus();
            }
            // 4 is KEYCODE_BACK, and visibility 0 is VISIBLE and 8 is GONE. With the overlay up,
            // Back closes the first open list in the order quality, subtitle, audio, and moves
            // focus. If no list is open, it hides the overlay and stops the hide timer.
            if (keyCode == 4) {
                if (rerunPlayerActivity2.overlay.getVisibility() == 0) {
                    if (rerunPlayerActivity2.qualityList.getVisibility() == 0) {
                        rerunPlayerActivity2.qualityList.setVisibility(8);
                        rerunPlayerActivity2.qualityText.requestFocus();
                    } else if (rerunPlayerActivity2.subtitleList.getVisibility() == 0) {
                        rerunPlayerActivity2.subtitleList.setVisibility(8);
                        rerunPlayerActivity2.subsText.requestFocus();
                    } else if (rerunPlayerActivity2.audioList.getVisibility() == 0) {
                        rerunPlayerActivity2.audioList.setVisibility(8);
                        rerunPlayerActivity2.audioText.requestFocus();
                    } else {
                        rerunPlayerActivity2.hiderTimer.cancel();
                        if (rerunPlayerActivity2.qualityList.getVisibility() == 0) {
                            rerunPlayerActivity2.qualityList.setVisibility(8);
                        }

                        if (rerunPlayerActivity2.subtitleList.getVisibility() == 0) {
                            rerunPlayerActivity2.subtitleList.setVisibility(8);
                        }

                        if (rerunPlayerActivity2.audioList.getVisibility() == 0) {
                            rerunPlayerActivity2.audioList.setVisibility(8);
                        }

                        rerunPlayerActivity2.overlay.setVisibility(8);
                        rerunPlayerActivity2.controlsVisible = false;
                        return true;
                    }
                } else {
                    // With the overlay hidden, Back stores the current position in milliseconds as
                    // text before closing the player.
                    rerunPlayerActivity2.saveProgress(String.valueOf(rerunPlayerActivity2.videoView.getCurrentPosition()));
                    rerunPlayerActivity2.finish();
                }
            }
            return true;
        }

        return false;
    }
}
