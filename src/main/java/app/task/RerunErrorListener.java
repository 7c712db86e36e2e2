/*
 * Handles rerun playback errors by showing a "Can't play this video" toast and finishing the
 * player activity.
 */
package app.task;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.melvizo.tvapp.RerunPlayerActivity2;

public final class RerunErrorListener implements MediaPlayer.OnErrorListener {
    public final RerunPlayerActivity2 activity;

    public RerunErrorListener(RerunPlayerActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Toast.makeText(activity.getApplicationContext(), "Can't play this video", Toast.LENGTH_LONG).show();
        activity.finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
