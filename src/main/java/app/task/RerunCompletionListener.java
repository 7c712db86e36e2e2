/*
 * Closes the rerun player screen when playback reaches the end, by finishing the activity it was
 * given.
 */
package app.task;

import android.media.MediaPlayer;

import com.melvizo.tvapp.RerunPlayerActivity2;

public final class RerunCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RerunPlayerActivity2 activity;

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.finish();
    }

    public RerunCompletionListener(RerunPlayerActivity2 activity) {
        this.activity = activity;
    }
}
