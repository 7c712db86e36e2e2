/*
 * Starts playback once a MediaPlayer is prepared, with mode choosing which player screen the
 * stored activity is cast to. Mode 0 means RerunPlayerActivity and any other value means
 * RerunPlayerActivity2, so a mismatched pair throws ClassCastException.
 */
package app.task;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.RerunPlayerActivity;
import com.melvizo.tvapp.RerunPlayerActivity2;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final Activity activity;

    public PlayerPreparedListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0: {
                RerunPlayerActivity rerunPlayerActivity = (RerunPlayerActivity) this.activity;
                // The seek bar belongs to the framework's media controller, so its id is looked up
                // in the "android" package rather than in app resources. In "app_public/tv" mode
                // its seek listener is replaced with a no-op and its key events go to
                // PlayerKeyListener.
                int identifier = rerunPlayerActivity.getResources().getIdentifier("mediacontroller_progress", "id", "android");
                SeekBar seekBar = (SeekBar) rerunPlayerActivity.mc.findViewById(identifier);
                if (MainActivity.appMode.equals("app_public/tv")) {
                    seekBar.setOnSeekBarChangeListener(new NoOpSeekBarListener());
                    seekBar.setOnKeyListener(new PlayerKeyListener(rerunPlayerActivity, 0));
                }
                rerunPlayerActivity.loader.setVisibility(View.GONE);
                rerunPlayerActivity.videoView.start();
                break;
            }
            default:
                RerunPlayerActivity2 rerunPlayerActivity2 = (RerunPlayerActivity2) this.activity;

                Log.e("fu", "addTimedTextSource preparing a");
                rerunPlayerActivity2.subs.setPlayer(mediaPlayer);

                // VideoView reports duration in milliseconds, the same unit seekTo takes below, so
                // the seek bar range lines up with playback positions.
                rerunPlayerActivity2.seekBar.setMax(rerunPlayerActivity2.videoView.getDuration());
                int duration = rerunPlayerActivity2.videoView.getDuration();
                rerunPlayerActivity2.pendingFlag = Boolean.TRUE;
                new Thread(new ProgressUpdater(rerunPlayerActivity2, duration)).start();
                rerunPlayerActivity2.videoView.start();
                // The seek happens after start and only for a positive startPosition, so 0 means
                // play from the beginning.
                if (rerunPlayerActivity2.startPosition > 0)
                    rerunPlayerActivity2.videoView.seekTo(rerunPlayerActivity2.startPosition);
                break;
        }
    }
}
