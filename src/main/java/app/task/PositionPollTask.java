package app.task;

import com.melvizo.tvapp.VodPlayer2;

import java.util.TimerTask;

public final class PositionPollTask extends TimerTask {
    public final VodPlayer2 player;

    public PositionPollTask(VodPlayer2 player) {
        this.player = player;
    }

    /**
     * Reports the player's position as a string. A position of exactly 0 is never reported.
     * ExoPlayer may only be read on its application (main) thread, so the read runs there.
     */
    public void run() {
        this.player.runOnUiThread(new Runnable() {
            public void run() {
                String position = String.valueOf(PositionPollTask.this.player.player.getCurrentPosition());
                if (!position.equals("0")) {
                    PositionPollTask.this.player.reportPosition(position);
                }
            }
        });
    }
}
