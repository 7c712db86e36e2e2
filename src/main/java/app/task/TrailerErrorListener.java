/*
 * Closes the trailer screen on any playback error; returning true marks the error as handled, so
 * MediaPlayer skips its completion callback.
 */
package app.task;

import android.media.MediaPlayer;

import com.melvizo.tvapp.TrailerActivity;

public final class TrailerErrorListener implements MediaPlayer.OnErrorListener {
    public final TrailerActivity activity;

    public TrailerErrorListener(TrailerActivity trailerActivity) {
        this.activity = trailerActivity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.activity.finish();
        return true;
    }
}
