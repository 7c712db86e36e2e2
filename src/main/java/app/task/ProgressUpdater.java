/*
 * Keeps a time label and seek bar matched to a video view's position while the activity's flag
 * stays set. Each pass posts an update to timeText's thread and then sleeps half a second,
 * blocking whichever thread runs it.
 */
package app.task;

import com.melvizo.tvapp.RerunPlayerActivity2;

public final class ProgressUpdater implements Runnable {
    public final RerunPlayerActivity2 activity;
    public final int durationMs;

    public ProgressUpdater(RerunPlayerActivity2 activity, int durationMs) {
        this.activity = activity;
        this.durationMs = durationMs;
    }

    public void run() {
        // The do-while posts at least one update, and stops once the flag clears or the position
        // reaches durationMs, checked after each sleep.
        do {
            this.activity.timeText.post(new Runnable() {
                public void run() {
                    double currentPosition = (double) ProgressUpdater.this.activity.videoView.getCurrentPosition();
                    double seconds = currentPosition / 1000.0d;
                    double duration = (double) ProgressUpdater.this.durationMs;
                    String timeText = RerunPlayerActivity2.formatTime((long) seconds) + "/" + RerunPlayerActivity2.formatTime((long) (duration / 1000.0d));
                    ProgressUpdater.this.activity.timeText.setText(timeText);
                    ProgressUpdater.this.activity.seekBar.setProgress(ProgressUpdater.this.activity.videoView.getCurrentPosition());
                }
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (this.activity.pendingFlag && this.activity.videoView.getCurrentPosition() < this.durationMs);
    }
}
