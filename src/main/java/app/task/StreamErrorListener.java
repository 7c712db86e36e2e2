/*
 * Reports a playback error on the rerun player screen with a long toast.
 */
package app.task;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.melvizo.tvapp.RerunPlayerActivity;

public final class StreamErrorListener implements MediaPlayer.OnErrorListener {
    public final RerunPlayerActivity activity;

    public StreamErrorListener(RerunPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(activity.getApplicationContext(), "Can't load stream", Toast.LENGTH_LONG).show();
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call its
        // completion listener if one is set.
        return false;
    }
}
