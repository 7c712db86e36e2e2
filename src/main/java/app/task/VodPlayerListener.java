package app.task;

import com.melvizo.tvapp.VodPlayer2;

import java.util.Timer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Only onPlaybackStateChanged acts; every other callback is left empty.
 */
public final class VodPlayerListener implements Player.EventListener {
    public final VodPlayer2 player;

    public VodPlayerListener(VodPlayer2 vodPlayer) {
        this.player = vodPlayer;
    }

    /**
     * Id 1 shows the controls and 3 only hides the buffer spinner; both end by hiding it. Id 2
     * shows the spinner. Id 4 stops and releases playback. Other ids do nothing.
     */
    @Override
    public void onPlaybackStateChanged(int id) {
        VodPlayer2 vodPlayer;
        if (id != 1) {
            if (id == 2) {
                vodPlayer = player;
                // 0 is View.VISIBLE and 8 is View.GONE.
                vodPlayer.bufferProgress.setVisibility(0);
                return;
            } else if (id != 3) {
                if (id != 4) return;
                vodPlayer = player;
                vodPlayer.bufferProgress.setVisibility(8);
                // The timer is cancelled before the player is released.
                Timer timer = vodPlayer.pollTimer;
                if (timer != null) {
                    timer.cancel();
                }
                vodPlayer.releasePlayer();
                // TYPE must be present. "serie" or "series" moves on to the next episode; any
                // other type closes the player.
                if (!vodPlayer.getIntent().getStringExtra("TYPE").equals("serie") && !vodPlayer.getIntent().getStringExtra("TYPE").equals("series")) {
                    vodPlayer.finish();
                } else {
                    vodPlayer.playNextEpisode();
                }
                return;
            }
        } else {
            player.showControls();
        }
        vodPlayer = player;
        vodPlayer.bufferProgress.setVisibility(8);
    }

    @Override
    public void onPlayerError(ExoPlaybackException event) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onIsLoadingChanged(boolean flag) {
    }

    @Override
    public void onPositionDiscontinuity(int event) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters state) {
    }

    @Override
    public void onRepeatModeChanged(int event) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int v) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean first) {
    }
}
