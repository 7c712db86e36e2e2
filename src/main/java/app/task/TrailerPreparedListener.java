/*
 * Starts trailer playback once the media is prepared, first hiding the activity's loading progress
 * bar.
 */
package app.task;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;

import com.melvizo.tvapp.TrailerActivity;

public final class TrailerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final TrailerActivity activity;

    public TrailerPreparedListener(TrailerActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public final void onPrepared(MediaPlayer mp) {
        activity.progressBar.setVisibility(View.GONE);
        activity.videoView.start();
    }
}
