package app.task;

import com.melvizo.tvapp.VodPlayer2;

import java.util.Timer;

import a2.f0_2;
import a2.h_2;
import a2.x_2;
import a2.z_2;
import e3.g_2;
import app.playlist.r_2;

/**
 * Only p acts; every other callback is left empty.
 */
public final class VodPlayerListener implements z_2.a_2 {
    public final VodPlayer2 player;

    public VodPlayerListener(VodPlayer2 vodPlayer) {
        this.player = vodPlayer;
    }

    /**
     * Id 1 shows the controls and 3 only hides the buffer spinner; both end by hiding it. Id 2
     * shows the spinner. Id 4 stops and releases playback. Other ids do nothing.
     */
    @Override
    public void p(int id, boolean flag) {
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
    public void C(h_2 event) {
    }

    @Override
    public void b() {
    }

    @Override
    public void f(boolean flag) {
    }

    @Override
    public void h(int event) {
    }

    @Override
    public void j(x_2 state) {
    }

    @Override
    public void n(int event) {
    }

    @Override
    public void o(r_2 groups, g_2 selections) {
    }

    @Override
    public void x(f0_2 timeline, int v) {
    }

    @Override
    public void y(boolean first) {
    }
}
