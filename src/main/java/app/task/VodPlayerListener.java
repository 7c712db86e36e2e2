/*
 * Watches an ExoPlayer instance for one VodPlayer2 screen and changes that screen as playback
 * moves between states. The bufferProgress spinner is shown while buffering and hidden otherwise.
 * When playback ends, the listener cancels the screen's pollTimer, releases the player, and uses
 * the TYPE intent extra to decide between finishing the screen and playing the next episode.
 */
package app.task;

import android.view.View;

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
     * Idle shows the controls and ready only hides the buffer spinner; both end by hiding it.
     * Buffering shows the spinner. Ended stops and releases playback. Other states do nothing.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        VodPlayer2 vodPlayer;
        // Idle and ready do not return early, so they fall through to the shared hide at the end.
        // Buffering and ended return from their own branches.
        if (state != Player.STATE_IDLE) {
            if (state == Player.STATE_BUFFERING) {
                vodPlayer = player;
                vodPlayer.bufferProgress.setVisibility(View.VISIBLE);
                return;
            } else if (state != Player.STATE_READY) {
                if (state != Player.STATE_ENDED) return;
                vodPlayer = player;
                vodPlayer.bufferProgress.setVisibility(View.GONE);
                // A null poll timer is skipped; otherwise it is cancelled before the player is
                // released.
                Timer timer = vodPlayer.pollTimer;
                if (timer != null) {
                    timer.cancel();
                }
                vodPlayer.releasePlayer();
                // Only "serie" or "series" go on to the next episode. Movies started from the
                // details screen carry "vip" or "vod", so their screen finishes.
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
        vodPlayer.bufferProgress.setVisibility(View.GONE);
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
