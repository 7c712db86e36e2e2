/*
 * Closes the trailer activity as soon as the MediaPlayer it is registered on reports that playback
 * has completed.
 */
package app.task;

import android.media.MediaPlayer;

import com.melvizo.tvapp.TrailerActivity;

public final class TrailerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final TrailerActivity activity;

    public TrailerCompletionListener(TrailerActivity activity) {
        this.activity = activity;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        this.activity.finish();
    }
}
